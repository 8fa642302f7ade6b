/*
 * Shows update notes for a firmware update and lets the user confirm or cancel it. The constructor
 * copies the given update infos and controller identifiers, shows only the first info entry, wires
 * the two buttons, applies fonts and sizes the window. Confirming calls either the app model's
 * multiple-controller or single-controller confirm method, chosen by the multiply flag, and then
 * dismisses. Cancelling dismisses without calling the model.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class DialogFirmwareUpdateInfo extends Dialog{

    private static final String TAG = "1m_cDialogFirmwareUpdateInfo";
    private static final String TAG_LOG = "cDialogFirmwareUpdateInfo ";

    private ViewGroup mMainView;

    /**
     * Insertion-ordered, so in single mode the confirmed identifier is the first one the caller's
     * set yielded.
     */
    private LinkedHashSet<ControllerIdentifier> mControllersIdentifiers;
    private ArrayList<FirmwareUpdateInfo> mUpdateInfo;

    private boolean mUpdateMultiply;
    /**
     * Passed to the model only on the single-controller path; the multiple path does not use it.
     */
    private boolean mReserve;

    DialogFirmwareUpdateInfo(Activity activity, ArrayList<FirmwareUpdateInfo> updateInfo,
                             LinkedHashSet<ControllerIdentifier> controllersIdentifiers,
                             boolean multiply, boolean reserve) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_firmware_update_info);

        mMainView = (ViewGroup) findViewById(R.id.dialog_firmware_update_info_container);

        // Both collections are copied, so later changes to the caller's set or list do not affect
        // this dialog; the elements themselves are shared.
        mControllersIdentifiers = new LinkedHashSet<>(controllersIdentifiers);
        mUpdateInfo = new ArrayList<>(updateInfo);

        mUpdateMultiply = multiply;
        mReserve = reserve;

        initViewObjects();

        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        initWindowSize();
    }

    private void initWindowSize() {
        Window window = getWindow();

        if (window == null) return;

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initViewObjects() {

        showFirstUpdateInfo();

        initButUpdate();

        initButCancel();
    }

    private void showFirstUpdateInfo() {

        // With no update info, the text and image views keep their layout defaults.
        if (mUpdateInfo.size() == 0) {
            return;
        }

        FirmwareUpdateInfo info = mUpdateInfo.get(0);

        // A text counts as present only when it is non-null and non-empty. For example, an empty
        // textBeforeImage hides its view just as null does.
        boolean textBeforeImage = (info.textBeforeImage != null) && (!info.textBeforeImage.equals(""));
        boolean textAfterImage = (info.textAfterImage != null) && (!info.textAfterImage.equals(""));

        if (textBeforeImage) {
            mMainView.findViewById(R.id.dialog_firmware_update_info_text_before_image).setVisibility(View.VISIBLE);
            ((TextView) mMainView.findViewById(R.id.dialog_firmware_update_info_text_before_image)).setText(info.textBeforeImage);
        }
        else {
            mMainView.findViewById(R.id.dialog_firmware_update_info_text_before_image).setVisibility(View.GONE);
        }

        // Each of the three views is shown or hidden explicitly, so the dialog shows only the
        // parts the first info provides.
        if (info.image == null) {
            mMainView.findViewById(R.id.dialog_firmware_update_info_image).setVisibility(View.GONE);
        }
        else
        {
            mMainView.findViewById(R.id.dialog_firmware_update_info_image).setVisibility(View.VISIBLE);
            ((ImageView) mMainView.findViewById(R.id.dialog_firmware_update_info_image)).setImageDrawable(info.image);
        }

        if (textAfterImage) {
            mMainView.findViewById(R.id.dialog_firmware_update_info_text_after_image).setVisibility(View.VISIBLE);
            ((TextView) mMainView.findViewById(R.id.dialog_firmware_update_info_text_after_image)).setText(info.textAfterImage);
        }
        else {
            mMainView.findViewById(R.id.dialog_firmware_update_info_text_after_image).setVisibility(View.GONE);
        }

    }

    private void initButUpdate() {

        View but = mMainView.findViewById(R.id.dialog_firmware_update_info_but_update);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Multiple mode hands over the whole identifier set. Single mode takes the first
                // identifier in insertion order together with mReserve. Single mode needs a
                // non-empty set, since next() on an empty iterator throws NoSuchElementException.
                if (mUpdateMultiply) {
                    AppCore.getModel().onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo(mControllersIdentifiers);
                } else {
                    AppCore.getModel().onConfirmUpdateFirmwareSingleAfterShowUpdateInfo(
                            mControllersIdentifiers.iterator().next(), mReserve);
                }

                // Dismiss follows the model call, so the dialog closes once the confirmation has
                // been passed on.
                DialogFirmwareUpdateInfo.this.dismiss();
            }
        });
    }

    private void initButCancel() {

        View but = mMainView.findViewById(R.id.dialog_firmware_update_info_but_cancel);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the dialog without notifying the model, so no update is confirmed.
                DialogFirmwareUpdateInfo.this.dismiss();
            }
        });
    }
}
