/*
 * Shows one HelpInfo item in a dialog without a title bar. The factory stores the HelpInfo as a
 * serializable argument. onCreateDialog reads it back, inflates the layout and builds the Dialog
 * around it. It then fills the title, the text before the image, the image and the text after the
 * image, hiding each optional part that has no content. onStart stretches the window to full
 * width, with height following the content. The init methods rely on mChannelHelpInfo and
 * mMainView being set first in onCreateDialog.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.imcontrollers.R;

public class HelpInfoDialog extends DialogFragment {

    private static final String TAG = "1m_c" + "HelpInfoDialog";
    private static final String TAG_LOG = "cHelpInfoDialog ";

    // data of parameter
    private HelpInfo mChannelHelpInfo;
    /**
     * Root of the inflated layout; every init method finds its views under it.
     */
    private View mMainView;

    /**
     * Passing data through the arguments lets the framework recreate the fragment with the same
     * HelpInfo; the key must match the one read in onCreateDialog.
     */
    public static HelpInfoDialog newInstance(HelpInfo channelHelpInfo){
        HelpInfoDialog helpInfoDialog = new HelpInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel_help_info", channelHelpInfo);
        helpInfoDialog.setArguments(bundle);

        return helpInfoDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mChannelHelpInfo = (HelpInfo) bundle.getSerializable("channel_help_info");
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The throwaway LinearLayout serves only as a parent for resolving layout params;
        // attachToRoot is false, and setContentView attaches the view later.
        mMainView =
                layoutInflater.inflate(R.layout.dialog_help_info, new LinearLayout(getActivity()), false);
        Dialog dialog = buildDialog(mMainView);
        initViewObjects();
        return dialog;
    }

    private Dialog buildDialog(View view) {
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before content is set, so this call stays ahead of
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    private void initViewObjects() {
        initTitle();
        initTextBeforeImage();
        initImage();
        initTextAfterImage();
    }

    private void initTitle(){
        TextView tv = (TextView)mMainView.findViewById(R.id.tv_dialog_help_info_title);
        tv.setText(mChannelHelpInfo.title);
    }

    private void initTextBeforeImage(){
        // Null and empty text are treated alike: GONE removes the view from the layout so it
        // leaves no gap, and the other branch makes it visible again explicitly.
        if(mChannelHelpInfo.text == null || mChannelHelpInfo.text.equals("")){
            mMainView.findViewById(R.id.tv_dialog_help_info_text_before_image).setVisibility(View.GONE);
        }
        else {
            mMainView.findViewById(R.id.tv_dialog_help_info_text_before_image).setVisibility(View.VISIBLE);
            TextView tv = (TextView)mMainView.findViewById(R.id.tv_dialog_help_info_text_before_image);
            tv.setText(mChannelHelpInfo.text);
        }
    }

    private void initImage(){
        // Only null hides the image; any non-null drawable is shown.
        if(mChannelHelpInfo.image == null) {
            mMainView.findViewById(R.id.dialog_help_info_image).setVisibility(View.GONE);
        }
        else {
            mMainView.findViewById(R.id.dialog_help_info_image).setVisibility(View.VISIBLE);
            ImageView iv = (ImageView)mMainView.findViewById(R.id.dialog_help_info_image);
            iv.setImageDrawable(mChannelHelpInfo.image);
        }
    }

    private void initTextAfterImage(){
        if(mChannelHelpInfo.textAfterImage == null || mChannelHelpInfo.textAfterImage.equals("")){
            mMainView.findViewById(R.id.tv_dialog_help_info_text_after_image).setVisibility(View.GONE);
        }
        else {
            mMainView.findViewById(R.id.tv_dialog_help_info_text_after_image).setVisibility(View.VISIBLE);
            TextView tv = (TextView)mMainView.findViewById(R.id.tv_dialog_help_info_text_after_image);
            tv.setText(mChannelHelpInfo.textAfterImage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if(window != null){
                // Full screen width with height wrapping the content, applied in onStart once the
                // dialog's window exists.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
