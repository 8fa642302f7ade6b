/*
 * Shows the direct-control view for one controller, chosen by a ControllerIdentifier passed in the
 * fragment arguments. onCreateView reads the identifier, looks the controller up in
 * ControllersManager and builds a ControllingView through ControllingViewFactory inside the
 * layout's container. If that view implements OnChannelsAndParamsChangeListener, it is registered
 * for channel updates. On resume it repaints cached channel values and, on a separate thread, asks
 * ControllersManager for fresh channel state when the phone is on a fitting Wi-Fi network.
 * Controller state and parameter callbacks are forwarded to the view or cause it to be rebuilt,
 * and stop() drops all references.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

public class ControllingFragment extends Fragment implements ControllersUI, ControllerParametersListener {
    private static final String TAG_LOG = "ControllingFragment ";
    private final static String TAG = "1m_ControllingFragment";
    /**
     * Inflater and parent are kept from onCreateView so initControlViewOfController can build a
     * new ControllingView later, when a parameter change asks for a rebuild.
     */
    private LayoutInflater inflater;
    private ViewGroup parentViewGroup;
    private View fragmentView;
    private LinearLayout container;
    /**
     * Set from the arguments in onCreateView; every ControllersManager lookup and the filter in
     * onControllerStateChanged key on it, and stop() clears it to null.
     */
    private ControllerIdentifier controllerIdentifier;
    /**
     * Null until a controller is found in initControlViewOfController, and again after stop();
     * most methods here return early while it is null.
     */
    private ControllingView controllingView;

    /**
     * The identifier travels in the arguments Bundle, which the framework keeps when it recreates
     * the fragment, rather than in a constructor parameter.
     */
    public static ControllingFragment newInstance(ControllerIdentifier controllerIdentifier) {
        Bundle args = createArguments(controllerIdentifier);
        ControllingFragment fragment = new ControllingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle createArguments(ControllerIdentifier controllerIdentifier) {
        Bundle args = new Bundle();
        // The key must match the one read in getControllerIdentifierFromArguments; putSerializable
        // requires ControllerIdentifier to be Serializable.
        args.putSerializable("controller_id_in_db", controllerIdentifier);
        return args;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate fragments; callers
     * use newInstance so the arguments are present.
     */
    public ControllingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() start");
        // The identifier must be read first, since the controller lookup below and
        // createViewObjects both depend on it.
        initInnerObjects(inflater, container);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() after initInnerObjects()");
        // Inflated with attachToRoot false because the framework attaches the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.controllers_direct_control_controling_fragment, container, false);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() after controller = " + (controller == null ? "NULL" : (" mac = " + controller.getMAC() + ", identifier = " + controller.getIdentifier())));
        if (controller != null) {
            onControllerStateChanged(controller, controller.getState());
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() call createViewObjects()");
        createViewObjects();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() call replaceFonts()");
        // Runs after createViewObjects, so the controlling view already sits inside the tree
        // handed to FontHelper.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)fragmentView);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() finish");
        return fragmentView;
    }

    private void initInnerObjects(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.parentViewGroup = container;
        controllerIdentifier = getControllerIdentifierFromArguments();
    }

    private ControllerIdentifier getControllerIdentifierFromArguments() {
        // Precondition: the arguments were set through newInstance; if they are missing,
        // getArguments() returns null and this call throws a NullPointerException.
        return (ControllerIdentifier) getArguments().getSerializable("controller_id_in_db");
    }

    private void createViewObjects() {
        container = initContainer();
        initControlViewOfController();
    }

    private LinearLayout initContainer() {
        LinearLayout container = fragmentView.findViewById(R.id.controllers_direct_control_controlling_container);
        return container;
    }

    /**
     * If the controller is not known to ControllersManager, nothing is added to the container and
     * no listener is registered.
     */
    private void initControlViewOfController() {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        // The cast requires the fragment to be hosted by MainActivity; any other host makes it
        // throw ClassCastException.
        controllingView = ControllingViewFactory.createControllingView((MainActivity) getActivity(), inflater, parentViewGroup, controller, controllersManager);
        container.addView(controllingView);
        setChannelStateListenerInControllerManager(controllingView);
    }

    /**
     * The listener is registered only when the view implements OnChannelsAndParamsChangeListener.
     * Otherwise the cast throws, the exception is swallowed, the variable stays null and nothing
     * is registered.
     */
    private void setChannelStateListenerInControllerManager(Object controllingView) {
        OnChannelsAndParamsChangeListener channelsAndParamsChangeListener = null;
        try {
            channelsAndParamsChangeListener = (OnChannelsAndParamsChangeListener) controllingView;
        } catch (Exception e) {
            //nothing
        }
        if (channelsAndParamsChangeListener != null) {
            ControllersManager.getInstance().addControllerChannelsListener(controllerIdentifier, channelsAndParamsChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from channel values the controller already holds, so the screen is filled
        // without waiting for the network request below.
        if (ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier)) {
            setCurValueInControllingView();
        }
        // Fresh channel state is requested only for the controller that ControllersManager marks
        // as active; Objects.equals also copes with a null active identifier.
        if (Objects.equals(ControllersManager.getInstance().getIdentifierOfActiveController(), controllerIdentifier)) {
            getChannelsParamsAndValuesIfConnectedToRightNetwork();
        }
    }

    /**
     * Pushes the controller's cached channels into the view only while the controller is in the
     * EnableUnchecked state; a missing view, a missing controller or any other state just logs and
     * returns.
     */
    private void setCurValueInControllingView() {
        if (controllingView == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCurValueInControllingView() controllingView == NULL");
            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null || controller.getState() != NetworkDevice.State.EnableUnchecked) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCurValueInControllingView() RETURN, controller = " + (controller == null ? "NULL" : (controller.getAlias() + ", identifier = " + controller.getIdentifier() + ", state = " + controller.getState())));
            return;
        }
        // The view's callback takes channels grouped by controller, so a one-entry map keyed by
        // this controller's identifier is built.
        Map<ControllerIdentifier, ArrayList<Channel>> controllersChannels = new HashMap<>();
        controllersChannels.put(controller.getIdentifier(), controller.getChannels());
        controllingView.onChannelStateChanged(controllersChannels);
    }

    private void getChannelsParamsAndValuesIfConnectedToRightNetwork() {
        // The system lookup, SSID read and channel request run on a separate DaemonThread, so
        // onResume returns without waiting for them.
        Thread getChannelsThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
                if (system == null) {
                    return;
                }
                String systemWifi = system.getHomeNetworkSsid();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if (controller == null) {
                    return;
                }
                String curWifi = ImWiFiManager.getInstance().getSsid();
                // Channels are requested when the current SSID matches the active system's
                // non-empty home SSID, or when it belongs to a controller network. For example,
                // home "HomeNet" and current "HomeNet" triggers the request; current "Cafe"
                // triggers it only if "Cafe" is a controller SSID.
                if ((!systemWifi.equals("") && curWifi.equals(systemWifi))
                        || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curWifi)) {
                    ControllersManager.getInstance().getChannelsState(controllerIdentifier, false);
                }
            }
        });
        getChannelsThread.start();
    }

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State newState) {
        // Only EnableUnchecked counts as enabled; every other state disables the view.
        boolean isEnabled = newState == NetworkDevice.State.EnableUnchecked;
        // Events for other controllers are ignored, and nothing happens while the view does not
        // exist yet.
        if (controllingView != null && controller.getIdentifier().equals(controllerIdentifier)) {
            controllingView.onControllerStateChanged(isEnabled);
        }
    }

    public ControllerIdentifier getControllerIdentifier() {
        return controllerIdentifier;
    }

    @Override
    public void onUiParametersChanged(Controller controller, Map<Integer, String> changedParams) {}

    @Override
    public void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData newData) {}

    @Override
    public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedValues) {}

    @Override
    public void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String newAlias) {}

    @Override
    public void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> changedParams) {
        // The view is rebuilt when none exists or when it reports that the change requires it.
        // removeAllViews runs first so the old view does not stay beside the new one.
        if ((controllingView == null) || (controllingView.needRecreateAfterParamChanging())) {
            container.removeAllViews();
            initControlViewOfController();
        }
    }

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier controllerIdentifier, int newFirmwareVersion) {
    }

    /**
     * Enables the view only once the controller has received its channels, and in that case also
     * pushes the channel values in the same one-entry map form as setCurValueInControllingView.
     */
    public void updateChannelsState() {
        if (controllingView == null) {
            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        boolean isControllerGetChannels = ControllersManager.getInstance().isControllerGetChannels(controllerIdentifier);
        controllingView.onControllerStateChanged(isControllerGetChannels);
        if (isControllerGetChannels) {
            Map<ControllerIdentifier, ArrayList<Channel>> controllersChannels = new HashMap<>();
            controllersChannels.put(controller.getIdentifier(), controller.getChannels());
            controllingView.onChannelStateChanged(controllersChannels);
        }
    }

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> foundControllers) {}

    /**
     * Stops the view and releases every reference the fragment holds; afterwards the methods
     * guarded by controllingView == null return early.
     */
    void stop() {
        if (controllingView != null) {
            controllingView.stop();
        }
        controllingView = null;
        controllerIdentifier = null;
        container = null;
        inflater = null;
        parentViewGroup = null;
        fragmentView = null;
    }
}
