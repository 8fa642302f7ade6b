package com.mivolin.imcontrollers.gui.scenarios;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.config.SunriseSunsetHelper;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.ScenarioIndividualFragmentView;
import com.mivolin.imcontrollers.gui.scenarios.fragments.list.ScenariosListFragmentView;
import com.mivolin.imcontrollers.gui.scenarios.fragments.scenario_param.ScenarioParamsFragmentView;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePickerSunriseSunset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Scenarios from the drawer: one started by a timer at an hour the user picks, renamed from the list;
 * a second one started at sunrise/sunset, which looks the phone's location up and keeps it for the
 * system. Upload to controllers is the controller stand-in's job. The toolbar's back arrow and a
 * row's tick box in either state show as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenariosTest {

    /** A step's unset value, Integer.MIN_VALUE, is told in its plain integer text as in its double form (as the step rows check it). */
    @Test
    public void unsetStepValueIsToldInItsPlainText() {
        assertTrue(StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(String.valueOf(Integer.MIN_VALUE)));
        assertTrue(StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(String.valueOf((double) Integer.MIN_VALUE)));
    }

    /** The sunrise/sunset part needs com.google.android.gms.version in the app's manifest. */
    @Test
    public void timerScenarioRenamedThenASunriseSunsetOne() {
        MainActivity activity = startApp();
        systemWithControllers(activity);
        String system = ControllersSystemsManager.getInstance().getActiveSystemKey();
        ScenarioActivityView screen = openScenarios(activity);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        View back = null; // the toolbar's only button of its own: its navigation (the others are in its menu view)
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            back = toolbar.getChildAt(i) instanceof ImageButton ? toolbar.getChildAt(i) : back;
        }
        assertTrue("the back arrow shows on the toolbar", drawnContrast(back) >= 2);
        tap(screen.getWindow().getDecorView(), R.id.but_create_scenario);
        RecyclerView steps = addTimerClause(waitForScreen(screen, ScenarioIndividualFragmentView.class));

        Dialog timer = openTimer(steps);
        TimePickerSunriseSunset time = timer.findViewById(R.id.time_picker);
        int hour = time.getHour();
        // A tap on the hour above the middle of the wheel (below it at hour 0).
        int picked = hour == 0 ? 1 : hour - 1;
        tapWheel(timer.findViewById(R.id.hour_picker), picked - hour);
        assertEquals(picked, time.getHour());
        tapButton((AlertDialog) timer, AlertDialog.BUTTON_POSITIVE);
        List<TimerDataDetailed> stored = storedTimers();
        assertEquals(1, stored.size());
        assertEquals(picked, stored.get(0).hour);
        assertFalse(SunriseSunsetHelper.isCodeOfSunriseSunset(stored.get(0).sec));
        waitFor("the step shows the hour", () -> texts(steps).toString().contains(String.format("Time: %02d:", picked)));

        // A delay step: its row shows the delay, not the clause's controls.
        tap(waitForScreen(screen, ScenarioIndividualFragmentView.class).getView(), R.id.fab_steps_list);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.but_scenario_type_delay);
        waitFor("the delay step", () -> steps.getAdapter().getItemCount() == 2);
        steps.scrollToPosition(1);
        waitFor("its row", () -> steps.findViewHolderForAdapterPosition(1) != null);
        View delay = steps.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(delay.findViewById(R.id.et_delay_value).isShown());
        assertFalse(delay.findViewById(R.id.sp_step_clause_param3).isShown());

        // Back to the list; the row's settings rename it.
        screen.onBackPressed();
        RecyclerView rows = scenariosListed(screen, 1);
        // Its tick box, tapped on and off: the two states' colours look apart.
        Supplier<View> tick = () -> rows.getChildAt(0).findViewById(R.id.iv_scenario_list_item_ico);
        waitFor("the tick box drawn", () -> drawnContrast(tick.get()) > 1);
        int[] unchecked = drawnColours(tick.get());
        touch(tick.get());
        waitFor("the tick box drawn again", () -> !rows.isAnimating() && drawnContrast(tick.get()) > 1);
        int[] checked = drawnColours(tick.get());
        touch(tick.get());
        double[] uncheckedLab = new double[3], checkedLab = new double[3];
        ColorUtils.colorToLAB(unchecked[1], uncheckedLab);
        ColorUtils.colorToLAB(checked[1], checkedLab);
        assertTrue("checked and unchecked tick boxes look apart", ColorUtils.distanceEuclidean(uncheckedLab, checkedLab) >= 20);
        tap(rows.getChildAt(0), R.id.iv_scenario_item_settings);
        ScenarioParamsFragmentView params = waitForScreen(screen, ScenarioParamsFragmentView.class);
        type(params.getView(), R.id.et_params_scenario_title, "Morning lights");
        tap(params.getView(), R.id.but_params_scenario_apply);
        RecyclerView renamed = scenariosListed(screen, 1);
        waitFor("the new title listed", () -> texts(renamed).contains("Morning lights"));
        assertEquals(List.of("Morning lights"), new ArrayList<>(ScenarioManager.getInstance().getAllScenariosTitlesByKeysOfSystem(system).values()));

        // The phone: location allowed to the app, on, and known.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        // A second scenario from the list's +, opened from its row, started at sunrise/sunset.
        tap(screen.getWindow().getDecorView(), R.id.fab_scenarios_list);
        RecyclerView two = scenariosListed(screen, 2);
        tap(two.getChildAt(1));
        RecyclerView sunSteps = addTimerClause(waitForScreen(screen, ScenarioIndividualFragmentView.class));
        timer = openTimer(sunSteps);
        tap(timer.getWindow().getDecorView(), R.id.chb_timer_sunrise_sunset);
        waitFor("the location kept for the system", () -> LocationHelper.isPreviousLocation(system));
        assertEquals(55.75f, LocationHelper.getStoredLatitude(system), 0.001f);
        assertEquals(37.62f, LocationHelper.getStoredLongitude(system), 0.001f);
        assertTrue(((TimePickerSunriseSunset) timer.findViewById(R.id.time_picker)).isSunriseSunset());
        tapButton((AlertDialog) timer, AlertDialog.BUTTON_POSITIVE);
        stored = storedTimers();
        assertEquals(2, stored.size());
        assertTrue(SunriseSunsetHelper.isCodeOfSunriseSunset(stored.get(1).sec));
    }

    static ScenarioActivityView openScenarios(MainActivity activity) {
        tapDrawerItem(activity, R.id.nav_scenarios);
        Intent intent = waitForStarted(activity, ScenarioActivityView.class);
        ScenarioActivityView screen = enter(ScenarioActivityView.class, intent);
        // With no scenario yet the screen offers to create one, once it has loaded.
        waitFor("the scenarios loaded", () -> screen.findViewById(R.id.ll_scenario_absent).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.ll_scenario_fragmentContainer).getVisibility() == View.GONE);
        return screen;
    }

    /** The + of the scenario's steps: a clause, of the timer kind. Returns the list of steps. */
    private static RecyclerView addTimerClause(ScenarioIndividualFragmentView scenario) {
        tap(scenario.getView(), R.id.fab_steps_list);
        View stepType = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(stepType, R.id.but_scenario_type_clause);
        tap(stepType, R.id.but_scenario_clause_type_timer);
        RecyclerView steps = scenario.getView().findViewById(R.id.rv_scenario_steps);
        waitFor("the timer step", () -> steps.getChildCount() == 1);
        return steps;
    }

    /** The step's time opens the timer dialog; its time wheels are shown. */
    private static Dialog openTimer(RecyclerView steps) {
        tap(steps.getChildAt(0), R.id.sp_step_clause_param3);
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        tap(timer.getWindow().getDecorView(), R.id.iv_timer_time_show_hide);
        return timer;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitForScreen(ScenarioActivityView screen, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.ll_scenario_fragmentContainer);
            return type.isInstance(shown) && shown.getView() != null;
        });
        return (T) screen.getSupportFragmentManager().findFragmentById(R.id.ll_scenario_fragmentContainer);
    }

    /** The list of scenarios, once it shows this many. */
    static RecyclerView scenariosListed(ScenarioActivityView screen, int count) {
        RecyclerView rows = waitForScreen(screen, ScenariosListFragmentView.class).getView().findViewById(R.id.rv_scenarios_list_container);
        waitFor(count + " scenarios listed", () -> rows.getChildCount() == count);
        return rows;
    }

    /** The timers the database holds, in the order they were made. */
    private static List<TimerDataDetailed> storedTimers() {
        List<TimerDataDetailed> timers = new ArrayList<>();
        for (ScenarioTimer timer : ConfigDbManager.getInstance().getAllTimers()) {
            timers.add(ScenarioTimerHelper.convertPackedDataToDetailedData(timer.getData()));
        }
        return timers;
    }
}
