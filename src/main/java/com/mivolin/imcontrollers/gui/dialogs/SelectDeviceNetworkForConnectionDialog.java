/*
 * Tells the user that connecting to a network failed and offers one button per controller to pick
 * instead. newInstance puts an ordered alias-by-identifier map and the SSID into the arguments.
 * onCreateDialog reads them back, computes padding, text size and shared layout params, inflates
 * the layout and builds a dialog without a title. It then writes the message and adds a clickable
 * row for each map entry. Tapping a row passes that identifier to MainActivity's
 * onSelectControllerForConnection and dismisses the dialog, and the window is made full screen
 * only when the map has entries.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.TextViewCustomFont;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectDeviceNetworkForConnectionDialog extends DialogFragment {

    private static final String  TAG = "1m_c" + "SelectDeviceNetworkForConnectionDialog";
    private static final String  TAG_LOG = "cSelectDeviceNetworkForConnectionDialog ";

    /**
     * Holds padding in pixels, text size in scaled pixels and row layout params, all set in
     * initObjects before any row is built; one mLpItemBg instance is shared by every row.
     */
    private int mPaddingL;
    private float mTextSizeBig;
    private LinearLayout.LayoutParams mLpItemBg;

    // data of controllers
    private LinkedHashMap<ControllerIdentifier, String> mAliasesByIdentifiersOfControllers;
    // ssid of the network that failed to connect
    private String mSsidOfFailedConnection;

    /**
     * A LinkedHashMap keeps the caller's order for the rows; both values travel in the arguments
     * bundle so a recreated fragment gets them back.
     */
    public static SelectDeviceNetworkForConnectionDialog newInstance(
            LinkedHashMap<ControllerIdentifier, String> aliasesByIdentifiersOfControllers, String ssidOfFailedConnection){
        SelectDeviceNetworkForConnectionDialog selectDialog = new SelectDeviceNetworkForConnectionDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("controllers_identifiers", aliasesByIdentifiersOfControllers);
        bundle.putString("ssid", ssidOfFailedConnection);
        selectDialog.setArguments(bundle);

        return selectDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Once the bundle has been parceled, for example after recreation, a serialized map can
        // come back as a plain HashMap and this cast fails. The catch branch then copies it into a
        // new LinkedHashMap, and row order follows that map.
        try {
            mAliasesByIdentifiersOfControllers =
                    (LinkedHashMap<ControllerIdentifier, String>)
                            getArguments().getSerializable("controllers_identifiers");
        }
        catch (ClassCastException e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "onCreateDialog()" +
                            " Exception = " + e);
            mAliasesByIdentifiersOfControllers =
                    new LinkedHashMap<ControllerIdentifier, String>((Map<ControllerIdentifier, String>)
                            getArguments().getSerializable("controllers_identifiers"));
        }
        // ssid of the network that failed to connect
        mSsidOfFailedConnection = getArguments().getString("ssid");

        initObjects();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View viewInflated =
                layoutInflater.inflate(R.layout.select_controller_for_connection, new LinearLayout(getActivity()), false);
        Dialog dialog = buildDialog(viewInflated);
        initViewObjects(viewInflated);

        // With no controllers the window keeps its default size and shows only the message.
        if(mAliasesByIdentifiersOfControllers.size() > 0) {
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        return dialog;
    }

    private void initObjects() {
        // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so this is the
        // resource's pixel size cut to an int.
        mPaddingL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                AppCore.getContext().getResources().getDimension(R.dimen.padding_l), AppCore.getContext().getResources().getDisplayMetrics());
        mTextSizeBig = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                AppCore.getContext().getResources().getDimension(R.dimen.text_size_big), AppCore.getContext().getResources().getDisplayMetrics());
        // setTextSize(float) works in scaled pixels, so the pixel size is divided by density: 36
        // px at density 2.0 becomes 18.
        float scaledDensity = getResources().getDisplayMetrics().density;
        mTextSizeBig = mTextSizeBig / scaledDensity;

        // init layout parameters
        mLpItemBg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLpItemBg.setMargins(mPaddingL, mPaddingL, mPaddingL, mPaddingL);
    }

    private Dialog buildDialog(View view) {
        Context context = getActivity();
        // Falls back to the application context when the fragment has no activity.
        Dialog dialog = new Dialog(context == null ? AppCore.getContext() : context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    private void initViewObjects(View view) {
        initText(view);
        addViewsOfControllers(view);
    }

    private void initText(View view) {
        // The SSID fills the format argument of the first string; the second string follows after
        // a blank line.
        String text =
                getString(R.string.dialog_failed_connect_controller_network_text, mSsidOfFailedConnection) + "\n\n" +
                        AppCore.getContext().getString(R.string.select_controller_for_connection);
        TextView textView = view.findViewById(R.id.tv_select_controller_for_connection_text);
        textView.setText(text);
    }

    private void addViewsOfControllers(View view) {
        LinearLayout controllerListContainer =
                view.findViewById(R.id.ll_select_controller_for_connection_container);
        // Adds one row per key in the map's iteration order, with the alias looked up by that key.
        for(ControllerIdentifier controllerIdentifier: mAliasesByIdentifiersOfControllers.keySet()){
            String controllerAlias =
                    mAliasesByIdentifiersOfControllers.get(controllerIdentifier);
            controllerListContainer.addView(
                    createViewOfController(controllerIdentifier, controllerAlias));
        }
    }

    private View createViewOfController(final ControllerIdentifier controllerIdentifier, final String controllerAlias) {
        try {
            TextView controllerContainerBg = new TextViewCustomFont(getActivity());
            controllerContainerBg.setText(controllerAlias);
            controllerContainerBg.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));
            controllerContainerBg.setTextSize(mTextSizeBig);
            controllerContainerBg.setLayoutParams(mLpItemBg);
            controllerContainerBg.setPadding(mPaddingL, mPaddingL, mPaddingL, mPaddingL);
            controllerContainerBg.setClickable(true);
            controllerContainerBg.setFocusable(true);
            controllerContainerBg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Clickable, focusable and given the clickable background so the row acts as a button.
            ViewHelper.setBackground(controllerContainerBg, ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable));

            controllerContainerBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MivoLinLogWriter.getInstance().addLog(
                            TAG_LOG + "onClick()" +
                                    " controllerAlias = " + controllerAlias +
                                    ", controllerIdentifier = " + String.valueOf(controllerIdentifier));
                    // Any exception from the cast or the call, such as a host that is not
                    // MainActivity, is logged and the dialog is still dismissed.
                    try {
                        MainActivity activity = ((MainActivity) getActivity());
                        if(activity != null) {
                            activity.onSelectControllerForConnection(controllerIdentifier);
                        }
                    }
                    catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(
                                TAG_LOG + "onClick()" +
                                        " Exception = " + e);
                    }

                    dismiss();
                }
            });

            return controllerContainerBg;
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "createViewOfController()" +
                            " Exception = " + e);
            return null;
        }
    }
}
