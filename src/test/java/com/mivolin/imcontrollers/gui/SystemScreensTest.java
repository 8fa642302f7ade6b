/*
 * Runs the app, under Robolectric, on a stored system that holds one relay, and drives its screens
 * as a user would. The @Before step stores the system and relay only while the static relay is
 * still null, polls until the controllers database holds the relay's MAC, and then starts
 * MainActivity through AsUser for each test. Tests move between screens with drawer items, menu
 * items and taps, and read the current screen from the fragment container. Each wait goes through
 * until(), which runs the main looper's posted work between checks.
 */
package com.mivolin.imcontrollers.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataBlockModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.imcontrollers.AsUser;
import com.mivolin.imcontrollers.PhoneHost;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.chart.DialogChartView;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupsListFragment;
import com.mivolin.imcontrollers.gui.fragments.SystemParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupParametersFragment;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupsListFragment;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.ActivityConfigWidgetStaticChannel;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.WidgetStaticChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The app opened on a system with one relay: the system's settings, visual groups, group control,
 * the relay's chart, the location for sunrise and sunset and a home screen widget. The app's state
 * lives for the class, so the system is stored once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.PartiallyUpdatingAppWidgetManager.class})
public class SystemScreensTest {

    // One string ties three things together: the stored device, its entry in the system, and the
    // database poll that waits for the write.
    private static final String MAC = "5C:CF:7F:00:00:01";

    // Reassigned by every @Before, so each test drives a MainActivity that was just started.
    private MainActivity activity;
    // Static so that it survives from one test to the next: the first @Before fills it and later
    // ones skip the storing, and the chart test reads its identifier.
    private static Controller relay;

    @Before
    public void startAppWithSystem() {
        // Written before the app starts, so every start in this class reads the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // Granted on every run of @Before, before the app starts; the location test's lookup
        // relies on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the first test of the class stores the system; later tests find relay already set
        // and go straight to starting the app.
        if (relay == null) {
            // As ControllersDbTest stores them: a system with a relay, written before the app opens.
            ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
            // The key of the new system named "Home" is used twice: it yields the relay's
            // identifier and it is where the relay's MAC is added.
            String key = systems.createNewSystemAndReturnKey("Home");
            NetworkDevice device = new NetworkDevice();
            device.setMAC(MAC);
            device.setAlias("Kitchen");
            device.setType(ControllerType.Relay122);
            // The device's alias "Kitchen" becomes the chart dialog's title in
            // chartDialogShowsItsTitleAboveTheChart.
            relay = new Controller(device, systems.createControllerIdentifierForControllerOfSystem(key), "-", "-", new HomeNetworkData("HomeWiFi", "wifi-secret"), PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
            ControllersManager.getInstance().addOrUpdateController(relay);
            systems.addControllerMacToSystemBySystemKey(key, MAC);
            // The manager writes the controller on a thread of its own.
            until(() -> ControllersDbManager.getInstance().getControllers().stream().anyMatch(c -> MAC.equals(c.getMAC())));
        }
        // as AsUser starts the app: its steps move the looper's clock from here, not from the last test's last step
        activity = AsUser.startApp();
    }

    // Polls the condition for up to 5000 ms of real time. Each round yields, so background threads
    // get a turn, then idles the main looper, so work they posted runs. The final assertTrue
    // checks the condition once more, so a timeout fails the test. A condition that is already
    // true never enters the loop and passes at once.
    private static void until(BooleanSupplier condition) {
        // Wall-clock time, not the looper's clock: idling the looper does not move this deadline.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // Looked up again on every call, so polling sees a fragment that replaced an earlier one; it
    // returns null while the container shows nothing.
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    // Flow: open the visual groups list, add a group with its + button, wait for a row, tap that
    // row's settings icon, and expect the parameters screen with its items list shown.
    @Test
    public void visualGroupSettingsOpenFromTheList() throws Exception {
        // the app slides the drawer shut: a touch while it still shows goes to the drawer, so the user waits until it has closed
        AsUser.tapDrawerItem(activity, R.id.nav_visual_groups);
        until(() -> screen() instanceof VisualGroupsListFragment);
        AsUser.tap(screen().getView(), R.id.fab_view_groups_list);
        // The list is taken from the list screen that is still shown after the + tap, and the poll
        // below waits for the new group's row to be bound.
        RecyclerView list = screen().getView().findViewById(R.id.rv_view_groups_list_container);
        until(() -> list.getChildCount() > 0);
        AsUser.tap(list.getChildAt(0), R.id.iv_visual_group_list_item_settings);
        until(() -> screen() instanceof VisualGroupParametersFragment);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.rv_visual_groups_params_items_container).getVisibility());
    }

