/*
 * Lists the channels that belong to one guard zone, each as a row with the channel name and a
 * state icon, and keeps those icons up to date. The constructor loads three vector icons, builds
 * rows by matching the zone's channel numbers against the controller's channels, and colours each
 * row from the controller's current channel values. When the zone is active, a value of 0 shows
 * the inactive icon and any other value shows the active one. When the zone is not active, every
 * row shows the disabled icon. setChannelsState applies values pushed from outside,
 * onParamsChanged rebuilds the rows from zone membership read out of new parameters, and dismiss
 * notifies the listener before closing.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GuardZoneChannelsDialog extends Dialog {

    // ++++++++++++++++++++++++++++++++++++++ ОБЩИЕ КОНСТАНТЫ ++++++++++++++++++++++++++++++++++++++

    private static final String TAG = "1m_cGuardZoneControlDialog";
    private static final String TAG_LOG = "cGuardZoneControlDialog ";

    // ++++++++++++++++++++++++++++++++++++++ ОБЩИЕ ПОЛЯ ++++++++++++++++++++++++++++++++++++++++++++

    private Activity mActivity;

    /**
     * Used to look up the controller in ControllersManager on every build and every parameter
     * update.
     */
    private ControllerIdentifier mControllerIdentifier;

    // зона
    private GuardZone mGuardZone;

    /**
     * Updated by setChannelsState; decides whether rows show channel values or the disabled icon.
     */
    private boolean mIsActiveGuardZone;

    // номера каналов, которые относятся к зоне
    private Collection<Integer> mChannelsNumbersOfZone;

    private ViewGroup mMainView;

    /**
     * Rows in display order. The list is locked on itself whenever it is cleared, filled or
     * searched.
     */
    private final ArrayList<GuardZoneChannelView>
            CHANNELS_VIEWS = new ArrayList<>();

    /**
     * May be null; then dismiss just closes.
     */
    private GuardZoneControlDialogListener mCallback;

    /**
     * Active is used for nonzero values, inactive for 0, and disable for every row when the zone
     * is not active. All three are created once, before any row exists.
     */
    private Drawable mDrStateActive;
    private Drawable mDrStateInactive;
    private Drawable mDrStateDisable;

    public interface GuardZoneControlDialogListener {
        void onDismiss();
    }

    public GuardZoneChannelsDialog(Activity activity,
                                   ControllerIdentifier controllerIdentifier,
                                   GuardZone guardZone,
                                   GuardZoneControlDialogListener callback,
                                   boolean isActiveGuardZone) {

        super(activity);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guard_zone_channels);

        // получаем основные view
        mMainView = findViewById(R.id.dialog_guard_zone_channels_container);

        mActivity = activity;
        mControllerIdentifier = controllerIdentifier;
        mGuardZone = guardZone;
        // The first set of channel numbers used for the rows; onParamsChanged may replace it
        // later.
        mChannelsNumbersOfZone = guardZone.getChannelsNumbersOfSensors();
        mCallback = callback;
        mIsActiveGuardZone = isActiveGuardZone;

        setCancelable(true);

        initWindowSize();

        // The icons must exist before initViews, because building the rows immediately applies
        // them.
        initObjects();

        initViews(mGuardZone.getAlias(), isActiveGuardZone);
    }

    private void initWindowSize() {

        Window window = getWindow();

        if (window == null) {
            return;
        }

        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);
    }

    // инициализируем объекты
    private void initObjects() {

        // Drawable
        initDrawables();
    }

    // Drawable
    private void initDrawables() {

        // Loaded through the application context rather than the activity.
        mDrStateActive = VectorDrawableCompat.create(
                                    AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);

        mDrStateInactive = VectorDrawableCompat.create(
                                    AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);

        mDrStateDisable = VectorDrawableCompat.create(
                                    AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initViews(String title, boolean isActiveGuardZone) {

        // заголовок
        initTitle(title);

        // элементы состояний каналов
        initChannelsViews(isActiveGuardZone);
    }

    // заголовок
    private void initTitle(String title) {

        TextView mTvTitle = mMainView.findViewById(R.id.dialog_guard_zone_channels_title);
        mTvTitle.setText(title);
    }

    // элементы состояний каналов
    private void initChannelsViews(boolean isActiveGuardZone) {

        // With no controller, the method returns before the container is cleared, so no rows are
        // built or removed.
        Controller controller = ControllersManager.getInstance().
                                        getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        // The rows follow the iteration order of the returned set.
        LinkedHashSet<Channel> channels = ChannelsHelper.getChannelsByNumbers(
                controller.getChannels(), mChannelsNumbersOfZone);

        ViewGroup container = mMainView.findViewById(R.id.dialog_guard_zone_control_channels_container);
        // Rows are removed from the layout and cleared from the list together, so getChannelView
        // never finds a row that is no longer shown.
        container.removeAllViews();

        synchronized (CHANNELS_VIEWS) {
            CHANNELS_VIEWS.clear();

            for (Channel channel : channels) {

                GuardZoneChannelView vChannel = new GuardZoneChannelView(
                        mActivity, channel.getNumber(), channel.getName());
                container.addView(vChannel);
                CHANNELS_VIEWS.add(vChannel);
            }
        }

        // Passes the values of all the controller's channels; setChannelsValues skips numbers that
        // have no row.
        Map<Integer, Integer> mapChannelsNumbersToValues =
                ChannelsHelper.getChannelsValuesAsMap(controller.getChannels());
        setChannelsState(isActiveGuardZone, mapChannelsNumbersToValues);
    }

    /**
     * Also stores the flag, so a later rebuild from onParamsChanged keeps the same mode.
     */
    public void setChannelsState(boolean isActiveGuardZone,
                                 Map<Integer, Integer> mapChannelsNumbersToValues) {

        mIsActiveGuardZone = isActiveGuardZone;
        if (isActiveGuardZone) {
            setChannelsValues(mapChannelsNumbersToValues);

        } else {
            setAllChannelsDisable();
        }
    }

    private void setChannelsValues(Map<Integer, Integer> mapChannelsNumbersToValues) {

        // Channels that have no row or a null value keep their current icon. For example, with
        // rows only for channel 3, the map {3=1, 9=0} changes only channel 3, to active.
        Set<Integer> channelsNumbers = mapChannelsNumbersToValues.keySet();

        for (Integer channelNumber : channelsNumbers) {

            if (channelNumber == null) {
                continue;
            }

            GuardZoneChannelView vChannel = getChannelView(channelNumber);
            if (vChannel == null) {
                continue;
            }

            Integer channelValue = mapChannelsNumbersToValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }

            Drawable drChannel = getDrawableByChannelValue(channelValue);
            vChannel.setChannelState(drChannel);
        }
    }

    /**
     * Linear search that returns the first row with that number, or null.
     */
    private GuardZoneChannelView getChannelView(int channelNumber) {

        synchronized (CHANNELS_VIEWS) {

            for (GuardZoneChannelView view : CHANNELS_VIEWS) {
                if (view.getChannelNumber() == channelNumber) {
                    return view;
                }
            }
        }

        return null;
    }

    private Drawable getDrawableByChannelValue(int value) {

        // Only exactly 0 counts as inactive; negative values show as active.
        if (value == 0) {
            return mDrStateInactive;

        } else {
            return mDrStateActive;
        }
    }

    private void setAllChannelsDisable() {

        // Replaces every row's icon, whatever the channel values are.
        synchronized (CHANNELS_VIEWS) {

            for (GuardZoneChannelView view : CHANNELS_VIEWS) {
                view.setChannelState(mDrStateDisable);
            }
        }
    }

    /**
     * Also runs when the dialog is cancelled, since cancel ends in dismiss. Listener errors are
     * logged and do not stop the dialog from closing.
     */
    @Override
    public void dismiss() {

        if (mCallback != null) {

            try {
                mCallback.onDismiss();

            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "dismiss() Exception = " + exc);
            }
        }

        super.dismiss();
    }

    /**
     * Takes this controller's parameters from the map and asks its guard helper to map zone
     * numbers to channel numbers. If this zone appears, the channel set is replaced and the rows
     * are rebuilt. Missing params, controller, helper or zone entry leave the rows unchanged.
     */
    public void onParamsChanged(Map<ControllerIdentifier,
                                ArrayList<ControllersParameter>> mapControllersToParams) {

        ArrayList<ControllersParameter> params =
                mapControllersToParams.get(mControllerIdentifier);
        if (params == null
            || params.size() == 0) {
            return;
        }

        Controller controller = ControllersManager.getInstance().
                                            getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        GuardHelper helper = controller.getHelper().getGuardHelper();
        if (helper == null) {
            return;
        }

        Map<Integer, LinkedHashSet<Integer>> mapNumberZoneToNumbersChannels =
                helper.getChannelsNumbersByZonesNumbers(params);

        int zoneNumber = mGuardZone.getNumber();

        LinkedHashSet<Integer> channelsNumbersOfZone =
                mapNumberZoneToNumbersChannels.get(zoneNumber);
        if (channelsNumbersOfZone == null) {
            return;
        }

        mChannelsNumbersOfZone = channelsNumbersOfZone;

        // The rebuilt rows keep the zone's last active state, from construction or setChannelsState.
        boolean isActiveDialog = mIsActiveGuardZone;
        initChannelsViews(isActiveDialog);
    }

    // ++++++++++++++++++++++++++++++++++++++ GuardZoneChannelView +++++++++++++++++++++++++++

    private class GuardZoneChannelView extends LinearLayout {

        /**
         * With attachToRoot true, inflate returns this row itself. The field stays null if no
         * inflater is available, and then the row gets no name or state view.
         */
        private ViewGroup mContainer;
        private ImageView mState;

        private int mChannelNumber;
        private String mChannelName;

        /**
         * Builds an empty row with number 0, no name and no state view, so setChannelState does
         * nothing on it.
         */
        public GuardZoneChannelView(Context context) {
            super(context);
            init(context);
        }

        public GuardZoneChannelView(Context context, int channelNumber, String channelName) {
            super(context);

            // Inflation comes first, because initViewsOfItem looks up children inside the inflated
            // layout.
            init(context);

            // The number and name must be set before initViewsOfItem, which writes the name into
            // the layout.
            mChannelNumber = channelNumber;
            mChannelName = channelName;

            initViewsOfItem();
        }

        private void init(Context context) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                mContainer = (ViewGroup) inflater.inflate(R.layout.item_guard_zone, this, true);
            }
        }

        private void initViewsOfItem() {

            if (mContainer == null) {
                return;
            }

            // название канала
            initChannelName();

            // состояние канала
            initChannelState();
        }

        // наименование канала
        private void initChannelName() {

            TextView tvChannelName = mContainer.findViewById(R.id.item_guard_zone_channel_name);
            tvChannelName.setText(mChannelName);
        }

        // состояние канала
        private void initChannelState() {
            mState = mContainer.findViewById(R.id.item_guard_zone_channel_state);
        }

        // установить состояние канала
        public void setChannelState(Drawable drawable) {

            // Null when inflation failed or the one-argument constructor was used.
            if (mState == null) {
                return;
            }

            mState.setImageDrawable(drawable);
        }

        /**
         * The key that getChannelView matches against.
         */
        public int getChannelNumber() {
            return mChannelNumber;
        }
    }

    // ++++++++++++++++++++++++++++++++++++++ GuardZoneChannelView --- +++++++++++++++++++++++++++
}
