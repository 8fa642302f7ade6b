/*
 * Base view for one controller's direct-control screen. The constructor keeps only the
 * controller's identifier, or an undefined one when the controller is null, along with the
 * activity, inflater, parent group and listener. Each later lookup resolves the current Controller
 * through ControllersManager by that identifier. Subclasses implement onControllerStateChanged.
 * stop() clears the stored collaborators, so methods that use them, such as
 * trySendChannelValueCountdownTimer, should only run before stop().
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.Collection;
import java.util.Collections;

public abstract class ControllingView extends RelativeLayout implements OnChannelsAndParamsChangeListener {
    private static final String TAG = "1m_" + "cControllingView";
    private static final String TAG_LOG = "cControllingView ";

    protected IDirectControlListener outListener;
    protected MainActivity mainActivity;

    protected ControllerIdentifier mControllerIdentifier;
    protected LayoutInflater inflater;
    protected ViewGroup parentViewGroup;
    /**
     * Fixed at construction; callers read it through needRecreateAfterParamChanging() to decide
     * whether to rebuild the view after a parameter change.
     */
    protected boolean needRecreateAfterParamChanging;

    public ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context);
        this.outListener = outListener;
        this.mainActivity = mainActivity;
        // Only the identifier is stored, so the actual-data lookups below always see the manager's
        // current Controller rather than a copy held by this view.
        this.mControllerIdentifier = (controller == null) ? ControllerIdentifierUtils.createUndefined() : controller.getIdentifier();
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
        this.needRecreateAfterParamChanging = needRecreateAfterParamChanging;
    }

    public abstract void onControllerStateChanged(boolean isControllerActive);

    public boolean needRecreateAfterParamChanging() {
        return needRecreateAfterParamChanging;
    }

    protected void vibrateIfNecessary() {
        VibrateHelper.vibrateIfNecessary();
    }

    @Override
    protected void onLayout(boolean changed, int left, int topLeft, int right, int bottom) {
        super.onLayout(changed, left, topLeft, right, bottom);
        // Runs on every layout pass, after the superclass has laid out the children, and marks the
        // shared model's UI as ready.
        AppCore.getModel().setUiReady(true);
    }

    @Override
    public Collection<ControllerIdentifier> getControllersIdentifiers() {
        Controller controllerWithActualData = getControllerWithActualData();
        // Always returns exactly one identifier. If the manager no longer resolves the stored
        // identifier, an undefined identifier is reported instead of the stored one.
        return Collections.singleton(controllerWithActualData == null ? ControllerIdentifierUtils.createUndefined() : mControllerIdentifier);
    }

    protected Controller getControllerWithActualData() {
        return ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
    }

    /**
     * Returns silently when the controller or the channel at channelPosition cannot be found.
     */
    protected void trySendChannelValueCountdownTimer(int channelPosition) {
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }
        Channel channel = controller.getChannel(channelPosition);
        if (channel == null) {
            return;
        }
        // The dialog opens only when both checks pass: the firmware supports countdown timers and
        // the channel type is not impulse. For example, an impulse channel on such firmware shows
        // nothing.
        if (FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
            mainActivity.showDialogCountdownTimer(mControllerIdentifier, channelPosition, outListener);
        }
    }

    /**
     * Drops references to the activity, inflater, parent and listener. The controller identifier
     * is kept, so identifier lookups still work afterwards.
     */
    public void stop() {
        this.outListener = null;
        this.mainActivity = null;
        this.inflater = null;
        this.parentViewGroup = null;
    }
}
