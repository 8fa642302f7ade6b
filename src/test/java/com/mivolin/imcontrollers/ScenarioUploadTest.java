package com.mivolin.imcontrollers;

import static org.junit.Assert.assertTrue;

import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The relay's scenarios cleared from its controller menu: the app uploads the (empty) scenario
 * config block by block (0xEA), the stand-in stores each block and answers OK, and the app reports
 * the upload done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class ScenarioUploadTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void uploadedScenarioConfigIsAnsweredOk() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        AsUser.controllerMenu(activity, R.string.but_scenarios);
        AsUser.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.but_params_scenarios_clear);
        AsUser.confirm();
        assertTrue(AsUser.until(() -> !relay.getConfigBlocks().isEmpty(), 20000));
        String done = activity.getString(R.string.controller_clear_config_success, "Relay 1");
        assertTrue(AsUser.until(() -> done.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }
}
