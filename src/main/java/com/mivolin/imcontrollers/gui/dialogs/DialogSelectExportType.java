/*
 * Offers a choice between a lite and a full export, each with its own help button. Choosing a mode
 * dismisses the dialog and passes EXPORT_MODE_LITE or EXPORT_MODE_FULL to the callback. Cancelling
 * by back press or outside touch calls the callback's cancel method instead. A help button builds
 * a HelpInfo from string resources and opens a separate dialog from DialogFactory, leaving this
 * one open. The callback may be null, in which case choices only close the dialog.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.imcontrollers.R;

public class DialogSelectExportType extends Dialog {

    private static final String TAG = "1m_cDialogSelectExportType";
    private static final String TAG_LOG = "cDialogSelectExportType ";

    /**
     * These are the mode values the callback receives, and the only two ints onSelectExportType is
     * called with in this class.
     */
    public static final int EXPORT_MODE_LITE = 0;
    public static final int EXPORT_MODE_FULL = 1;

    private Activity mActivity;
    private IDialogSelectExportTypeCallback mCallback;

    DialogSelectExportType(Activity activity, IDialogSelectExportTypeCallback callback) {
        super(activity);

        // Must come before setContentView, because Android rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_export_type);

        mActivity = activity;
        mCallback = callback;

        initViews();
        setCancelable(true);

        // Fires only on back press or outside touch; the dismiss() in onSelectExportType does not
        // trigger it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mCallback != null)
                    mCallback.onCancel_DialogSelectExportType();
            }
        });
        initWindowSize();
    }

    private void initWindowSize(){
        Window window = getWindow();
        if(window == null)
            return;

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void initViews(){
        initButLite();
        initButLiteHelpInfo();
        initButFull();
        initButFullHelpInfo();
    }

    private void initButLite(){
        View but = findViewById(R.id.but_export_type_lite);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectExportType(EXPORT_MODE_LITE);
            }
        });
    }

    private void initButFull(){
        View but = findViewById(R.id.but_export_type_full);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectExportType(EXPORT_MODE_FULL);
            }
        });
    }

    /**
     * The parameter carries whichever of the two mode constants the pressed button passes.
     * Dismissal happens before the callback, so the dialog is already closing when the callback
     * acts.
     */
    private void onSelectExportType(int exportModeLite){
        dismiss();
        if(mCallback != null)
            mCallback.onSelectExportMode_DialogSelectExportType(exportModeLite);
    }


    private void initButLiteHelpInfo(){
        View but = findViewById(R.id.but_export_type_lite_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpInfo helpInfo = createHelpInfo_Lite();
                // The help dialog opens on top, and this dialog is not dismissed.
                showHelpInfo_Lite(helpInfo);
            }
        });
    }

    private void initButFullHelpInfo(){
        View but = findViewById(R.id.but_export_type_full_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpInfo helpInfo = createHelpInfo_Full();
                // showHelpInfo_Lite shows whatever HelpInfo it receives, so it serves the full
                // variant as well.
                showHelpInfo_Lite(helpInfo);
            }
        });
    }

    private HelpInfo createHelpInfo_Lite(){
        String title = AppCore.getContext().getString(R.string.help_info_title_export_type_lite);
        String text = AppCore.getContext().getString(R.string.help_info_text_export_type_lite);
        return new HelpInfo(title, text);
    }

    private HelpInfo createHelpInfo_Full(){
        String title = AppCore.getContext().getString(R.string.help_info_title_export_type_full);
        String text = AppCore.getContext().getString(R.string.help_info_text_export_type_full);
        return new HelpInfo(title, text);
    }

    private void showHelpInfo_Lite(HelpInfo helpInfo){
        DialogFactory
                .createDialogHelpInfo(mActivity, helpInfo)
                .show();
    }

    public interface IDialogSelectExportTypeCallback {

        void onSelectExportMode_DialogSelectExportType(int exportModeLite);

        void onCancel_DialogSelectExportType();

    }

}
