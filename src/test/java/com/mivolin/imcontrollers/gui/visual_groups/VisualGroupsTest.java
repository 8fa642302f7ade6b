/*
 * Drives the app under Robolectric through the statically imported AsUser helpers. After each tap,
 * waitFor or waitForFragment holds the test until the expected fragment or row count is present,
 * and only then are that screen's views read. setUpGroup takes one group from its list row through
 * the settings screen and the add-controllers dialog and back to the list. The test then keeps
 * using the list fragment that setUpGroup returns, not the one it passed in.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Visual groups from the drawer: two made on the list screen, each given a name and controllers in
 * its settings, then each group's screen (from the list and from the toolbar spinner) shows just
 * its controllers.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualGroupsTest {

    @Test
    public void twoGroupsWithTheirControllersShownThroughTheToolbarSpinner() {
        MainActivity activity = startApp();
        // Later assertions rely on this order: places 0 and 1 of the add dialog must be Kitchen
        // and Hall, and place 2 must be Garage.
        systemWithControllers(activity, "Kitchen", "Hall", "Garage");

        tapDrawerItem(activity, R.id.nav_visual_groups);
        VisualGroupsListFragment list = waitForFragment(activity, VisualGroupsListFragment.class);
        // Two taps on the add button give two groups, rows 0 and 1, which setUpGroup configures
        // below.
        tap(list.getView(), R.id.fab_view_groups_list);
        tap(list.getView(), R.id.fab_view_groups_list);
        RecyclerView rows = list.getView().findViewById(R.id.rv_view_groups_list_container);
        waitFor("two groups listed", () -> rows.getChildCount() == 2);

        list = setUpGroup(activity, list, 0, "Downstairs", 0, 1);
        list = setUpGroup(activity, list, 1, "Upstairs", 2);
        // Each row: the group's name, then its controllers.
        assertEquals(List.of("Downstairs", "Kitchen, Hall", "Upstairs", "Garage"), texts(list.getView()));

        // A group's row opens its controllers.
        RecyclerView groups = list.getView().findViewById(R.id.rv_view_groups_list_container);
        tap(groups.getChildAt(0));
        waitFor("Downstairs shown", () -> shownControllers(activity).contains("Kitchen"));
        // texts gives each controller's name followed by its MAC, so two controllers yield four
        // strings.
        assertEquals(List.of("Kitchen", "5CCF7F000001", "Hall", "5CCF7F000002"), shownControllers(activity));

        Spinner spinner = activity.findViewById(R.id.sp_toolbar);
        assertTrue(spinner.isShown());
        // Checking position 2 first makes a changed spinner order fail here, instead of timing out
        // in the wait below.
        assertEquals("Upstairs", spinner.getItemAtPosition(2));
        spinner.setSelection(2);
        waitFor("Upstairs shown", () -> shownControllers(activity).contains("Garage"));
        assertEquals(List.of("Garage", "5CCF7F000003"), shownControllers(activity));
    }

    /** Row's settings: a name, the controllers at the given places of the add dialog, Apply; back on the list. */
    private static VisualGroupsListFragment setUpGroup(MainActivity activity, VisualGroupsListFragment list, int row, String name, int... controllers) {
        RecyclerView rows = list.getView().findViewById(R.id.rv_view_groups_list_container);
        tap(rows.getChildAt(row), R.id.iv_visual_group_list_item_settings);
        VisualGroupParametersFragment settings = waitForFragment(activity, VisualGroupParametersFragment.class);
        type(settings.getView(), R.id.et_visual_group_params_name, name);
        tap(settings.getView(), R.id.fab_view_visual_group_params);
        // The dialog opened by the button above is found through the fragment manager under this
        // tag, and its root view holds the controller choices.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogFragment_ConfirmOverwriteSystems").getView();
        ViewGroup choices = dialog.findViewById(R.id.ll_add_controllers_container);
        for (int place : controllers) {
            tap(choices.getChildAt(place), R.id.ll_controller_for_adding_container);
        }
        tap(dialog, R.id.but_positive_add_controllers_dialog);
        tap(settings.getView(), R.id.but_visual_group_params_apply);
        VisualGroupsListFragment back = waitForFragment(activity, VisualGroupsListFragment.class);
        RecyclerView backRows = back.getView().findViewById(R.id.rv_view_groups_list_container);
        // Waiting for both rows again makes sure the rebuilt list is filled before the caller
        // reads its rows or texts.
        waitFor("groups listed again", () -> backRows.getChildCount() == 2);
        return back;
    }

    /** What the controllers screen shows: each controller's name and MAC. */
    private static List<String> shownControllers(MainActivity activity) {
        // Any other fragment yields an empty list, so the waitFor checks above stay false until
        // the controllers screen is up.
        return shownFragment(activity) instanceof ControllersListFragment ? texts(shownFragment(activity).getView()) : List.of();
    }
}
