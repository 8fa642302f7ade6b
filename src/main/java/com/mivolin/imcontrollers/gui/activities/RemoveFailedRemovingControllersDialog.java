/*
 * Shows a dialog-style confirmation that lists the controllers whose earlier removal failed and
 * lets the user confirm or cancel. The caller passes a Set of ControllerIdentifier under
 * "controllers_identifiers"; onCreate reads it, sizes the window, fills the message text and wires
 * both buttons. Confirming returns the same set under the same key with RESULT_OK, and cancelling
 * returns RESULT_CANCELED with no data.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.io.Serializable;
import java.util.Set;

public class RemoveFailedRemovingControllersDialog extends Activity {

    private Set<ControllerIdentifier> controllersIdentifiers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.onActivityCreateSetTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_remove_failed_removed_controllers);

        controllersIdentifiers = (Set<ControllerIdentifier>) getIntent().getSerializableExtra("controllers_identifiers");

        initWindowSize();

        initViews();
    }

    /**
     * Makes the window nearly full screen with fixed density-scaled margins. For example, a
     * 1080x1920 display at density 2 gives width 1080 - 100 = 980 and height 1920 - 200 = 1720
     * pixels.
     */
    private void initWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.height = dm.heightPixels - (int) (100 * dm.density);
        params.width = dm.widthPixels - (int) (50 * dm.density);
        params.y = 0;
        getWindow().setAttributes(params);
    }

    private void initViews() {
        initDialogText();
        initButPositive();
        initButNegative();
    }

    private void initDialogText() {

        StringBuilder failedControllersQuotedNamesSb = new StringBuilder();
        String delimeter = "";
        // Builds a comma-separated list of quoted aliases, for example "Hall", "Gate". An
        // identifier the manager no longer knows still adds an empty pair of quotes, so the count
        // shown matches the set size.
        for (ControllerIdentifier controllerIdentifier : controllersIdentifiers) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            String alias;
            if (controller == null) {
                alias = "";
            } else {
                alias = controller.getAlias();
            }
            failedControllersQuotedNamesSb.append(delimeter);
            failedControllersQuotedNamesSb.append("\"");
            failedControllersQuotedNamesSb.append(alias);
            failedControllersQuotedNamesSb.append("\"");
            // The delimiter is empty only before the first name, so there is no leading comma.
            if (delimeter.equals("")) {
                delimeter = ", ";
            }
        }

        String androidDeviceType = AppCore.getModel().getAndroidDeviceType();
        // The format string takes the quoted list first and the device type word second.
        String msg = getString(R.string.text_remove_failed_removed_controllers_dialog, failedControllersQuotedNamesSb.toString(), androidDeviceType);
        ((TextView) findViewById(R.id.tv_text_remove_failed_removed_controllers)).setText(msg);
    }

    private void initButPositive() {
        findViewById(R.id.but_positive_remove_failed_removed_controllers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The set read in onCreate is passed back unchanged, so the caller receives
                // exactly the identifiers it sent.
                intent.putExtra("controllers_identifiers", (Serializable) controllersIdentifiers);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initButNegative() {
        findViewById(R.id.but_negative_remove_failed_removed_controllers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
