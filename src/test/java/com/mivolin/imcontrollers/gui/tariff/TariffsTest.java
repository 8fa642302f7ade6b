package com.mivolin.imcontrollers.gui.tariff;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.ColorPickerDialog;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tariffs from the drawer: two added and given names and factors (each row opened by its title),
 * the second's colour swatch opening the colour picker, a second time zone on Monday with the
 * second tariff from 01:00 (Monday's bar drawn in the first tariff's colour up to it), then the
 * first tariff removed and a third added; the database holds each step and the zone's tariff
 * picker follows the removal and the addition.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TariffsTest {

    @Test
    public void twoTariffsAZoneOnMondayOneRemoved() {
        MainActivity activity = startApp();
        systemWithControllers(activity);
        String system = ControllersSystemsManager.getInstance().getActiveSystemKey();
        tapDrawerItem(activity, R.id.nav_tariffs);
        Intent intent = waitForStarted(activity, TariffZonesActivity.class);
        TariffZonesActivity screen = enter(TariffZonesActivity.class, intent);
        View window = screen.getWindow().getDecorView();

        tap(window, R.id.dialog_tariffs_but_add_tariff);
        tap(window, R.id.dialog_tariffs_but_add_tariff);
        RecyclerView tariffs = screen.findViewById(R.id.dialog_tariffs_tariffs_container);
        setTariff(tariffs, 0, "Day", "1.5");
        setTariff(tariffs, 1, "Night", "0.5");
        // Night's colour swatch opens the colour picker.
        tap(tariffs.findViewHolderForAdapterPosition(1).itemView, R.id.item_tariff_color);
        waitForStarted(screen, ColorPickerDialog.class);
        List<Tariff> stored = storedTariffs(system);
        assertEquals(2, stored.size());
        assertEquals("Day", stored.get(0).getName());
        assertEquals(1.5f, stored.get(0).getFactor(), 0f);
        assertEquals("Night", stored.get(1).getName());
        assertEquals(0.5f, stored.get(1).getFactor(), 0f);

        // Monday, the first day: its + adds a zone, which gets the second tariff and starts at 01:00.
        RecyclerView days = screen.findViewById(R.id.tariffs_scheduler_container);
        tap(days.getChildAt(0), R.id.item_scheduler_zones_but_add);
        RecyclerView zones = days.getChildAt(0).findViewById(R.id.item_tariff_scheduler_zones_container);
        waitFor("two zones on Monday", () -> zones.getChildCount() == 2);
        Spinner tariffOfZone = zones.getChildAt(1).findViewById(R.id.item_scheduler_time_zone_tariff_time);
        tariffOfZone.setSelection(1);
        idle();
        tap(zones.getChildAt(1), R.id.item_scheduler_time_zone_start_time);
        Dialog time = ShadowDialog.getLatestDialog();
        tapWheel(time.findViewById(R.id.hour_picker), 1);
        tap(time.getWindow().getDecorView(), R.id.dialog_time_but_apply);
        List<SchedulerTimeZone> monday = storedZonesOfMonday(system);
        assertEquals(2, monday.size());
        assertEquals(stored.get(1).getNumber(), monday.get(1).getTariffNumber());
        assertEquals(1, monday.get(1).getStartTimeHour());
        waitFor("the zone shows its start", () -> texts(zones.getChildAt(1)).contains("01:00"));
        // Monday's bar, scrolled to, shows the first zone's hour (00:00-01:00) in Day's colour; from
        // 01:00 the two zones overlap and the bar marks it red.
        View bar = days.getChildAt(0).findViewById(R.id.item_tariff_scheduler_time_bar);
        bar.requestRectangleOnScreen(new Rect(0, 0, bar.getWidth(), bar.getHeight()), true);
        idle();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int drawn = draw(window).getPixel(at[0] + bar.getWidth() / 48, at[1] + bar.getHeight() / 2);
        assertEquals("Monday's bar at 00:30", Integer.toHexString(stored.get(0).getColor()), Integer.toHexString(drawn));

        // The first tariff checked, then removed.
        tariffs.scrollToPosition(0);
        idle();
        tap(tariffs.getChildAt(0), R.id.item_tariff_chb);
        tap(window, R.id.dialog_tariffs_but_remove_tariffs);
        stored = storedTariffs(system);
        assertEquals(1, stored.size());
        assertEquals("Night", stored.get(0).getName());
        waitFor("one tariff listed", () -> tariffs.getAdapter().getItemCount() == 1);
        // The zone's tariff picker follows: it offers the removed tariff no more, then the added one.
        waitFor("the picker offers Night alone", () -> offered(zones).equals(List.of("Night")));
        tap(window, R.id.dialog_tariffs_but_add_tariff);
        String added = storedTariffs(system).get(1).getName();
        waitFor("the picker offers Night and " + added, () -> offered(zones).equals(List.of("Night", added)));
    }

    /** The tariffs the picker of Monday's second zone offers. */
    private static List<String> offered(RecyclerView zones) {
        List<String> names = new ArrayList<>();
        Spinner picker = zones.getChildAt(1).findViewById(R.id.item_scheduler_time_zone_tariff_time);
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            names.add(String.valueOf(picker.getAdapter().getItem(i)));
        }
        return names;
    }

    /** The row of the tariff at this place (scrolled to): its name and factor typed. */
    private static void setTariff(RecyclerView tariffs, int place, String name, String factor) {
        tariffs.scrollToPosition(place);
        idle();
        RecyclerView.ViewHolder shown = tariffs.findViewHolderForAdapterPosition(place);
        assertNotNull("tariff " + place + " is not shown", shown);
        View row = shown.itemView;
        // The title opens the row's fields; each is touched, then typed into.
        tap(row, R.id.item_tariff_title);
        touch(row.findViewById(R.id.item_tariff_name));
        type(row, R.id.item_tariff_name, name);
        touch(row.findViewById(R.id.item_tariff_factor));
        type(row, R.id.item_tariff_factor, factor);
        idle();
    }

    private static List<Tariff> storedTariffs(String system) {
        List<Tariff> tariffs = new ArrayList<>();
        for (Tariff tariff : ControllersDbManager.getInstance().getTariffs()) {
            if (tariff.getSystemKey().equals(system)) {
                tariffs.add(tariff);
            }
        }
        tariffs.sort(null);
        return tariffs;
    }

    /** Monday's zones as the database holds them, in Monday's order. */
    private static List<SchedulerTimeZone> storedZonesOfMonday(String system) {
        int mondayNumber = SchedulerDayManager.getInstance().getWeekDaysOfSystem(system).get(0).getNumber();
        List<SchedulerTimeZone> zones = new ArrayList<>();
        for (SchedulerDay day : ControllersDbManager.getInstance().getSchedulerDays()) {
            if (day.getSystemKey().equals(system) && day.getNumber() == mondayNumber) {
                for (int number : day.getTimeZoneNumbers_IntList()) {
                    for (SchedulerTimeZone zone : ControllersDbManager.getInstance().getSchedulerTimeZones()) {
                        if (zone.getSystemKey().equals(system) && zone.getNumber() == number) {
                            zones.add(zone);
                        }
                    }
                }
            }
        }
        return zones;
    }
}
