package com.mivolin.imcontrollers.gui.fragments;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * A control group made from the toolbar's group control (the list of groups, its + button), given
 * a name and two channels in its settings, then renamed from its row's settings; the database and
 * the list show each step. The type, fixed once a channel is ticked, and the row's group icon read
 * on what they stand on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlGroupsTest {

    @Test
    public void groupOfChannelsCreatedAndRenamed() {
        MainActivity activity = startApp();
        systemWithControllers(activity, "Kitchen", "Hall");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor("group control in the toolbar", () -> toolbar.getMenu().findItem(R.id.action_group_control) != null
                && toolbar.getMenu().findItem(R.id.action_group_control).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_group_control, 0));

        ControlGroupsListFragment list = waitForFragment(activity, ControlGroupsListFragment.class);
        tap(list.getView(), R.id.fab_groups_list);
        ControlGroupParametersFragment settings = waitForFragment(activity, ControlGroupParametersFragment.class);
        // Each controller's two relay channels, in order.
        ViewGroup channels = settings.getView().findViewById(R.id.ll_control_group_params_items_container);
        assertEquals(4, channels.getChildCount());
        type(settings.getView(), R.id.et_control_group_name, "Lights");
        // A channel is ticked by a touch on its row's title or by its box.
        tap(channels.getChildAt(0), R.id.ll_mainLayout_control_group_param_item);
        tap(channels.getChildAt(2), R.id.chb_control_group_param_item);
        // With a channel ticked the type is fixed: its spinner is disabled, its text still readable.
        Spinner groupType = settings.getView().findViewById(R.id.sp_control_group_params_type);
        assertFalse(groupType.isEnabled());
        double typeText = drawnContrast(groupType.getSelectedView());
        assertTrue("disabled type's text " + typeText + ":1", typeText >= 3);
        ViewGroup apply = settings.getView().findViewById(R.id.but_control_group_params_apply);
        assertEquals(Arrays.asList(activity.getString(R.string.but_apply)), texts(apply));
        assertTrue("Apply's word readable", drawnContrast(apply.getChildAt(0)) >= 3);
        tap(settings.getView(), R.id.but_control_group_params_apply);

        list = waitForFragment(activity, ControlGroupsListFragment.class);
        assertEquals("Lights", texts(list.getView()).get(0));
        ControlGroup_v2 stored = storedGroup();
        assertEquals("Lights", stored.getName());
        assertEquals(2, stored.getItems().size());
        ControlGroupType type = stored.getType();

        ViewGroup rows = list.getView().findViewById(R.id.ll_groups_list_container);
        tap(rows.getChildAt(0), R.id.iv_control_group_item_settings);
        settings = waitForFragment(activity, ControlGroupParametersFragment.class);
        type(settings.getView(), R.id.et_control_group_name, "Evening lights");
        tap(settings.getView(), R.id.but_control_group_params_apply);

        list = waitForFragment(activity, ControlGroupsListFragment.class);
        assertEquals("Evening lights", texts(list.getView()).get(0));
        stored = storedGroup();
        assertEquals("Evening lights", stored.getName());
        assertEquals(2, stored.getItems().size());
        assertEquals(type, stored.getType());
        rows = list.getView().findViewById(R.id.ll_groups_list_container);
        double icon = drawnContrast(rows.getChildAt(0).findViewById(R.id.iv_ico_control_group_list_item));
        assertTrue("group icon on its row " + icon + ":1", icon >= 3);
    }

    /** The one control group the database holds. */
    private static ControlGroup_v2 storedGroup() {
        List<ControlGroup_v2> groups = ControllersDbManager.getInstance().getAllControlGroupsOfAllSystems();
        assertEquals(1, groups.size());
        return groups.get(0);
    }
}
