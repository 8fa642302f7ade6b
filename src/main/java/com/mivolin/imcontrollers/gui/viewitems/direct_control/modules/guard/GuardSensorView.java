/*
 * A square image view that shows the state of one sensor channel by choosing one of three vector
 * drawables. The constructor that takes a channel number and a state sizes the view, loads the
 * drawables and then applies the state. setState later replaces the stored state and swaps the
 * image. The one-argument constructor does none of these steps, so it leaves the size, the
 * drawables and the image unset.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.guard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.imcontrollers.R;

/**
 * Вид для состояния одного сенсора (датчика) группы "Сторож"
 */

public class GuardSensorView extends AppCompatImageView {

    /**
     * Side length in density-independent pixels. setOwnDimensions multiplies it by the display
     * density, so at density 2.0 the view becomes a 30 by 30 pixel square.
     */
    private static int DIMEN_BASIC = 15; //размер вида в дп

    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    private int mChannelNumber;
    private int mState;

    /**
     * Only 1 and 2 get their own image in getDrawableByState. The value 0, the value -1 and any
     * other value all show the disabled image.
     */
    static final int STATE_UNDEFINED = -1;
    static final int STATE_DISABLE = 0;
    static final int STATE_INACTIVE = 2;
    static final int STATE_ACTIVE = 1;

    public GuardSensorView(Context context) {
        super(context);
    }

    public GuardSensorView(Context context, int channelNumber, int state) {
        super(context);

        mChannelNumber = channelNumber;
        mState = state;

        // The drawables are loaded before updateByState runs because that method reads them, and
        // loading them later would leave the first image null.
        setOwnDimensions();
        initObjects();

        updateByState();
    }

    private void setOwnDimensions() {
        float scale = AppCore.getContext().getResources().getDisplayMetrics().density;

        // The cast truncates the result, so at density 1.5 the side is 15 * 1.5 = 22.5, which
        // becomes 22 pixels.
        int dimen = (int) (DIMEN_BASIC * scale);

        setLayoutParams(new ViewGroup.LayoutParams(dimen, dimen));
    }

    private void initObjects() {
        initDrawables();
    }

    private void initDrawables() {
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    public int getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * The image is redrawn at once, so the view always matches the last state it was given.
     */
    public void setState(int state) {
        mState = state;

        updateByState();
    }

    private void updateByState() {
        setImageDrawable(getDrawableByState());
    }

    private Drawable getDrawableByState() {
        Drawable drawable;
        switch (mState) {
            case STATE_INACTIVE:
                drawable = mDrInactive;
                break;

            case STATE_ACTIVE:
                drawable = mDrActive;
                break;

            default:
                drawable = mDrDisable;
                break;
        }
        return drawable;
    }
}
