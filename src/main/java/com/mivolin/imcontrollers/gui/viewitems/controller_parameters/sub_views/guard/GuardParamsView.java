/*
 * Builds a collapsible panel that lists guard zone parameter views for one controller. The
 * constructor takes the controller's guard helper and a copy of its zone list, inflates the layout
 * and sets the title arrow. The per-zone views are created only on the first expansion. The number
 * of views is limited by the helper's maximum zone count and by the list size. The panel also acts
 * as the listener for each zone view: it forwards sensor-selection dialog requests to the outer
 * listener and passes channel renames to every zone view it has built.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class GuardParamsView extends LinearLayout implements GuardZoneParamsView.GuardZoneParamsViewListener {

    private static final String TAG_LOG = "cGuardParamsView ";
    private static final String TAG = "1m_cGuardParamsView";

    public GuardParamsView(Context context) {
        super(context);
    }
    public GuardParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LayoutInflater mLayoutInflater;
    private GuardZoneParamsView.GuardZoneParamsViewListener mGuardZoneParamsViewListener;

    private ViewGroup mMainView;

    private ViewGroup mParamsContainer;
    private TextView mTvContainerTitle;
    private ArrayList<GuardZoneParamsView> mZonesParamsViews = new ArrayList<>();

    private Drawable mArrowDown;
    private Drawable mArrowUp;

    private GuardHelper mGuardHelper;

    private ArrayList<GuardZone> mGuardZones;

    private boolean mChannelsParamsViewsInitialized;

    /**
     * The fields must be set first, and initObjects must run before initViews, because
     * initContainer puts mArrowDown on the title. The guard helper may be null;
     * initZonesParamsViews checks for that.
     */
    public GuardParamsView(Context context, LayoutInflater layoutInflater, Controller controller, GuardZoneParamsView.GuardZoneParamsViewListener guardZoneParamsViewListener) {

        super(context);
        mLayoutInflater = layoutInflater;
        mGuardHelper = controller.getHelper().getGuardHelper();
        // new ArrayList copies the elements, so later changes to the manager's collection are not
        // seen by this panel.
        mGuardZones = new ArrayList<>(GuardZoneManager.getInstance().getGuardZonesOfController(controller.getIdentifier()));
        mGuardZoneParamsViewListener = guardZoneParamsViewListener;

        initObjects();
        initViews();
    }

    private void initObjects() {
        initArrowsDrawables();
    }

    private void initArrowsDrawables() {
        mArrowDown =
                VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        mArrowUp =
                VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);

        // Width and height come from the same dimension, so the icon is square. Bounds are
        // required because setCompoundDrawables draws with the drawable's existing bounds, unlike
        // the WithIntrinsicBounds variant.
        int dw = (int) AppCore.getContext().getResources().getDimension(R.dimen.ico_size_normal);
        int dh = (int) AppCore.getContext().getResources().getDimension(R.dimen.ico_size_normal);

        mArrowDown.setBounds(0,0,dw,dh);
        mArrowUp.setBounds(0,0,dw,dh);
    }

    private void initViews() {
        // With attachToRoot true, inflate returns the root, so mMainView is this view itself.
        mMainView = (ViewGroup) mLayoutInflater.inflate(R.layout.params_guard,this, true);

        initContainer();

        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
    }

    private void initContainer() {
        mParamsContainer = (ViewGroup) findViewById(R.id.ll_guard_params_container);
        mTvContainerTitle = (TextView) findViewById(R.id.tv_guard_params_container);
        mTvContainerTitle.setCompoundDrawables(null, null, mArrowDown, null);
        mTvContainerTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle reads the container's current visibility rather than a separate flag,
                // so the arrow and the visibility stay paired.
                if (mParamsContainer.getVisibility() == VISIBLE) {
                    mTvContainerTitle.setCompoundDrawables(null, null, mArrowDown, null);
                    mParamsContainer.setVisibility(GONE);
                }
                else {
                    mTvContainerTitle.setCompoundDrawables(null, null, mArrowUp, null);
                    mParamsContainer.setVisibility(VISIBLE);

                    // The zone views are built once, on the first expansion; the flag stops
                    // re-expansion from adding duplicates to the container.
                    if (!mChannelsParamsViewsInitialized)
                        initZonesParamsViews();
                }
            }
        });
    }

    private void initZonesParamsViews() {

        // With no helper, the method returns before setting the flag, so each expansion tries
        // again and the container stays empty.
        if (mGuardHelper == null)
            return;

        // Both bounds apply. With a maximum of 4 and 6 zones, 4 views are built; with a maximum of
        // 4 and 2 zones, 2 are built. A null entry still uses up an index, so fewer views can
        // appear.
        for (int i = 0; i < mGuardHelper.getMaxCountZones() && mGuardZones.size() > i; i++) {
            GuardZone zone = mGuardZones.get(i);
            if (zone != null) {
                GuardZoneParamsView zoneParamsView = createChannelParamsView(zone);
                mZonesParamsViews.add(zoneParamsView);
                mParamsContainer.addView(zoneParamsView);
            }
        }
        // Fonts are applied again because the zone views just added did not exist when initViews
        // replaced fonts.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
        mChannelsParamsViewsInitialized = true;
    }

    private GuardZoneParamsView createChannelParamsView(GuardZone zone) {
        return new GuardZoneParamsView(
                AppCore.getContext(),
                mLayoutInflater,
                zone,
                mGuardHelper,
                this
        );
    }

    @Override
    public void showDialogSelectSensorForAddToGuardZone(ControllerIdentifier controllerIdentifier, LinkedHashSet<Integer> usedChannelsNumbers, int channelNumber, GuardZoneParamsView guardZoneParamsView) {

        // If there is no outer listener, the request is dropped silently.
        if (mGuardZoneParamsViewListener != null)
            mGuardZoneParamsViewListener.showDialogSelectSensorForAddToGuardZone(controllerIdentifier, usedChannelsNumbers, channelNumber, guardZoneParamsView);
    }

    /**
     * Before the first expansion mZonesParamsViews is empty, so renames are ignored.
     */
    public void onChangeChannelName(int channelNumber, String newName) {
        for (GuardZoneParamsView guardZoneParamsView : mZonesParamsViews) {
            guardZoneParamsView.onChangeChannelName(channelNumber, newName);
        }
    }
}
