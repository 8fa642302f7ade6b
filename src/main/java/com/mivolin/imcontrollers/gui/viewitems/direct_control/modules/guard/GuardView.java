/*
 * A compound layout for the guard group, holding a round progress button that toggles guarding and
 * a grid RecyclerView of zones fed by GuardZonesListAdapter. Three flags (enabled, guard on, alarm
 * on) are kept in fields. Each setter pushes them into the button through updateButGuard, and the
 * enabled flag also goes to the adapter. Pressing the button starts an indeterminate progress and
 * releasing it returns to idle; when the button reports the end of its animation, the listener's
 * onChangeGuardState is called. Zone clicks and moves from the adapter are forwarded to the
 * owner's listener, and moves also pass along the zone list, which is guarded by synchronizing on
 * the list itself.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.guard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.components.progressbutton.CircularProgressButton;
import com.mivolin.imcontrollers.gui.components.progressbutton.OnAnimationEndListener;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Вид для группы "Сторож"
 */

public class GuardView extends LinearLayout implements
        GuardZonesListAdapter.GuardZoneItemViewListener, OnAnimationEndListener {

    private final static String TAG_LOG = "cGuardView ";
    private final static String TAG = "1m_cGuardView";

    /**
     * Callbacks to the owner. Each one is called only when a listener has been set.
     */
    public interface GuardControlViewListener {
        void onClickGuardZone(GuardZone zone, ControllerIdentifier controllerIdentifier);
        void onMoveGuardZone(Collection<GuardZone> zones, int fromPosition, int toPosition);
        void onChangeGuardState();
    }

    private Context mContext;

    /* объект для навесывания видов из ресурсов xml на родительский вид */
    private LayoutInflater mLayoutInflater;

    private Drawable mDrGuardOn;
    private Drawable mDrGuardOff;

    private int mColorAccentDark;
    private int mColorPrimaryDark;

    private boolean mEnable;
    private boolean mGuardOn;
    private boolean mAlarmOn;

    /**
     * A single final list that is cleared and refilled in place, never replaced, and handed to the
     * adapter once in initAdapterGuardZones. Every access locks on the list.
     */
    private final ArrayList<GuardZone> GUARD_ZONES =  new ArrayList<GuardZone>();
    private static final int GRID_COLUMNS_MAX = 4; //количество колонок в Grid

    private GuardControlViewListener mListener;

    /***** Views *****/
    private ViewGroup mMainView;

    private CircularProgressButton mButGuard;

    private RecyclerView mContainerGuardZones;
    private GuardZonesListAdapter mZonesAdapter;

    public GuardView(Context context) {
        super(context);
        init(context);
    }

    public GuardView (Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public GuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The zones and the listener are stored before init, so the grid's column count is based on
     * them. The updateViewGuardZones call inside setGuardZones runs here while mZonesAdapter is
     * still null, which is why the enable and disable helpers check for null.
     */
    public GuardView(Context context, Collection<GuardZone> zones, GuardControlViewListener listener) {
        super(context);

        setGuardZones(zones);
        setListener(listener);

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Objects are created before views: initViews needs the inflater, and the views it sets up
        // use the drawables, colours and adapter.
        initObjects();
        initViews();
    }

    private void initObjects() {
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initColors();
        initDrawables();
        initAdapterGuardZones();
    }

    private void initAdapterGuardZones(){
        mZonesAdapter = new GuardZonesListAdapter(GUARD_ZONES, this);
    }

    private void initColors(){
        mColorAccentDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        mColorPrimaryDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);
    }

    private void initDrawables() {
        mDrGuardOn = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.shield_home_white, null);
        mDrGuardOff = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.shield_off_white, null);
    }

    private void initViews() {
        // With attachToRoot set to true, inflate returns the root passed in, so mMainView is this
        // GuardView and the layout's children are added to it.
        mMainView = (ViewGroup) mLayoutInflater.inflate(R.layout.control_view_guard, this, true);

        initButGuard();
        initContainerGuardZones();
        // The adapter and the layout manager are set only once, here. A later setGuardZones call
        // does not recompute the column count.
        addViewsGuardZones();
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
    }

    private void initButGuard() {
        mButGuard = (CircularProgressButton)mMainView.findViewById(R.id.control_guard);
        mButGuard.setListener(this);
        mButGuard.setIndeterminateProgressMode(true);
        mButGuard.setStrokeColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorTransparent));

        // Returning true consumes every touch event, so the button's ordinary click handling never
        // runs. The guard change is reported from onAnimationEnd instead.
        mButGuard.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mButGuard.showProgress();

                        break;
                    case MotionEvent.ACTION_UP:
                        mButGuard.showIdle();

                        break;
                }
                return true;
            }
        });

        // This runs after findViewById because updateButGuard dereferences mButGuard.
        updateButGuard();
    }

    private void initContainerGuardZones() {
        mContainerGuardZones = (RecyclerView)mMainView.findViewById(R.id.control_guard_zones_container);

        // The adapter already exists at this point, so the current mEnable (false unless it was
        // set earlier) is applied to the zones.
        updateViewGuardZones();
    }

    private void addViewsGuardZones() {
        mContainerGuardZones.setVisibility(VISIBLE);

        mContainerGuardZones.setHasFixedSize(false);

        mContainerGuardZones.setAdapter(mZonesAdapter);
        mContainerGuardZones.setLayoutManager(createRvLayoutManager_Grid());
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        int columnsCount = 1;

        // Worked cases: 6 zones give 4 columns, 3 zones give 3 columns, and 0 zones give 0, which
        // the next step raises to 1.
        synchronized (GUARD_ZONES) {
            if (GUARD_ZONES.size() > GRID_COLUMNS_MAX) {
                columnsCount = GRID_COLUMNS_MAX;
            } else {
                columnsCount = GUARD_ZONES.size();
            }
        }

        // GridLayoutManager требует хотя бы одну колонку
        columnsCount = Math.max(1, columnsCount);

        GridLayoutManager layoutManager = new GridLayoutManager(AppCore.getContext(), columnsCount);
        // Every item takes one span, so the zones fill the grid row by row with one cell each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        return layoutManager;
    }

    /**
     * The enabled flag affects both the guard button and the zone adapter, while the guard and
     * alarm setters touch only the button.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
        updateButGuard();
        updateViewGuardZones();
    }

    public void setGuardOn() {
        mGuardOn = true;
        updateButGuard();
    }

    public void setGuardOff() {
        mGuardOn = false;
        updateButGuard();
    }

    public void setAlarmOn() {
        mAlarmOn = true;
        updateButGuard();
    }

    public void setAlarmOff() {
        mAlarmOn = false;
        updateButGuard();
    }

    public void setGuardZones(Collection<GuardZone> zones) {
        synchronized (GUARD_ZONES) {
            GUARD_ZONES.clear();
            GUARD_ZONES.addAll(zones);
        }

        updateViewGuardZones();
    }

    /**
     * The icon follows the guard flag, the progress and background colours follow the alarm flag,
     * and the enabled flag only gates the button.
     */
    private void updateButGuard() {
        mButGuard.setEnabled(mEnable);

        mButGuard.setIcon(getDrawableByGuardState());
        mButGuard.setColorProgress(getBgColorProgressByAlarmState());
        mButGuard.setColorList(getBgColorListByAlarmState());
    }

    private Drawable getDrawableByGuardState() {
        return mGuardOn ? mDrGuardOn : mDrGuardOff;
    }

    private ColorStateList getBgColorListByAlarmState() {
        return mAlarmOn
                ? ContextCompat.getColorStateList(getContext(), R.color.pb_complete_state_selector_accent)
                : ContextCompat.getColorStateList(getContext(), R.color.pb_complete_state_selector);
    }

    private int getBgColorProgressByAlarmState() {
        return mAlarmOn ? mColorAccentDark : mColorPrimaryDark;
    }

    private void updateViewGuardZones() {
        if (mEnable) {
            enableGuardZones();
        } else {
            disableGuardZones();
        }
    }

    /**
     * The null check covers the four-argument constructor, where setGuardZones runs before init
     * has created the adapter.
     */
    private void enableGuardZones() {
        if (mZonesAdapter != null) mZonesAdapter.setEnableState(true);
    }

    private void disableGuardZones() {
        if (mZonesAdapter != null) mZonesAdapter.setEnableState(false);
    }

    @Override
    public void onClickGuardZoneControl(GuardZone guardZone, ControllerIdentifier parentIdentifier) {
        if (mListener != null) {
            mListener.onClickGuardZone(guardZone, parentIdentifier);
        }
    }

    /**
     * The listener is called while the list's lock is held, and it receives the list itself rather
     * than a copy.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (mListener != null) {
            synchronized (GUARD_ZONES) {
                mListener.onMoveGuardZone(GUARD_ZONES, fromPosition, toPosition);
            }
        }
    }

    public void setListener(GuardControlViewListener listener) {
        mListener = listener;
    }

    /**
     * This forces the adapter into the enabled state before applying the values, whatever mEnable
     * holds, and it does not change mEnable.
     */
    public void setChannelsState(LinkedHashMap<Integer, Integer> statesMap) {
        mZonesAdapter.setEnableState(true);
        mZonesAdapter.setChannelsState(statesMap);
    }

    @Override
    public void onAnimationEnd() {
        // The interface method has the same signature as View's protected onAnimationEnd hook, so
        // this override also calls the View implementation first.
        super.onAnimationEnd();

        if (mListener != null) mListener.onChangeGuardState();
    }
}