    /** The groups list's + button, then the new group's parameters: type, Apply. */
    private void addControlGroup() {
        // Waits for the groups list first, because the menu click before this call switches
        // screens through the looper.
        until(() -> screen() instanceof ControlGroupsListFragment);
        AsUser.tap(screen().getView(), R.id.fab_groups_list);
        until(() -> screen() instanceof ControlGroupParametersFragment);
        ((Spinner) screen().getView().findViewById(R.id.sp_control_group_params_type)).setSelection(1);
        AsUser.tap(screen().getView(), R.id.but_control_group_params_apply);
        // Returns only once the parameters screen has been replaced, so the caller's next menu
        // click acts on the screen that follows it.
        until(() -> !(screen() instanceof ControlGroupParametersFragment));
    }

    // The first group is added from the list that group control opens while no group exists; the
    // second is added from the list reached through "list" inside group control; then the tabs are
    // switched back and forth.
    @Test
    public void groupControlKeepsOneRowPerGroupAcrossTabChanges() {
        // Without groups, group control opens the groups list; within group control, "list" does.
        shadowOf(activity).clickMenuItem(R.id.action_group_control);
        addControlGroup();
        shadowOf(activity).clickMenuItem(R.id.action_group_control);
        until(() -> screen() instanceof GroupControlTabsFragment);
        shadowOf(activity).clickMenuItem(R.id.action_list);
        addControlGroup();
        shadowOf(activity).clickMenuItem(R.id.action_group_control);
        until(() -> screen() instanceof GroupControlTabsFragment);
        TabLayout tabs = screen().getView().findViewById(R.id.tabLayout_group_control);
        // One tab for each of the two groups added above.
        assertEquals(2, tabs.getTabCount());
        // Tabs 1, 0, 1, 0: each page is shown again at least once, and the looper is idled after
        // each switch so the pager's work runs before the next select.
        for (int tab : new int[]{1, 0, 1, 0}) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every page the tab fragment holds must have exactly one controlling view, so showing a
        // page again must not add a second.
        for (Fragment page : screen().getChildFragmentManager().getFragments()) {
            ViewGroup row = page.getView().findViewById(R.id.fl_group_controlling_controlling_view_container);
            assertEquals(1, row.getChildCount());
        }
    }

