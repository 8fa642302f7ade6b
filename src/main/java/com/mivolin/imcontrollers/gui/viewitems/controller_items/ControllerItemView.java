/*
 * Builds one row of a controllers list: a RelativeLayout that wraps an inflated item layout
 * showing the controller's model label, title, type image and a settings icon. The constructor and
 * updateController both run initViews, which inflates the layout, fills it, wires the click
 * handler and sets margins. onItemStateChanged then switches between the type image and a
 * checkmark and sets the enabled and activated flags. The settings icon colour comes from
 * re-reading the controller from ControllersManager and comparing firmware versions. Clicks on the
 * main layout go to the listener with the controller's identifier.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

public class ControllerItemView  extends RelativeLayout {
    private static final String TAG = "1m_" + ControllerItemView.class.getSimpleName();
    /**
     * Prefix for the log lines written when updateControllerSettingsImage fails.
     */
    private static final String TAG_LOG = ControllerItemView.class.getSimpleName() + " ";
    /**
     * The inflated row, replaced on each initViews call; every findViewById lookup in this class
     * goes through it.
     */
    private View mainView;
    private ImageView ivIco;
    /**
     * Shown in turn with ivIco: each state handler makes exactly one of the two visible.
     */
    private ImageView ivCheckmark;

    private LayoutInflater inflater;
    /**
     * Its identifier is used both for click callbacks and for re-reading the controller from
     * ControllersManager when the settings icon is drawn.
     */
    private Controller controller;
    private ViewGroup parentViewGroup;
    /**
     * May be null; the click handler checks before calling it.
     */
    private ControllerItemViewListener listener;

    public ControllerItemView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                              final Controller controller, ControllerItemViewListener listener) {

        super(context);
        this.controller = controller;
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
        this.listener = listener;

        // The first render passes isChecked as false, so only a controller already in
        // EnableChecked state starts with the checkmark.
        initViews(controller.getState());
    }

    private void initViews(NetworkDevice.State itemState) {
        // attachToRoot is false, so parentViewGroup only supplies layout params. The inflated view
        // is added to this RelativeLayout instead, and every call adds another child, so
        // updateController removes the previous one first.
        mainView = inflater.inflate(R.layout.item_controllers_direct_control_controllers_list,
                                    parentViewGroup, false);
        addView(mainView);


        // The title shows the model label; the public setControllerAlias can later replace it with
        // other text.
        setControllerAlias(ControllersLabelsHelper.getLabelOfModelOfController(controller));

        TextView tvSummary = mainView.findViewById(R.id.tv_summary_controllers_direct_control_controllers_list_item);
        tvSummary.setText(ControllersHelper.getNetworkDeviceTitleForShowing(controller));
        mainView.findViewById(R.id.tv_summary_controllers_direct_control_controllers_list_item).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item).setBackgroundColor(
                ContextCompat.getColor(AppCore.getContext(), R.color.colorTransparent));

        // initItemImage must run before anything calls onItemStateChanged, because it assigns the
        // ivIco and ivCheckmark fields that the state handlers use.
        initItemImage(itemState);
        initControllerItemMainLayout();
        initIcoSettings();
        // Runs last, so its layout params replace those that inflate derived from parentViewGroup.
        decorControllerItemView();
    }

    public void setControllerAlias(String alias) {
        TextView tvTitle = mainView.findViewById(R.id.tv_title_controllers_direct_control_controllers_list_item);
        tvTitle.setText(alias);
    }

    private void initItemImage(NetworkDevice.State itemState) {
        ivIco = mainView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item);
        ivCheckmark = mainView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item_checkmark);

        // With a null type, the image view keeps whatever drawable the layout defines.
        if (controller.getType() != null) {
            ivIco.setImageDrawable(controller.getType().getImage());
        }

        onItemStateChanged(itemState, false);
    }

    /***
     * set listeners for MainLayout container
     */
    private void initControllerItemMainLayout() {
        LinearLayout ll = mainView.findViewById(R.id.ll_controllers_direct_control_controllers_list_mainLayout);
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null) {
                    // The anonymous class reads the controller field when the click happens, not
                    // when the handler is set.
                    listener.onMainLayoutClick(controller.getIdentifier());
                }
            }
        });
    }

    private void initIcoSettings() {
        ImageView ivIcoSettings = mainView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item_menu);
        // Hidden while the app is in ControllersAdding state. This is checked only during
        // initViews, so a later app-state change is not shown until updateController runs.
        ivIcoSettings.setVisibility(AppCore.getState() == AppState.ControllersAdding ? View.GONE : View.VISIBLE);
    }

    private void decorControllerItemView() {
        // getDimension returns pixels as a float; the cast truncates, so 16.5 becomes 16.
        int pixelMargin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins on the left, right and bottom but not the top, so stacked rows are separated
        // only by each row's bottom margin.
        llp.setMargins(pixelMargin, 0, pixelMargin, pixelMargin);
        mainView.setLayoutParams(llp);
    }

    /**
     * EnableChecked always shows the checkmark; the other two states show it only when isChecked
     * is true. For example, Disable with isChecked true disables this view, clears activated on
     * mainView and shows the checkmark. A null itemState makes the enum switch throw
     * NullPointerException.
     */
    public void onItemStateChanged(NetworkDevice.State itemState, boolean isChecked) {
        switch (itemState) {
            case EnableChecked:
                setEnabled(true);
                setEnableCheckedState();
                break;
            case EnableUnchecked:
                setEnabled(true);
                if (isChecked) {
                    setEnableCheckedState();
                } else {
                    setEnableUncheckedState();
                }
                break;
            case Disable:
                setEnabled(false);
                if (isChecked) {
                    setDisableStateCheckedState();
                } else {
                    setDisableStateUncheckedState();
                }
                break;
        }

        // The settings icon is refreshed after every state change, not only on creation.
        updateControllerSettingsImage();
    }

    private void setEnableUncheckedState() {
        mainView.setActivated(true);
        ivIco.setVisibility(View.VISIBLE);
        ivCheckmark.setVisibility(View.GONE);
    }

    private void setEnableCheckedState() {
        mainView.setActivated(true);
        ivIco.setVisibility(View.GONE);
        ivCheckmark.setVisibility(View.VISIBLE);
    }

    private void setDisableStateUncheckedState() {
        mainView.setActivated(false);
        ivIco.setVisibility(View.VISIBLE);
        ivCheckmark.setVisibility(View.GONE);
    }

    private void setDisableStateCheckedState() {
        mainView.setActivated(false);
        ivIco.setVisibility(View.GONE);
        ivCheckmark.setVisibility(View.VISIBLE);
    }


    public String getControllerMac() {
        // Returns the controller's MAC after ControllersHelper.formatMac has formatted it.
        return ControllersHelper.formatMac(this.controller.getMAC());
    }

    public ControllerIdentifier getControllerIdentifier() {
        return this.controller.getIdentifier();
    }

    /**
     * Re-runs the whole initialisation against the new controller, including inflating and adding
     * the layout again in place of the previous one.
     */
    public void updateController(Controller controller) {
        this.controller = controller;
        // Without this removal, initViews would add a second row beside the old one.
        removeView(mainView);
        initViews(controller.getState());
    }


    private void updateControllerSettingsImage() {
        try {
            // The manager's current copy is used for the firmware data; if the identifier is no
            // longer known, the icon is left as it is.
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());
            if(controller == null) {
                return;
            }

            String strCurVer = FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion());
            String strAvailVer = FirmwareHelper.getAvailableFirmwareVersion(controller.getType());

            VectorDrawableCompat icoSettings = null;
            // The accent icon appears only when the controller is active and the available
            // firmware is newer than the installed version; every other case gets the white icon.
            if (ControllersManager.getInstance().isControllerActive(this.controller.getIdentifier())
                    && FirmwareHelper.isAvailableVersionNewerThanCurrent(strAvailVer, strCurVer)
                    ) {
                icoSettings = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                           R.drawable.menu_accent,
                                                           null);
            } else {
                icoSettings = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                           R.drawable.menu_white,
                                                           null);
            }

            ImageView iv = mainView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item_menu);
            iv.setImageDrawable(icoSettings);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateControllerSettingsImage() Exception e = " + e);
            e.printStackTrace();
        }
    }
}
