/*
 * Drives the scenarios screen as a user would. One scenario is created and a second added from the
 * list's +. The first is removed through its row's tick box and the confirm dialog, and the
 * remaining one is opened to read the toolbar spinner. Then another is added, one is removed the
 * same way, and the last is taken by select-all and remove. Helpers shared with ScenariosTest open
 * the screen and wait for the shown fragment or a given row count.
 */
package com.mivolin.imcontrollers.gui.scenarios;

import static com.mivolin.imcontrollers.AsUser.*;
import static com.mivolin.imcontrollers.gui.scenarios.ScenariosTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.ScenarioIndividualFragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Scenarios removed from the list: the first of two removed, the toolbar then lists only
 * the other; after a second such removal, select-all and remove take the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone of the usual width: select-all shows on the toolbar
public class ScenarioRemovalTest {

    @Test
    public void removedScenarioLeavesTheToolbarAndTheSelection() {
        MainActivity activity = startApp();
        systemWithControllers(activity);
        String system = ControllersSystemsManager.getInstance().getActiveSystemKey();
        ScenarioActivityView screen = openScenarios(activity);
        View window = screen.getWindow().getDecorView();
        tap(window, R.id.but_create_scenario);
        waitForScreen(screen, ScenarioIndividualFragmentView.class);
        // Back from the new scenario lands on the list, where it is the only row.
        screen.onBackPressed();
        scenariosListed(screen, 1);
        tap(window, R.id.fab_scenarios_list);
        // removeFirst leaves one row, and tapping it opens that scenario, whose toolbar spinner is
        // read next.
        tap(removeFirst(screen, 2).getChildAt(0));
        waitForScreen(screen, ScenarioIndividualFragmentView.class);
        Spinner toolbarScenarios = screen.findViewById(R.id.sp_toolbar);
        List<Object> listed = new ArrayList<>();
        // Copies the spinner's items in adapter order, so the assertion also checks their order.
        for (int i = 0; i < toolbarScenarios.getAdapter().getCount(); i++) {
            listed.add(toolbarScenarios.getAdapter().getItem(i));
        }
        // With one scenario left, the first title in the map is its only title.
        String left = ScenarioManager.getInstance().getAllScenariosTitlesByKeysOfSystem(system).values().iterator().next();
        assertEquals(List.of(left, screen.getString(R.string.add_scenario)), listed);

        screen.onBackPressed();
        scenariosListed(screen, 1);
        tap(window, R.id.fab_scenarios_list);
        // The + made a second row again, so removeFirst goes from 2 rows to 1 and leaves one for
        // select-all.
        removeFirst(screen, 2);
        tap(window, R.id.action_check_all);
        tap(window, R.id.action_remove);
        confirmRemoving();
        // Checked in ScenarioManager rather than the list: it passes once no scenario key remains
        // for the system.
        waitFor("no scenario left", () -> ScenarioManager.getInstance().getAllScenariosKeysOfSystem(system).isEmpty());
    }

    /** The first row's tick box, then remove, confirmed: returns the list once one fewer shows. */
    private static RecyclerView removeFirst(ScenarioActivityView screen, int count) {
        // The first attached row's icon is its tick box. It is touched directly rather than tapped
        // by id.
        touch(scenariosListed(screen, count).getChildAt(0).findViewById(R.id.iv_scenario_list_item_ico));
        tap(screen.getWindow().getDecorView(), R.id.action_remove);
        confirmRemoving();
        // Returns only once the list shows count - 1 rows (2 before, 1 after here), so the caller
        // gets the list as it stands after the removal.
        return scenariosListed(screen, count - 1);
    }

    /** The removal's question answered yes. */
    private static void confirmRemoving() {
        // Waits until the newest dialog exists and is showing, because removal asks first. Its
        // positive button then answers yes.
        waitFor("the removal asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.but_positive_confirm_dialog);
    }
}
