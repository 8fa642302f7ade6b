/*
 * Asks the user to confirm deleting a system named in the starting intent and reports the choice
 * as a result. The positive button returns REMOVE_SYSTEM_WITHOUT_RESET_CONTROLLERS and the neutral
 * button REMOVE_SYSTEM_AND_RESET_CONTROLLERS, both under "remove_system_type", while the negative
 * button cancels. Whether the neutral button shows and which positive label appears depend on the
 * controller count the caller passes in.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.Constants;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

/**
 * Dialog подтверждения удаления системы
 */
public class ConfirmDeleteSystemDialog extends Activity {

    private static final String TAG_LOG = "cConfirmDeleteSystemDialog ";
    private static final String TAG = "1m_cConfirmDeleteSystemDialog";

    private int controllersCount;
    private String systemName;
    private int mSystemPermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_remove_system);

        // Missing extras fall back to 0 controllers and permission -1; systemName stays null if
        // absent.
        systemName = getIntent().getStringExtra("system_name");
        controllersCount = getIntent().getIntExtra("controllers_count", 0);
        mSystemPermission = getIntent().getIntExtra("system_permissions", -1);
        initViews();
    }

    private void initViews() {
        initDialogText();
        initButPositive();
        initButNegative();
        initButNeutral();
    }

    private void initDialogText() {
        // The system name fills the placeholder in the alert text.
        String text = getString(R.string.alert_remove_system_text, systemName);
        TextView tvText = findViewById(R.id.tv_confirm_delete_system_text);
        tvText.setText(text);
    }

    private void initButNeutral(){
        View butNetural = findViewById(R.id.but_neutral_confirm_delete_system);
        // With zero controllers there is nothing to reset, so the neutral option is hidden.
        butNetural.setVisibility(controllersCount==0 ? View.GONE : View.VISIBLE);
        butNetural.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The permission value passed by the caller decides whether resetting controllers
                // is allowed; if not, the model notifies the user and the dialog stays open with
                // no result set.
                if (ControllersPermissionsHelper.isAddRemoveControllersPermission(mSystemPermission)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("remove_system_type", Constants.REMOVE_SYSTEM_AND_RESET_CONTROLLERS);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() call notifyUserPermissionAddRemoveControllersNotGranted()");
                    AppCore.getModel().notifyUserPermissionAddRemoveControllersNotGranted();
                }
            }
        });
    }

    private void initButPositive(){
        Button button = findViewById(R.id.but_positive_confirm_delete_system);

        // The label differs when the system has no controllers, e.g. controllersCount 0 picks the
        // without-controllers text.
        String buttonText = controllersCount==0 ?
                AppCore.getContext().getResources().getString(R.string.alert_remove_system_but_positive_without_controllers)
                : AppCore.getContext().getResources().getString(R.string.alert_remove_system_but_positive);
        button.setText(buttonText);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent returnIntent = new Intent();
                // Returned whatever the controller count, and with no permission check, unlike the
                // neutral button.
                returnIntent.putExtra("remove_system_type", Constants.REMOVE_SYSTEM_WITHOUT_RESET_CONTROLLERS);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void initButNegative(){
        findViewById(R.id.but_negative_confirm_delete_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling carries no intent data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

}