    // Records the system's name, applies an empty name, and checks three things: the format toast,
    // the unchanged stored name, and that the settings screen is still shown.
    @Test
    public void applyWithEmptySystemNameStoresNothing() throws Exception {
        String key = ControllersSystemsManager.getInstance().getActiveSystemKey();
        String name = ControllersSystemsManager.getInstance().getSystemName(key);
        AsUser.tapDrawerItem(activity, R.id.nav_system_settings);
        until(() -> screen() instanceof SystemParametersFragment);
        ((EditText) screen().getView().findViewById(R.id.et_direct_control_system_name)).setText("");
        AsUser.tap(screen().getView(), R.id.but_system_param_apply);
        // Runs the main looper's posted work, which includes the toast, before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // (a toast of the widget test's press may come in too, once its send has failed)
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.controllers_system_param_system_name_format_incorrect)));
        // Apply's work runs on a thread of its own: give it the time it takes (in real time: SystemClock.sleep only moves Robolectric's clock).
        AsUser.idle(1000);
        // Compared after the wait, so a write from Apply's thread would have had time to change
        // the name.
        assertEquals(name, ControllersSystemsManager.getInstance().getSystemName(key));
        assertTrue(screen() instanceof SystemParametersFragment);
    }

    @Test
    public void chartDialogShowsItsTitleAboveTheChart() {
        // Twelve blocks, 300_000 ms (five minutes) apart, ending five minutes before now: i=0 is
        // 60 minutes back and i=11 is 5 minutes back. Channel 1 alternates 0, 1, 0, 1 and so on,
        // and parameter 0 stays 0.
        StatisticsDataModel statistics = new StatisticsDataModel();
        statistics.controllerIdentifier = relay.getIdentifier();
        for (int i = 0; i < 12; i++) {
            StatisticsDataBlockModel block = new StatisticsDataBlockModel();
            block.timeMillisecond = System.currentTimeMillis() - (12 - i) * 300_000L;
            block.channelsValuesByNumbers.put(1, i % 2);
            block.paramsValuesByNumbers.put(0, 0);
            statistics.blocks.add(block);
        }
        // The third argument is 1, the same number as the channel key filled above.
        activity.showCharts(relay, statistics, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chart = null;
        // If several chart dialogs were shown, the loop keeps the last one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogChartView) {
                chart = dialog;
            }
        }
        assertNotNull(chart);
        TextView title = chart.findViewById(R.id.dialog_chart_title);
        View line = chart.findViewById(R.id.chart_line);
        assertEquals("Kitchen", title.getText().toString());
        assertTrue(title.getHeight() > 0);
        // The title's bottom edge must not pass the content container's top edge, so the title
        // sits above the chart and does not overlap it.
        assertTrue(title.getBottom() <= chart.findViewById(R.id.dialog_chart_content_container).getTop());
        assertTrue(line.getHeight() > 0 && chart.findViewById(R.id.chart_entity_title).getHeight() > 0);
    }

    @Test
    public void locationForSunriseAndSunsetIsSaved() throws Exception {
        // The active system's key: the listener saves the location under it and the final check
        // reads it back.
        String key = ControllersSystemsManager.getInstance().getActiveSystemKey();
        LocationManager locations = activity.getSystemService(LocationManager.class);
        // Location is turned on and the GPS provider enabled in the shadow, so LocationHelper
        // reports location on before the lookup starts.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(LocationHelper.isLocationEnable(activity));
        // As the scenario screen asks for it when sunrise/sunset is ticked (a thread of its own).
        Thread lookup = new Thread(() -> ImLocationManager.getInstance().getCurrentCoarseLocation(new ILocationListener() {
            @Override
            public void onLocationDetermined(Location location) {
                // The only path that saves. The failure callback below does nothing, so a failed
                // lookup shows up only as the final isPreviousLocation check failing.
                LocationHelper.saveLocationAndSunriseSunsetData(key, location);
            }

            @Override
            public void onLocationDetermineFailed(int errorCode, String error) {
            }
        }, 15000L));
        // The lookup runs on its own thread with a 15000 ms limit, while the test thread feeds it
        // fixes.
        lookup.start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current wall time and the current elapsed-realtime clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        until(() -> {
            // The fix is simulated again on every poll, so a listener that registers after an
            // earlier round still receives one.
            shadowOf(locations).simulateLocation(fix);
            // Done once the lookup thread has ended; until's 5 s cap is shorter than the lookup's
            // 15 s, so a lookup still running then fails the test here.
            return !lookup.isAlive();
        });
        assertTrue(LocationHelper.isPreviousLocation(key));
    }

    @Test
    public void configuredWidgetShowsItsButtonsAndUpdating() {
        // Placed on the home screen, then configured on the screen the launcher opens.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // A widget that has not been configured yet hides its On button; that is checked before
        // the configure screen opens.
        int id = widgets.createWidget(WidgetStaticChannel.class, R.layout.widget_static_channel);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_static_entity_but_on).getVisibility());
        // Opened with the widget's id as the extra, so the channel chosen there is bound to this
        // widget.
        Activity config = Robolectric.buildActivity(ActivityConfigWidgetStaticChannel.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RecyclerView channels = config.findViewById(R.id.widget_static_channel_config_items);
        until(() -> channels.getChildCount() > 0);
        AsUser.tap(channels.getChildAt(0), R.id.widget_config_item);
        // Choosing a channel finishes the configure screen.
        assertTrue(config.isFinishing());

        View widget = widgets.getViewFor(id);
        for (int button : new int[]{R.id.widget_static_entity_but_on, R.id.widget_static_entity_but_off, R.id.widget_static_entity_but_refresh}) {
            assertEquals(View.VISIBLE, widget.findViewById(button).getVisibility());
        }
        // the home screen's widget is in no window of the app's: its button is pressed as the launcher passes a touch on
        widget.findViewById(R.id.widget_static_entity_but_on).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the press and an idle, the On button's text is the "updating" string.
        assertEquals(activity.getString(R.string.widget_updating), ((TextView) widget.findViewById(R.id.widget_static_entity_but_on)).getText().toString());
    }
}
