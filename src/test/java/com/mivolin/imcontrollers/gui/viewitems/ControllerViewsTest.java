/*
 * Builds the direct control view and the parameters view for each ControllerType through
 * ControllingViewFactory and ControllersParametersViewFactory, inside a MainActivity started
 * before each test, and checks single behaviours of a few types. Each controller comes from
 * newController, which registers it with ControllersManager in the system the @Before step creates
 * and enters, so that step must run first. The all-types tests gather a short stack trace per
 * failing type and fail once at the end with the whole list. The other tests tap and type into the
 * built views through AsUser, laying them over the main screen when a tap or a visibility check
 * needs them attached to a window.
 */
package com.mivolin.imcontrollers.gui.viewitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbEffectsHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.imcontrollers.AsUser;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewBase;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllersParametersViewFactory;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For every controller type, the direct control view and the parameters view are built through the
 * program's own factories inside the started MainActivity, for a controller made as a newly added one.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerViewsTest {

    /**
     * Set anew before each test. It is the context of every container and view built here and the
     * activity handed to the factories.
     */
    private MainActivity activity;

    @Before
    public void startApp() {
        // Written before the activity is built, so anything read from ANDROID_ID during startup
        // finds this fixed value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // setup() takes the activity through creation and resume, so its views exist before the
        // system is made.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending tasks, so work MainActivity posted during startup is done
        // before the system is created.
        shadowOf(Looper.getMainLooper()).idle();
        // Controllers are added to the active system, as after MainActivity's createNewDefaultSystem / enterInDefaultNewSystem.
        String systemKey = ControllersSystemsManager.getInstance().createNewDefaultSystemAndReturnKey();
        // newController asks for an identifier of the active system, so the new system is entered
        // before any controller is made.
        ControllersSystemsManager.getInstance().onEnteredInSystem(systemKey);
    }

    /**
     * As ControllersManager.createNewEmptyControllerForActiveSystem, with the type set on the device, then
     * registered through ControllersManager.addOrUpdateController, where the views look it up.
     */
    private static Controller newController(ControllerType type) {
        NetworkDevice device = new NetworkDevice();
        // The last two MAC bytes carry the type's ordinal, high byte then low. Ordinal 5 gives
        // 5C:CF:7F:00:00:05 and ordinal 300 gives 5C:CF:7F:00:01:2C, so addresses stay distinct
        // per type while ordinals are below 65536.
        device.setMAC(String.format("5C:CF:7F:00:%02X:%02X", type.ordinal() >> 8, type.ordinal() & 0xFF));
        device.setState(NetworkDevice.State.Disable);
        device.setType(type);
        ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForNewControllerOfActiveSystem();
        Controller controller = new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
        ControllersManager.getInstance().addOrUpdateController(controller);
        return controller;
    }

    @Test
    public void directControlViewOfEveryTypeInflatesAndBinds() {
        // Failures are gathered rather than thrown, so one broken type does not hide the rest.
        // Each entry is the type followed by its first six trace lines.
        List<String> failures = new ArrayList<>();
        for (ControllerType type : ControllerType.values()) {
            try {
                Controller controller = newController(type);
                LinearLayout container = new LinearLayout(activity);
                // The view is inflated against container as its parent, then added to it by hand.
                ControllingView view = ControllingViewFactory.createControllingView(activity, LayoutInflater.from(activity), container, controller, ControllersManager.getInstance());
                container.addView(view);
                Map<ControllerIdentifier, ArrayList<Channel>> channels = new HashMap<>();
                channels.put(controller.getIdentifier(), controller.getChannels());
                // A map holding only this controller's channels, keyed by its identifier, is
                // passed as a state change, so binding runs on the channel values a newly made
                // controller starts with.
                view.onChannelStateChanged(channels);
                // Idling inside the try runs what the view posted, so a failure there is counted
                // for this type.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                // Throwable rather than Exception, so Error subclasses such as a failed static
                // initialiser are recorded as well.
                failures.add(type + ": " + trace(e));
            }
        }
        failures.forEach(System.out::println);
        // The message begins with the count, for example "2 types fail:" followed by both entries.
        // An empty list passes.
        assertTrue(failures.size() + " types fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void parametersViewOfEveryTypeInflatesAndBinds() {
        List<String> failures = new ArrayList<>();
        for (ControllerType type : ControllerType.values()) {
            try {
                LinearLayout container = new LinearLayout(activity);
                // newController runs inside the try, so a failure to make the controller is also
                // counted. The activity fills the factory's last three arguments.
                container.addView(ControllersParametersViewFactory.createParametersView(LayoutInflater.from(activity), container, newController(type), activity, activity, activity));
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                failures.add(type + ": " + trace(e));
            }
        }
        failures.forEach(System.out::println);
        assertTrue(failures.size() + " types fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** An RGB dimmer in RGB mode given an effect for the whole controller (as a scenario action, timer or widget gives it) gets it on its RGB effect channel from the RGB effects list. */
    @Test
    public void rgbDimmerEffectOfControllerGoesToTheRgbEffectChannelFromTheRgbList() {
        Controller controller = newController(ControllerType.RgbDimmer130);
        // Parameter 0 holds the controller's mode. RGB mode is the case in which the effect should
        // come from the RGB effects list.
        controller.getParam(0).setValue(RgbDimmerHelper.MODE_RGB);
        // The expected value is what RgbEffectsHelper builds for effect index 1 with both flags
        // true. The actual value is asked for channel CH_NUMB_EFFECT_RGB, command OutSetVariant
        // and controller value 1.
        assertEquals(RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(1, true, true), ControllersHelper.getChannelValueByCommandKeyAndControllerValue(
                controller, RgbDimmerHelper.CH_NUMB_EFFECT_RGB, ChannelCommandType.OutSetVariant.toString(), 1));
    }

    /** A roller whose hardware parameters cannot be edited still opens its delay-on wizard. */
    @Test
    public void rollerDelayOnWizardOpensWithHardwareParamsDisabled() {
        // A ScrollView parent that is then shown over the main screen, so the tap below reaches a
        // view attached to a window.
        ScrollView screen = new ScrollView(activity);
        ControllerParametersViewBase view = ControllersParametersViewFactory.createParametersView(LayoutInflater.from(activity), screen, newController(ControllerType.Roller220_1M), activity, activity, activity);
        screen.addView(view);
        showOverMainScreen(screen);
        // Precondition: the newly made roller's hardware parameters are disabled, which is the
        // case under test.
        assertTrue(view.isHardwareParamsDisable());
        AsUser.tap(view, R.id.params_relay122_rollet_delay_on_wizard);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * In each mode of a Sonoff Dual, a command title typed for input 2 is input 2's alone, and input 2's
     * speech tag is not the button's.
     */
    @Test
    public void sonoffDualInput2AndButtonKeepTheirOwnCommandTitlesAndSpeechTags() {
        Controller controller = newController(ControllerType.RelaySonoffDual);
        // The two arrays line up by index: each mode is paired with the id of input 2's
        // active-command field in that mode's layout.
        int[] modes = {RelaySonoffDualHelper.MODE_USUAL, RelaySonoffDualHelper.MODE_ROLLET, RelaySonoffDualHelper.MODE_JALOUSIE};
        int[] in2CommandActive = {R.id.et_params_sonoff_dual_ch4_command_active_usual_mode,
                R.id.et_params_sonoff_dual_ch4_command_active_rollet_mode, R.id.et_params_sonoff_dual_ch4_command_active_jalousie_mode};
        for (int i = 0; i < modes.length; i++) {
            // The mode is set before each view is built and is read back from the view, so each
            // pass exercises that mode's layout.
            controller.getParam(0).setValue(modes[i]);
            LinearLayout container = new LinearLayout(activity);
            ControllerParametersViewBase view = ControllersParametersViewFactory.createParametersView(LayoutInflater.from(activity), container, controller, activity, activity, activity);
            container.addView(view);
            assertEquals(modes[i], view.getControllerModeCode());
            AsUser.type(view, in2CommandActive[i], "Gate opened");
            // Titles are keyed by number, with key 4 read as input 2's and key 2 as the button's.
            Map<Integer, ArrayList<String>> titles = view.getAllCommandsTitles();
            assertEquals("Gate opened", titles.get(4).get(0));
            assertNotEquals("mode " + modes[i] + ": button command", "Gate opened", titles.get(2).get(0));
            Map<Integer, String> ui = view.getAllUiParameters();
            // Keys -107 and -116 hold the two speech tags, which must differ in every mode.
            assertNotEquals("mode " + modes[i] + ": input 2 and button speech tags", ui.get(-107), ui.get(-116));
        }
    }

    /** The outputs of a Pzem3Ch4 that are shown are saved as shown. */
    @Test
    public void pzem3Ch4ShownOutputsAreSavedAsShown() {
        LinearLayout container = new LinearLayout(activity);
        // The view is read right after building, without being attached to a window.
        ControllerParametersViewBase view = ControllersParametersViewFactory.createParametersView(LayoutInflater.from(activity), container, newController(ControllerType.PZEM3CH4_1M), activity, activity, activity);
        Map<Integer, String> ui = view.getAllUiParameters();
        // Walks down from -5 to -8, four parameters, each expected to equal VISIBILITY_TRUE_STR.
        for (int param = -5; param >= -8; param--)
            assertEquals("parameter " + param, ControllersHelper.VISIBILITY_TRUE_STR, ui.get(param));
    }

    /** A guard zone renamed in the guard controller's parameters keeps its new alias when the zones are read again from the database. */
    @Test
    public void guardZoneAliasTypedInParametersIsStored() {
        Controller controller = newController(ControllerType.GuardGsmRf_1M);
        // Zones are created before the view is built, so the parameters view has zones to list.
        GuardZoneManager.getInstance().createGuardZonesIfNecessary(controller);
        ScrollView screen = new ScrollView(activity);
        ControllerParametersViewBase view = ControllersParametersViewFactory.createParametersView(LayoutInflater.from(activity), screen, controller, activity, activity, activity);
        screen.addView(view);
        showOverMainScreen(screen);
        // The guard block's container starts open and empty: the first tap on its title closes it,
        // the second opens it with the zones.
        AsUser.tap(view, R.id.tv_guard_params_container);
        AsUser.tap(view, R.id.tv_guard_params_container);
        // Opens the zone block so the alias field can be typed into.
        AsUser.tap(view, R.id.tv_guard_zone_parameters_container);
        AsUser.type(view, R.id.et_guard_zone_parameters_alias_value, "Hall");
        // Reloads the zones from the database, so the alias checked is the stored one rather than
        // one held only in memory.
        GuardZoneManager.getInstance().updateGuardZonesFromDb();
        List<String> aliases = new ArrayList<>();
        for (GuardZone zone : GuardZoneManager.getInstance().getGuardZonesOfController(controller.getIdentifier())) {
            aliases.add(zone.getAlias());
        }
        // If "Hall" is missing, the message lists every alias that was read back.
        assertTrue(aliases.toString(), aliases.contains("Hall"));
    }

    /** A Relay4B, whose type has no energy monitor, shows no energy monitor block. */
    @Test
    public void relay4BWithoutEnergyMonitorShowsNoEnergyMonitorBlock() {
        LinearLayout container = new LinearLayout(activity);
        container.addView(ControllingViewFactory.createControllingView(activity, LayoutInflater.from(activity), container, newController(ControllerType.Relay4B), ControllersManager.getInstance()));
        // isShown is true only for a view attached to a window with all ancestors visible.
        // Attaching first means the assertion fails only if the block really is visible.
        showOverMainScreen(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("energy monitor block shown", container.findViewById(R.id.rl_energy_monitor_container).isShown());
    }

    /** Lays screen over the main screen, not in its place: the activity still updates the main screen's own views. */
    private void showOverMainScreen(View screen) {
        // Added as a further full-size content view, which leaves the activity's own content in
        // place.
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static String trace(Throwable e) {
        // The whole trace is printed to a string, and only its first six lines are kept: usually
        // the exception line plus five frames, or all of it when shorter.
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        String[] lines = out.toString().split("\n");
        return String.join("\n", Arrays.copyOf(lines, Math.min(lines.length, 6)));
    }
}
