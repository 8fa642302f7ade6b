package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.charting.charts.LineChart;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The relay's statistics, after its time is set and its first output switched on and off: the
 * statistics dialog loads the relay's records (0xEF), its list shows them, and the chart of that
 * output draws them; the icon over the chart hides their points and changes its picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void statisticsChartShowsTheRelaysRecords() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);
        AsUser.controllerMenu(activity, R.string.but_set_time);
        // Switching waits until the relay's clock passes 10^12, so the records it keeps carry the
        // time just set.
        assertTrue(AsUser.until(() -> relay.getClock() > 1_000_000_000_000L, 20000));
        View screen = activity.getWindow().getDecorView();
        AsUser.tap(screen, R.id.direct_control_relay122_ch_out1_on);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1, 20000));
        AsUser.tap(screen, R.id.direct_control_relay122_ch_out1_off);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0, 20000));

        AsUser.controllerMenu(activity, R.string.but_statistics);
        AsUser.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.but_params_statistics_show);
        // The records load asynchronously; the chart button appearing marks the statistics dialog
        // as loaded and the latest one.
        assertTrue(AsUser.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_statistics_but_chart) != null, 20000));
        Dialog statistics = ShadowDialog.getLatestDialog();
        assertNotNull(AsUser.withText(statistics.getWindow().getDecorView(), "Relay 1"));
        RecyclerView records = statistics.findViewById(R.id.rv_statistics_items_container);
        assertTrue("the records list shows rows", AsUser.until(() -> records.getChildCount() > 0, 20000));
        AsUser.tap(statistics.getWindow().getDecorView(), R.id.iv_statistics_but_chart);
        AsUser.idle(1000);
        // The chart opens in its own dialog, so the latest dialog is read again after the tap.
        Dialog chart = ShadowDialog.getLatestDialog();
        // Touching the output's name selects it for the chart; the asserts below rely on that
        // selection.
        AsUser.touch(AsUser.withText(chart.getWindow().getDecorView(), "Relay out default channel name 1"));
        AsUser.idle(1000);
        LineChart line = chart.findViewById(R.id.chart_line);
        assertTrue("output 1 charted", line.getData() != null && line.getData().hasEntries());
        // On was recorded as 1 and off as 0, so the charted range is exactly 0 to 1.
        assertEquals(1f, line.getData().getYMax(), 0f);
        assertEquals(0f, line.getData().getYMin(), 0f);
        // the chart draws the records' line (on and off within a second: one time on the x axis)
        Bitmap drawn = AsUser.draw(line);
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        int lineColour = line.getData().getDataSetByIndex(0).getColor();
        // Only pixels that exactly match the dataset's colour count; more than 50 shows a drawn
        // line, not a few stray points.
        assertTrue("the chart draws no line", Arrays.stream(pixels).filter(p -> p == lineColour).count() > 50);
        // the icon over the chart hides the records' points, and its picture changes
        Bitmap icon = AsUser.draw(chart.findViewById(R.id.chart_toggle_points));
        AsUser.tap(chart.getWindow().getDecorView(), R.id.chart_toggle_points);
        assertFalse(line.getData().getDataSetByIndex(0).isDrawCirclesEnabled());
        assertFalse("the points icon draws the same", icon.sameAs(AsUser.draw(chart.findViewById(R.id.chart_toggle_points))));
    }
}
