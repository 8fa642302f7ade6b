/*
 * Chooses and shows the first voice tag screen for individual controls, based on how many systems,
 * control groups and controllers are configured. Several systems open a system list. A single
 * system opens either a combined controllers and groups screen, a controllers list, or the screen
 * for its only controller, and with no controllers an error toast is shown. For a single
 * controller, getControllerFragment picks the screen from what the controller has: channel groups
 * first, then free commands, then channels and control parameters. The chosen fragment replaces
 * the container's content once, without a back stack entry.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class VoiceIndividualTagsContainerFragment extends BaseContainerFragment {
    private static final String TAG_LOG = "cVoiceIndividualTagsContainerFragment ";
    private static final String TAG = "1m_cVoiceIndividualTagsContainerFragment";

    /**
     * Ensures the child is chosen only on the first onActivityCreated for this instance.
     */
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_fragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    private void initView() {
        ArrayList<String> systemsKeys = ControllersSystemsManager.getInstance().getAllSystemsKeys();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initView() systemsKeys.size = " + systemsKeys.size());

        // With no systems, no child fragment is added and the container stays empty.
        if(systemsKeys.size() == 0) return;

        Fragment fragment = null;
        if(systemsKeys.size() > 1) {
            fragment = new VoiceSetSystemsTagsFragment();
        } else if(systemsKeys.size() == 1) {
            String systemKey = systemsKeys.get(0);
            LinkedHashSet<ControlGroup_v2> groups = ControlGroupManager.getInstance().getGroupsOfSystem(systemKey);
            LinkedHashSet<Controller> controllers = ControllersManager.getInstance().getControllersOfSystem(systemKey);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initView() systemKey = " + systemKey + ", groups.size = " + groups.size() + ", controllersOfSystem.size = " + controllers.size());
            // Any group together with at least one controller selects the combined screen. For
            // example, 2 groups and 1 controller go here, while 0 groups and 3 controllers fall
            // through to the controllers list.
            if(groups.size() > 0 && controllers.size() >= 1) {
                fragment = VoiceSetControllersAndControlGroupsTagsFragment.newInstance(systemKey);
            } else if(controllers.size() > 1) {
                fragment = VoiceSetControllersTagsFragment.newInstance(systemKey);
            } else if(controllers.size() == 1) { //Контроллер единственный, открываем экран управления
                Controller controller = controllers.iterator().next();
                fragment = getControllerFragment(systemKey, controller.getIdentifier());
            } else {
                ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.controllers_direct_control_controllers_list_items_absent));
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initView() controllers are absent, systemKey = " + systemsKeys.get(0));
                return;
            }
        }

        // fragment stays null when getControllerFragment cannot find the controller, and then
        // nothing is shown.
        if(fragment != null) replaceFragment(fragment, false);
    }

    /**
     * Returns null if the identifier matches no controller. The checks run in a fixed order, and
     * the first one that matches decides the screen.
     */
    private Fragment getControllerFragment(String systemKey, ControllerIdentifier controllerIdentifier) {
        Fragment fragment = null;
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null) return null;

        if(ControllersHelper.isChannelsGroupsData(controller.getType())) {
            // Only channel groups that hold at least 1 channel of this controller count toward
            // choosing the channel groups screen.
            if(ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfControllerWithMinChannelsCount(controller, 1).size() > 0) {
                fragment = VoiceSetChannelsGroupsTagsFragment.newInstance(systemKey, controllerIdentifier);
                return fragment;
            }
        }

        LinkedHashSet<String> commandsKeysOfFreeCommands = ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
        if(commandsKeysOfFreeCommands.size() > 0) {
            // The empty strings and the two -1 values are passed as they stand to
            // VoiceSetCommandsTagsFragment.newInstance.
            fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey, controllerIdentifier, "", -1,-1,"");
            return fragment;
        }

        Set<?> controlParametersNumbers = ControllersHelper.getControlParametersNumbers(controller);
        // A controller with no control parameters gets the channels screen. Otherwise it gets the
        // parameters screen when it has no channel commands, or the combined channels and
        // parameters screen when it does.
        if(controlParametersNumbers.size() == 0) {
            fragment = VoiceSetChannelsTagsFragment.newInstance(systemKey, controllerIdentifier, "");
        } else {
            Set<String> channelsCommands = ControllersHelper.getAllCommandsKeysOfChannelsByControllerType(controller);
            if(channelsCommands.size() == 0) {
                fragment = VoiceSetParamsTagsFragment.newInstance(systemKey, controllerIdentifier, "");
            } else {
                fragment = VoiceSetChannelsAndParamsTagsFragment.newInstance(systemKey, controllerIdentifier, "");
            }
        }
        return fragment;
    }
}
