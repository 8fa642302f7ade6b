/*
 * Shows a title-less dialog with one tappable text button per adding type, stacked inside a
 * container from the layout. The constructor sets the content, stores the activity and callback,
 * reads colour and size resources, builds the buttons from them, installs a cancel listener and
 * stretches the window to full width. A tap vibrates when needed, dismisses the dialog and hands
 * the chosen type, together with the ui listener, to the callback. Cancelling by back press or
 * outside touch reports cancellation instead. With a null callback, both paths just close the
 * dialog.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.add_controller.ControllersAddingType;
import com.mivolin.core_1msmartphone.control.add_controller.ISelectControllersAddingTypeCallback;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.TextViewCustomFont;

import java.util.ArrayList;

public class DialogSelectControllersAddingType extends Dialog  {

    private static final String TAG = "1m_cDialogSelectExportType";
    private static final String TAG_LOG = "cDialogSelectExportType ";

    private Activity                            mActivity;
    private ISelectControllersAddingTypeCallback mCallback;

    private int mTextColorMainLight;
    /**
     * Holds a value used as SP, not pixels, once initObjects has converted it.
     */
    private int mTextSizeNormal;
    private int mPaddingS;
    private int mMarginL;

    private ViewGroup mContainer;

    /**
     * The order of steps matters here. mActivity must be set before initObjects reads resources
     * through it, and initObjects must run before initViews because each button is styled from
     * those fields.
     */
    DialogSelectControllersAddingType(Activity activity, ArrayList<ControllersAddingType> controllersAddingTypes, MainUiControllersListener ui, ISelectControllersAddingTypeCallback callback) {
        super(activity);

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_controllers_adding_type);

        mActivity = activity;
        mCallback = callback;

        initObjects();
        initViews(controllersAddingTypes, ui);

        setCancelable(true);
        // A plain dismiss() does not fire this listener, so a button selection never also reports
        // a cancellation.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mCallback != null)
                    mCallback.onCancelDialogSelectExportType();
            }
        });

        // Sizing runs after setContentView. It makes the window fill the screen width and wrap its
        // height.
        initWindowSize();
    }

    private void initWindowSize(){
        Window window = getWindow();
        if(window == null)
            return;

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initObjects(){
        mTextColorMainLight = ContextCompat.getColor(mActivity, R.color.text_main_light);
        mTextSizeNormal = (int)ResourceUtils.getDimensionInPx(mActivity, R.dimen.text_size_big);
        // The resource size is in pixels. Dividing by the density, with the result truncated to an
        // int, gives the value later passed as SP. Example: 48 px at density 3.0 gives 16.
        mTextSizeNormal = (int)(mTextSizeNormal / mActivity.getResources().getDisplayMetrics().density);
        mPaddingS = (int)ResourceUtils.getDimensionInPx(mActivity, R.dimen.padding_l);
        mMarginL = (int)ResourceUtils.getDimensionInPx(mActivity, R.dimen.layout_margin_xl);
    }

    private void initViews(ArrayList<ControllersAddingType> controllersAddingTypes, MainUiControllersListener ui){
        initButtonsContainer();
        initButtonsTypes(controllersAddingTypes, ui);
    }

    private void initButtonsContainer(){
        mContainer = (ViewGroup) findViewById(R.id.dialog_select_controllers_adding_type_container);
    }

    private void initButtonsTypes(ArrayList<ControllersAddingType> controllersAddingTypes, MainUiControllersListener ui){
        // An empty list leaves the container with no buttons. Buttons appear on screen in the
        // list's order.
        for(ControllersAddingType type : controllersAddingTypes){
            addButtonType(type, ui);
        }
    }

    private void addButtonType(ControllersAddingType type, MainUiControllersListener ui){
        View buttonView = createButtonView(type, ui);
        mContainer.addView(buttonView);
    }

    private View createButtonView(final ControllersAddingType type, final MainUiControllersListener ui){
        TextView button = new TextViewCustomFont(mActivity);
        button.setText(type.getTitle());
        decorButtonView(button);

        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                onSelectExportType(type, ui);
            }
        });

        return button;
    }

    private void decorButtonView(TextView button){
        // Passing the density-divided value as SP scales it back up. For example, 16 at density
        // 3.0 is drawn at about 48 px, before the user's font scale is applied.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeNormal);
        button.setTextColor(mTextColorMainLight);
        button.setGravity(Gravity.CENTER);
        button.setPadding(mPaddingS, mPaddingS, mPaddingS, mPaddingS);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, which spaces each button from the next one below it.
        params.setMargins(0, 0, 0, mMarginL);
        button.setLayoutParams(params);

        Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.button_clickable);
        ViewHelper.setBackground(button, background);
    }

    private void onSelectExportType(ControllersAddingType type, MainUiControllersListener ui){
        // Dismissal comes before the callback, so the dialog is already closing when the callback
        // reacts, and the cancel listener is not triggered.
        dismiss();
        if(mCallback != null)
            mCallback.onSelectControllerAddingType(type, ui);
    }

}
