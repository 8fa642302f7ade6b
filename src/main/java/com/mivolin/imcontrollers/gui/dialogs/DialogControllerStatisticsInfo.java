/*
 * Shows a cancelable, untitled dialog for one controller found by identifier, with its alias and
 * two buttons. One button asks MainActivity to clear the controller's statistics. The other
 * requests them directly from the StatisticsManager singleton, passing the ControllersManager
 * instance. The constructor sets the layout, resolves the controller, wires the views only when
 * the controller exists, then applies fonts and sizes the window. Each button logs the click and
 * dismisses the dialog only after its call returns without throwing.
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
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class DialogControllerStatisticsInfo extends Dialog{

    private static final String TAG = "1m_cDialogControllerStatisticsInfo";
    private static final String TAG_LOG = "cDialogControllerStatisticsInfo ";


    private MainActivity mMainActivity;
    private ViewGroup mMainView;

    /**
     * Lets the anonymous listeners dismiss the dialog, since this inside them means the listener.
     */
    private DialogControllerStatisticsInfo mThisDialog;

    private Controller mController;

    DialogControllerStatisticsInfo(MainActivity mainActivity, ControllerIdentifier identifier) {
        super(mainActivity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.controller_statistics_info);

        mMainView = (ViewGroup) findViewById(R.id.controller_statistics_info_container);

        mThisDialog = this;

        mMainActivity = mainActivity;

        // Null when the identifier matches no controller. The alias text and button listeners are
        // then never set, so the buttons do nothing.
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

        if (window == null) return;

        // Stretches the dialog to full width while the height follows the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initViews(){

        initTvControllerAlias();

        initCheckBoxStatistics();

        initButClearStatistics();

        initButGetStatistics();
    }

    private void initTvControllerAlias() {
        TextView tv = (TextView) mMainView.findViewById(R.id.tv_controller_statistics_info_controller_alias);
        tv.setText(mController.getAlias());
    }

    private void initCheckBoxStatistics() {
        CheckBox chb = (CheckBox) mMainView.findViewById(R.id.chb_params_statistics);
        // Only hides the checkbox; no controller state is read into it.
        chb.setVisibility(View.GONE);
    }

    private void initButClearStatistics() {

        View but = mMainView.findViewById(R.id.but_params_statistics_clear);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "butClearStatistics onClick() ");

                try {
                    // The activity carries out the clear. dismiss is reached only if this call
                    // does not throw.
                    mMainActivity.onClearStatisticsCommandFromUser(mController.getIdentifier());

                    mThisDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() Exception = " + e);
                }
            }
        });
    }

    private void initButGetStatistics() {

        View but = mMainView.findViewById(R.id.but_params_statistics_show);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "butGetStatistics onClick() ");

                try {
                    // Unlike the clear button, this skips MainActivity and calls StatisticsManager
                    // itself. Any exception leaves the dialog open and is only logged.
                    StatisticsManager.getInstance().getStatistics(mController.getIdentifier(), ControllersManager.getInstance());

                    mThisDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() Exception = " + e);
                }
            }
        });
    }
}
