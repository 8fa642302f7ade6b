/*
 * Shows one controller as a round button with a motion icon and a 0 to 100 slider, and turns user
 * actions into channel-value requests. Channel 0 drives the slider and the button's circle, while
 * channel 1 picks the button's icon. The constructor inflates the layout and applies the current
 * enabled state. For an active controller it then replays the current channels and parameters
 * through the same callbacks used for later updates. Button taps and slider releases go out
 * through outListener on channel 0, and the views change only when new channel state comes back.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RelayMotionDimmerControllingView extends ControllingView implements
        RoundImageButton.RoundImageButtonOnClickListener {

  final private static String TAG = "1m_cRelayMotionDimmerControllingView";
  final private static String TAG_LOG = "cRelayMotionDimmerControllingView ";

  private SeekBar sbOutChannel;
  private RoundImageButton roundImageButton;
  private View mainView;
  /**
   * Progress captured when a drag starts and written back when it ends, so the slider shows the
   * old value until the controller reports a new one.
   */
  private int outChannelPrevValue;
  private Drawable drawablePrimary;
  private Drawable drawableAccent;
  private Drawable drawableDisable;

  /**
   * Null until the first state call, so that call always updates the views; later calls with the
   * same value are skipped.
   */
  private Boolean curStateEnable = null;

  public RelayMotionDimmerControllingView(Context context, MainActivity activity,
                                          LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller,
                                          IDirectControlListener directControlListener, boolean needRecreateAfterParamChanging) {
    super(context, activity, inflater, parentViewGroup, controller, directControlListener, needRecreateAfterParamChanging);
    initObjects();
    initViews();
    FontHelper.replaceFonts(AppCore.getContext(),
        (ViewGroup) mainView);

    // This local shadows the field, and the field is still null here, so onControllerStateChanged
    // always sets up the views on this first call.
    boolean curStateEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
    onControllerStateChanged(curStateEnable);
    // Only an active controller with channels gets its current state replayed, and each map holds
    // just this controller's entry.
    if(curStateEnable) {
      Map<ControllerIdentifier, ArrayList<Channel>> inChannels = new HashMap<>();
      inChannels.put(mControllerIdentifier, controller.getChannels());
      onChannelStateChanged(inChannels);

      Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersMap = new HashMap<>();
      controllersMap.put(mControllerIdentifier, controller.getParameters());
      onParamsChanged(controllersMap);
    }
  }

  @Override
  public void onControllerStateChanged(boolean curStateEnable) {

    // Skip when the state is unchanged; while the field is still null, the call always passes.
    if(this.curStateEnable != null && this.curStateEnable == curStateEnable) {
      return;
    }

    this.curStateEnable = curStateEnable;

    roundImageButton.setEnabled(curStateEnable);
    sbOutChannel.setEnabled(curStateEnable);
    // The background is rebuilt after setEnabled because getGradientViewForChannel reads the
    // slider's enabled flag.
    ViewHelper.setBackground(sbOutChannel, getGradientViewForChannel());

    ControllersManager ctrlManager = ControllersManager.getInstance();
    Controller ctrl = ctrlManager.getControllerByIdentifier(mControllerIdentifier);
    if(!curStateEnable)
    {
      roundImageButton.setImage(drawableDisable);
    }
    else
    {
      // channel 1 is the motion sensor input
      Channel inCh = ctrl == null ? null : ChannelsHelper.getChannelByNumb(ctrl.getChannels(), 1);
      // If the controller or its channel 1 is missing, the icon keeps its previous image.
      if(inCh != null) {
        setStateInChannel( ChannelsHelper.getChannelValueAsInteger(inCh) );
      }
    }
  }

  /**
   * Loads the three icon states once, and getDrawableByValue picks among them.
   */
  private void initObjects() {
    drawablePrimary = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.walk_primary_dark);
    drawableAccent = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.walk_accent_dark);
    drawableDisable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.walk_disable_light);
  }

  /**
   * Inflated with attachToRoot false and then added to this view explicitly; the button and slider
   * lookups below need mainView to be set first.
   */
  private void initViews() {
    mainView = inflater.inflate(R.layout.controlling_view_relay_motion_dimmer,
        parentViewGroup, false);
    addView(mainView);
    initRoundImageButton();
    initSeekBar();
  }

  private void initRoundImageButton() {
    roundImageButton = (RoundImageButton) mainView.findViewById(R.id.but_relay_motion);
    roundImageButton.setRoundImageButtonOnClickListener(this);
    roundImageButton.setCircleEnable(false);
  }

  private void initSeekBar() {
    sbOutChannel = (SeekBar) mainView.findViewById(R.id.sb_motion_slider);
    initSeekBar(sbOutChannel);
  }

  private void initSeekBar(SeekBar sb) {
    // Progress is a percentage from 0 to 100 and is sent unchanged as the channel 0 value.
    sb.setMax(100);
    sb.setProgress(0);
    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }
      public void onStartTrackingTouch(SeekBar seekBar) {
        outChannelPrevValue = seekBar.getProgress();
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getProgress() > 100) {
          seekBar.setProgress(100);
        }
        else if(seekBar.getProgress() < 0) {
          seekBar.setProgress(0);
        }
        // Example: a drag from 20 to 70 sends 70, then the slider returns to 20 until channel 0
        // reports the new value.
        onUserTryChangeChannelValue(seekBar.getProgress());
        // the slider is updated from the controller's reply, so restore the previous position
        seekBar.setProgress(outChannelPrevValue);
      }
    });
  }

  /**
   * Builds the slider background. When the slider is off it uses a fixed disabled color. Otherwise
   * the gradient's end-color argument is the value of the parameter looked up by number -1, or -1
   * when the controller or that parameter is missing.
   */
  private GradientDrawable getGradientViewForChannel() {
    if(!sbOutChannel.isEnabled()) {
      return ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(
          ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable));
    }

    ControllersManager ctrlManager = ControllersManager.getInstance();
    Controller ctrl = ctrlManager.getControllerByIdentifier(mControllerIdentifier);

    int upValue = -1;

    if(ctrl != null) {
      ControllersParameter param = ControllersParametersHelper.getParamByNumber(
          -1,
          ctrl.getParameters());
      if(param != null) {
        upValue = param.getValue();
      }
    }
    return ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(upValue);
  }


  /**
   * Requests the dimmer output, channel 0, at the given percentage.
   */
  private  void onUserTryChangeChannelValue(int percentage) {
    outListener.onChannelValueChanged(mControllerIdentifier,
        0, percentage);
  }

  @Override
  public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>>
                                        controllersChannels) {

    // Updates are ignored while the controller is inactive, and also when the map has no non-empty
    // channel list for this controller.
    if(!ControllersManager.getInstance().
        isControllerActive(mControllerIdentifier)) {
      return;
    }

    ArrayList<Channel> inChannels = controllersChannels.get(mControllerIdentifier);

    if(inChannels == null || inChannels.size() == 0)  {
      return;
    }

    // Only the field is set here, so a later onControllerStateChanged(true) returns early without
    // touching the views.
    curStateEnable = true;
    setChannelsState(inChannels);
  }

  private void setChannelsState(ArrayList<Channel> inChannels) {
    for(Channel channel : inChannels) {
      setChannelState(channel);
    }
  }

  private void setChannelState(Channel channel) {

    // Channels numbered other than 0 and 1 match no case in the switch below and are ignored.
    int dirInChannelNumb = channel.getNumber();
    int value = ChannelsHelper.getChannelValueAsInteger(channel);

    // channel 0 is the dimmer output, channel 1 the motion sensor input
    switch (dirInChannelNumb) {
      case 0:
        setStateOutChannel(value);
        break;

      case 1:
        setStateInChannel(value);
        break;
    }
  }

  private void setStateOutChannel(int value)
  {
    // Converts the raw channel value through ControllersHelper into the percentage used by the
    // button and the slider.
    value = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(value);
    setStateOutChannel_WithoutDailyAverage(value);
  }

  private void setStateOutChannel_WithoutDailyAverage(int perc)
  {
    setStateOutChannel_RoundImageButton(perc);
    setStateOutChannel_Slider(perc);
  }

  private void setStateOutChannel_RoundImageButton(int perc)
  {
    roundImageButton.setEnabled(true);
    // The circle is active for any positive percentage, and inactive for zero or a negative value.
    roundImageButton.setCircleActive(perc > 0);
  }

  private void setStateOutChannel_Slider(int perc)
  {
    sbOutChannel.setEnabled(true);
    ViewHelper.setBackground(sbOutChannel, getGradientViewForChannel());
    // Negative values are shown as 0, and SeekBar caps values above the maximum of 100 set in
    // initSeekBar.
    sbOutChannel.setProgress(perc < 0 ? 0 : perc);
  }

  private void setStateInChannel(int value)
  {
    roundImageButton.setImage(getDrawableByValue(value));
  }

  private Drawable getDrawableByValue(int value)
  {
    // Example: -1 or 0xFFFF gives the disabled icon, 0 the primary icon, and 5 the accent icon.
    if(value < 0 || value == 0xFFFF)
    {
      return drawableDisable;
    }
    else if(value == 0)
    {
      return drawablePrimary;
    }
    else
    {
      return drawableAccent;
    }
  }


  @Override
  public void onClickAtRoundImageButton(RoundImageButton rb) {
    // Toggles channel 0 by reading its current integer value and sending 1 when it is 0, otherwise
    // 0; for example, a current value of 75 sends 0. Nothing is sent if the controller or channel
    // 0 is missing.
    ControllersManager ctrlManager = ControllersManager.getInstance();
    Controller ctrl = ctrlManager.getControllerByIdentifier(mControllerIdentifier);
    if(ctrl == null)
    {
      return;
    }
    Channel outCh = ChannelsHelper.getChannelByNumb(ctrl.getChannels(), 0);
    if(outCh == null)
    {
      return;
    }
    int value = ChannelsHelper.getChannelValueAsInteger(outCh);
    if(value == 0)
    {
      value = 1;
    }
    else
    {
      value = 0;
    }
    outListener.onChannelValueChanged(mControllerIdentifier,
        0, value);
  }

  /**
   * Channel groups, parameter changes and controller receive times have no effect on this view.
   */
  @Override
  public void addChannelsGroups(Collection<String> outChGroups) {

  }

  @Override
  public void removeChannelsGroups(Collection<String> outChGroups) {

  }

  @Override
  public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParams) {

  }

  @Override
  public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receiveTimeofControllers) {

  }
}
