/*
 * Shows one controller's time as a text line plus an icon for the source of that time. setTime
 * formats the UTC time for display and appends the controller's UTC offset when one is defined. It
 * then picks the icon: an error icon for an invalid date, none when the controller is unknown, and
 * otherwise an RTC or cloud icon depending on the controller's parameters. The view intercepts all
 * touches.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.utc_offset.ControllerUtcOffsetManager;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.imcontrollers.R;

class ControllersListTimeView extends LinearLayout {

    private static final String TAG_LOG = "cControllersListTimeView ";
    @SuppressWarnings("unused")
    private static final String TAG = "1m_cControllersListTimeView";

    private TextView mTvTime;
    private ImageView mIvTimeSource;


    /**
     * The layout is inflated and added first because initViews looks up its text and image views
     * by id among the inflated children; reversing the order would leave both fields null.
     */
    public ControllersListTimeView(Context context, AttributeSet attrs){
        super(context, attrs);
        addView(inflate(context, R.layout.item_controllers_list_time, null));

        initViews();
    }


    private void initViews(){
        initViewTime();
        initIvTimeSource();
    }

    private void initViewTime(){
        mTvTime = (TextView) findViewById(R.id.tv_controllers_list_item_time);
    }

    private void initIvTimeSource(){
        mIvTimeSource = (ImageView) findViewById(R.id.iv_controllers_list_item_time_source);
    }

    public void setTime(long time, ControllerIdentifier controllerIdentifier){
        setTimeValue(time, controllerIdentifier);
        setIconTimeSource(time, controllerIdentifier);
    }

    /**
     * Example: if the formatted time is "12:30" and the controller's display offset is "+3", the
     * text becomes "12:30 (+3)". With no defined offset, only "12:30" is shown.
     */
    private void setTimeValue(long timeUtc, ControllerIdentifier controllerIdentifier){
        //Time for Ui.
        String timeStr = ImTimeHelper.mapTimeForUi(AppCore.getContext(), timeUtc);

        //Timezone of controller if defined.
        if (ControllerUtcOffsetManager.getInstance().isUtcOffsetDefined(controllerIdentifier)){
            String timeZoneValue;

            timeZoneValue =
                        " " + "(" +
                        ControllerUtcOffsetManager.getInstance()
                            .getUtcOffsetForDisplay(controllerIdentifier)
                        + ")";
            timeStr = timeStr + timeZoneValue;
        }

        mTvTime.setText(timeStr);
    }


    /**
     * A null icon hides the image with GONE, so it takes no space; any other icon makes it visible
     * again, which matters because this view can be updated repeatedly.
     */
    private void setIconTimeSource(long time, ControllerIdentifier controllerIdentifier) {
        Drawable drawable = getIconTimeSource(time, controllerIdentifier);
        if (drawable == null){
            mIvTimeSource.setVisibility(GONE);
            return;
        }

        mIvTimeSource.setVisibility(VISIBLE);

        mIvTimeSource.setImageDrawable(drawable);
    }


    /**
     * Checks run in order. The date check comes first, so an invalid time gets the close icon even
     * when the controller cannot be found; only a valid time with an unknown controller yields
     * null. The RTC flag is read from the controller's parameters, and a false flag selects the
     * cloud icon.
     */
    private Drawable getIconTimeSource(long time, ControllerIdentifier controllerIdentifier) {
        if (!ImTimeHelper.isTimeWithCorrectDate(time)){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.close_circle_outline_white, null);
        }

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (null == controller){
            return null;
        }

        boolean timeByRtc = ControllersParametersHelper.isTimeByRtc(controller.getParameters());

        if (timeByRtc){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rtc_outline_white, null);
        } else {
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.cloud_outline_white, null);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //Prohibiting all touch events to go down to time item.
        return true;
    }


}
