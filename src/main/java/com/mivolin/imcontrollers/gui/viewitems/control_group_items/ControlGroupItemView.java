/*
 * Row view for one control group in a list. It inflates the item layout and fills in the group's
 * name, a summary of its entity titles from ControlGroupManager, and the group type's icon. Clicks
 * are forwarded to a ControlGroupItemViewListener, identified by the group. onItemStateChanged
 * swaps the icon for a checkmark to show selection.
 */
package com.mivolin.imcontrollers.gui.viewitems.control_group_items;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;

public class ControlGroupItemView extends RelativeLayout {

    private static final String TAG = "1m_" + "ControlGroupItemView";
    private static final String TAG_LOG = "ControlGroupItemView ";
    private ControlGroup_v2 group;
    private LayoutInflater inflater;
    private View mainView;
    private ViewGroup parentViewGroup;
    private ControlGroupItemViewListener listener;

    private ImageView ivIco;
    private ImageView ivCheckmark;


    public ControlGroupItemView(Context context, LayoutInflater inflater,
                                ViewGroup parentViewGroup, ControlGroup_v2 group,
                                ControlGroupItemViewListener listener, boolean withActivatedState) {
        super(context);
        this.group = group;
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
        this.listener = listener;
        initViews(withActivatedState);
    }


    private void initViews(boolean withActivatedState) {

        // The item is inflated with the parent only for layout params (attachToRoot false), then
        // added to this RelativeLayout. Every lookup below reads mainView, so this step must come
        // first.
        addView(mainView = inflater.inflate(R.layout.item_control_group_list, parentViewGroup, false));

        initTvGroupName(group.getName());
        initTvSummary();
        initItemImage(withActivatedState);

        initControllerItemMainLayout();
        initButSettings();
        decorControllerItemView();

    }

    private void initTvGroupName(String groupName) {
        ((TextView) mainView.findViewById(R.id.tv_title_control_group_list_item)).setText(groupName);
    }

    private void initTvSummary() {

        String summary = ControlGroupManager.getInstance().getEntitiesTitles(group.getKey());
        ((TextView) mainView.findViewById(R.id.tv_summary_control_group_list_item)).setText(summary);
    }

    private void initItemImage(boolean withActivatedState) {

        ivIco = (ImageView) mainView.findViewById(R.id.iv_ico_control_group_list_item);
        ivCheckmark = (ImageView) mainView.findViewById(R.id.iv_checkmark_control_group_list_item);
        ivIco.setImageDrawable(group.getType().getImage());

        // This call must follow the lookup of both image views, because the state methods change
        // their visibility.
        onItemStateChanged(withActivatedState);

    }

    private void initControllerItemMainLayout() {

        LinearLayout mainLayout = (LinearLayout) mainView.findViewById(R.id.ll_mainLayout_control_group_list);

        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener may be null, in which case taps are ignored.
                if (listener != null) {
                    listener.onMainLayoutClick(group.getKey());
                }
            }
        });

        mainLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (listener != null) {
                    listener.onMainLayoutLongClick(group.getKey());
                }

                // Returning true consumes the long press, so no regular click fires after it.
                return true;
            }
        });
    }

    private void decorControllerItemView() {

        float marginDim = AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);

        // getDimension already returns pixels. applyDimension treats that value as dp and
        // multiplies it by density, and the division undoes this, truncating twice. For example,
        // at density 2 a 16px dimension becomes 32 and then 16 again.
        int marginBot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDim, AppCore.getContext().getResources().getDisplayMetrics());
        marginBot = (int) (marginBot / AppCore.getContext().getResources().getDisplayMetrics().density);

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only a top margin is set, which spaces the rows vertically.
        llp.setMargins(0, marginBot, 0, 0);

        mainView.setLayoutParams(llp);

    }

    private void initButSettings() {

        mainView.findViewById(R.id.iv_control_group_item_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                // Unlike the row clicks, this uses the listener without a null check, so a
                // listener must be supplied whenever the settings icon can be tapped.
                listener.onSettingsClick(group);
            }
        });
    }


    /**
     * true shows the checkmark in place of the icon, and false shows the icon. Both states set
     * mainView activated, so only the image visibility differs.
     */
    public void onItemStateChanged(boolean checked) {

        if (checked)
            setCheckedState();
        else
            setUncheckedState();

    }

    private void setUncheckedState() {

        mainView.setActivated(true);
        ivIco.setVisibility(View.VISIBLE);
        ivCheckmark.setVisibility(View.GONE);
    }


    private void setCheckedState() {

        mainView.setActivated(true);
        ivIco.setVisibility(View.GONE);
        ivCheckmark.setVisibility(View.VISIBLE);
    }

    public String getGroupKey() {
        return group.getKey();
    }
}
