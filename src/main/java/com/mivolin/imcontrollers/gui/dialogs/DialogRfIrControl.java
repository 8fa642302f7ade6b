/*
 * Hosts a RfIrView for one controller inside a cancelable, untitled dialog and acts as a relay. It
 * implements the channel and parameter change listener and the RF item view listener, and forwards
 * each callback to that view. The constructor resolves the controller by identifier, stores the
 * outer direct-control listener, builds and attaches the view only when the controller exists,
 * then applies fonts and sizes the window. Every forwarded call is wrapped in a try/catch that
 * only logs, so an exception from the view, or a view that was never built, does not reach the
 * caller.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir.RfIrView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir.RfItemViewListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class DialogRfIrControl extends Dialog implements OnChannelsAndParamsChangeListener, RfItemViewListener {

    private static final String TAG = "1m_cDialogRfIrControl";
    private static final String TAG_LOG = "cDialogRfIrControl ";


    private ViewGroup mMainView;

    /**
     * Stays null when the controller was not found. Each forwarding method then ends in its catch
     * block and only logs.
     */
    private RfIrView dRfIr;

    private Controller mController;

    /**
     * Handed to RfIrView when the view is built, and not used directly by the dialog otherwise.
     */
    private IDirectControlListener mOutListener;

    DialogRfIrControl(MainActivity mainActivity, ControllerIdentifier identifier, IDirectControlListener listener, boolean isAllPageMode) {
        super(mainActivity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rfir_control_view);

        mMainView = (ViewGroup) findViewById(R.id.dialog_rfir_control_view_container);

        mController = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        // Must be assigned before initViews, because initRfIrControlView passes it into the
        // RfIrView constructor. Moving it later would give the view a null listener.
        mOutListener = listener;

        initViews(mainActivity, isAllPageMode);

        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        initWindowSize();
    }

    private void initWindowSize() {
        Window window = getWindow();

        if (window == null) return;

        // Full width with wrapping height, so the hosted view decides how tall the dialog is.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initViews(MainActivity mainActivity, boolean isAllPageMode) {

        // Without a controller, no RfIrView is built and the container stays empty.
        if (mController == null) return;

        initRfIrControlView(mainActivity, isAllPageMode);
    }

    private void initRfIrControlView(MainActivity mainActivity, boolean isAllPageMode) {
        LayoutInflater li = mainActivity.getLayoutInflater();

        // The view receives the activity (in two arguments), its layout inflater, the controller,
        // the outer listener and the page-mode flag. addToParentView then attaches it to this
        // dialog's container.
        dRfIr = new RfIrView(mainActivity, mainActivity, li, null, mController, mOutListener, isAllPageMode);
        dRfIr.addToParentView(mMainView);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {
        try {
            dRfIr.onChannelStateChanged(channelsMap);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChannelStateChanged() Exception = " + e);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {
        try {
            dRfIr.onParamsChanged(paramsMap);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChanged() Exception = " + e);
        }
    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {
        try {
            dRfIr.removeChannelsGroups(collection);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeChannelsGroups() Exception = " + e);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> collection) {
        try {
            dRfIr.addChannelsGroups(collection);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addChannelsGroups() Exception = " + e);
        }
    }

    /**
     * Receives controller time updates but does nothing with them.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {
    }

    @Override
    public Collection<ControllerIdentifier> getControllersIdentifiers() {
        // The view reports which controllers it shows. On any exception this falls back to a new
        // empty HashSet instead of throwing.
        try {
            return dRfIr.getControllersIdentifiers();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersIdentifiers() Exception = " + e);
        }
        return new HashSet<>();
    }

    /**
     * The item callbacks below pass the id string, channel index and positions from the item views
     * to RfIrView unchanged.
     */
    @Override
    public void onClickRemove(String idsStr) {
        try {
            dRfIr.onClickRemove(idsStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickRemove() Exception = " + e);
        }
    }

    @Override
    public void onClickSettings(String idsStr) {
        try {
            dRfIr.onClickSettings(idsStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickSettings() Exception = " + e);
        }
    }

    @Override
    public void onClickChannel(String idsStr, int channelIndex) {
        try {
            dRfIr.onClickChannel(idsStr, channelIndex);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChannel() Exception = " + e);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        try {
            dRfIr.onItemMove(fromPosition, toPosition);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemMove() Exception = " + e);
        }
    }

    @Override
    public void onItemSelected() {
        try {
            dRfIr.onItemSelected();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemSelected() Exception = " + e);
        }
    }

    /**
     * Public entry for enabling or disabling the controls. It maps to the view's
     * onControllerStateChanged and, like the other forwarders, only logs on failure.
     */
    public void setEnable(boolean isEnabled) {
        try {
            dRfIr.onControllerStateChanged(isEnabled);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setEnable() Exception = " + e);
        }
    }
}
