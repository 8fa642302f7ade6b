/*
 * Shows a cancelable, untitled dialog for one controller, looked up by identifier in the
 * ControllersManager singleton. It shows the controller's alias, a hidden scenarios checkbox, and
 * two buttons that send clear-scenarios or get-scenarios commands to MainActivity. The constructor
 * inflates the layout, resolves the controller, wires the views only when the controller exists,
 * then applies fonts and sizes the window. Each button logs its click, passes the controller
 * identifier to the activity, and dismisses the dialog only if that call returned without
 * throwing.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class DialogControllerScenariosInfo extends Dialog{

    private static final String TAG = "1m_cDialogControllerScenariosInfo";
    private static final String TAG_LOG = "cDialogControllerScenariosInfo ";


    private MainActivity mMainActivity;
    private ViewGroup mMainView;

    /**
     * Kept so the anonymous click listeners can dismiss the dialog, because inside them plain this
     * refers to the listener, not the dialog.
     */
    private DialogControllerScenariosInfo mThisDialog;

    private Controller mController;

    /**
     * Package-private, so only classes in the dialogs package can create this dialog.
     */
    DialogControllerScenariosInfo(MainActivity mainActivity, ControllerIdentifier identifier) {
        super(mainActivity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.controller_scenarios_info);

        mMainView = (ViewGroup) findViewById(R.id.controller_scenarios_info_container);

        mThisDialog = this;

        mMainActivity = mainActivity;

        // May be null when no controller matches the identifier. In that case initViews is
        // skipped, the alias keeps its layout text, and the buttons get no listeners, so clicks on
        // them do nothing.
        mController = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if (mController != null) {
            initViews();
        }

        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        initWindowSize();
    }

    private void initWindowSize(){

        Window window = getWindow();

        // getWindow can return null, and sizing is then skipped instead of throwing.
        if (window == null) return;

        // Full width with the height wrapping the content, replacing the default dialog width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initViews(){

        initTvControllerAlias();

        initCheckBoxScenarios();

        initButClearScenarios();

        initButGetScenarios();
    }

    private void initTvControllerAlias() {
        TextView tv = (TextView) mMainView.findViewById(R.id.tv_controller_scenarios_info_controller_alias);
        tv.setText(mController.getAlias());
    }

    private void initCheckBoxScenarios() {
        CheckBox chb = (CheckBox) mMainView.findViewById(R.id.chb_params_scenarios);
        // The checkbox is hidden, yet its checked state is still filled from the controller below.
        chb.setVisibility(View.GONE);
        // the scenarios flag is held in the first controller parameter
        ControllersParameter param = mController.getParameters().get(0);
        // Expects the controller to have at least one parameter. ControllersParametersHelper
        // decodes the raw int value into the on or off state.
        int val = param.getValue();
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(val);

        chb.setChecked(isEnableScenarios);
    }

    private void initButClearScenarios() {

        View but = mMainView.findViewById(R.id.but_params_scenarios_clear);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "butClearScenarios onClick() ");

                // If the activity call throws, dismiss is skipped, the dialog stays open and the
                // error is only logged.
                try {
                    mMainActivity.onClearScenariosCommandFromUser(mController.getIdentifier());

                    mThisDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() Exception = " + e);
                }
            }
        });
    }

    private void initButGetScenarios() {

        View but = mMainView.findViewById(R.id.but_params_scenarios_show);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "butGetScenarios onClick() ");

                try {
                    // Same pattern as the clear button: the activity carries out the request, and
                    // the dialog closes only on a normal return.
                    mMainActivity.onGetScenariosCommandFromUser(mController.getIdentifier());

                    mThisDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() Exception = " + e);
                }
            }
        });
    }
}
