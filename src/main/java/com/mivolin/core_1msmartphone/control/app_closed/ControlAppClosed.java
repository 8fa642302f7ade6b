/*
 * Reacts to Wi-Fi connect and disconnect events while the app is closed by sending a "Wi-Fi
 * connected" UDP command to the controller systems whose home network matches the new SSID. The
 * last connected SSID is kept in preferences, so a repeated event for the same network sends
 * nothing. Systems that use location for their home zone are held in a shared set and are sent to
 * only from onCheckLastLocationChanged, and only if their per-system "was out of home zone" flag
 * is set. Sender and task counters track outstanding sends; once the app is closed and the task
 * count reaches zero, network-state jobs are started and buffered logs are written to file.
 */
package com.mivolin.core_1msmartphone.control.app_closed;

import android.location.Location;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app_closed.CommandsExecutor_AppClosed;
import com.mivolin.core_1msmartphone.model.app_closed.CommandsUdpSender_AppClosed;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.job_scheduler.JobBuilder;
import com.mivolin.core_1msmartphone.model.location.LastLocationManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ControlAppClosed implements LastLocationManager.ILastLocationChangedCallback,
        CommandsUdpSender_AppClosed.ICommandsUdpSender_AppClosed_Callback {


    //region ==================== Consts ====================

    private static final String TAG = "1m_cControl_AppClosed";
    private static final String TAG_LOG = "cControl_AppClosed ";

    public static final boolean USE_LOCATION_FOR_HOME_ZONE_DEFAULT_VALUE = false;
    /**
     * Radius in metres passed to LastLocationManager.checkLocationChanged on both the connect path
     * and the disconnect path.
     */
    private static final float DISTANCE_HOME_ZONE_METER = 100f; //Radius of HomeZone

    //endregion


    //region ==================== Fields ====================

    private AtomicInteger mCountSenders = new AtomicInteger(0);
    /**
     * mCountSenders goes up on each sendCommandConnectedWifi call and down on each finish
     * callback; mCountTasks goes up in onStartTask_AppClosed and down in onFinishTask_AppClosed.
     */
    private AtomicInteger mCountTasks = new AtomicInteger(0);
    /**
     * Starts true, so events that arrive before onStartApp are handled as app-closed work.
     */
    private boolean mAppClosed = true;

    private static ControlAppClosed mInstance;

    //endregion


    //region ==================== Creating ====================

    public static synchronized ControlAppClosed getInstance() {
        // The check runs inside a synchronized method, so two threads cannot each create an
        // instance.
        if (mInstance == null) {
            mInstance = new ControlAppClosed();
        }
        return mInstance;
    }

    private ControlAppClosed() {
    }

    //endregion


    //region ==================== onStartApp, onCloseApp ====================

    public void onStartApp() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartApp() ");
        mAppClosed = false;
        // Resets both counters so counts left from an earlier closed period do not block the zero
        // check in onFinishTask_AppClosed.
        mCountSenders.set(0);
        mCountTasks.set(0);
    }

    public void onCloseApp() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCloseApp() ");
        mAppClosed = true;
        // Stores the network in use at close, so a later onWiFiConnected for that same SSID sends
        // nothing.
        setPrevConnectedSsid(ImWiFiManager.getInstance().getSsid());
    }

    //endregion


    //region ==================== ConnectCurrWifi ====================

    public synchronized void onWiFiConnected(String ssid) {
        // Formatted before comparing because setPrevConnectedSsid also stores the formatted form.
        ssid = NetworkManager.formatSsid(ssid);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiConnected() formattedSsid = " + ssid
                + ", prevConnectedSsid = " + getPrevConnectedSsid());

        // Only a change of network sends. The new SSID is stored before sending, and the method is
        // synchronized, so a second event for the same SSID is ignored.
        if (!ssid.equals(getPrevConnectedSsid())) {
            setPrevConnectedSsid(ssid);
            sendCommandConnectedWifiBySsid(ssid);
        }
    }

    private void sendCommandConnectedWifiBySsid(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommandConnectedWifiBySsid() formattedSsid = " + ssid);

        Collection<ControllersSystem_v2> systems = ControllersSystemsManager.getInstance().getSystemsWithSsid(ssid);

        // If any matching system uses location, the set is split so that those systems wait for
        // the location check; otherwise every matching system is sent to at once.
        if (ControllersSystemsHelper.isAnySystemUseLocationForHomeZone(systems)) {
            sendCommandConnectedWifi_WithLocation(ssid, systems);
        } else {
            sendCommandConnectedWifi(systems);
        }
    }

    private void sendCommandConnectedWifi(Collection<ControllersSystem_v2> systems) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommandConnectedWifi() systems.size = " + systems.size());
        // Incremented before handing off, so the decrement in onFinishSendUdpCommands_AppClosed
        // pairs with this call.
        mCountSenders.getAndIncrement();
        CommandsExecutor_AppClosed.getInstance().sendCommand_WiFiConnected(systems, this);
    }

    //UseLocation

    private final Set<ControllersSystem_v2> SYSTEMS_WITH_LOCATION = new HashSet<>();

    /**
     * Changes the caller's collection in place through removeAll.
     */
    private void sendCommandConnectedWifi_WithLocation(String ssid, Collection<ControllersSystem_v2> systems) {
        ssid = NetworkManager.formatSsid(ssid);

        /*
         * Send only for "NOT-UseLocationForHomeZone" systems this command,
         * because "UseLocationForHomeZone" systems will be send separately in method onCheckLastLocationChanged() with checking LastLocationChanged.
         */
        synchronized (SYSTEMS_WITH_LOCATION) {
            // Cleared and refilled under the lock, so onCheckLastLocationChanged, which copies
            // under the same lock, sees only the systems from the latest connect.
            SYSTEMS_WITH_LOCATION.clear();
            SYSTEMS_WITH_LOCATION.addAll(ControllersSystemsHelper.getSystemUseLocationForHomeZone(systems));
            systems.removeAll(SYSTEMS_WITH_LOCATION);
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommandConnectedWifi_WithLocation() call sendCommandConnectedWifi(), " +
                "formattedSsid = " + ssid
                + ", systemsWithoutLocation.size = " + systems.size()
        );
        // May receive an empty collection when every matching system uses location; the sender
        // count is still incremented.
        sendCommandConnectedWifi(systems);

        //Start check, whether is close to NetworkSsid
        LastLocationManager.getInstance().checkLocationChanged(this, Collections.singleton(ssid), DISTANCE_HOME_ZONE_METER);
    }

    //endregion


    //region ==================== onWiFiDisconnected ====================

    public void onWiFiDisconnected() {
        // Read after the disconnect. If the device has already rejoined the stored network, the
        // two SSIDs are equal and nothing is done.
        String ssid = NetworkManager.formatSsid(NetworkManager.getWiFiSSID(AppCore.getContext()));
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiDisconnected() ssid = " + ssid);

        //DO NOTHING : when ReturnHomeWifi,  prev and new are equals
        if (ssid.equals(getPrevConnectedSsid())) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiDisconnected() RETURN, ssid == prevSsid");

        } else {

            // Starts a location check for the home SSIDs of all location-based systems, so that
            // leaving the zone can set their "out of home zone" flags.
            Collection<String> systemsUseLocationSsids = ControllersSystemsManager.getInstance().getHomeNetworkSsidOfSystemsUseLocationForHomeZone();

            if (systemsUseLocationSsids.size() > 0) {
                //Work for "Systems with UseLocation : true"
                //Start check, whether is close to NetworkSsid
                LastLocationManager.getInstance().checkLocationChanged(this, systemsUseLocationSsids, DISTANCE_HOME_ZONE_METER);
            }

            synchronized (SYSTEMS_WITH_LOCATION) {
                // Emptied so a location callback that arrives late sends to no system until the
                // next connect fills the set again.
                SYSTEMS_WITH_LOCATION.clear();
            }

            // Reset to empty, so the next connect to any network, including the same one, counts
            // as a change.
            resetPrevConnectedSsid();
        }
    }

    private void resetPrevConnectedSsid() {
        setPrevConnectedSsid("");
    }

    //endregion


    //region ==================== PrevConnectedSsid ====================

    private void setPrevConnectedSsid(final String ssid) {
        // Stored formatted so equality checks against formatted SSIDs elsewhere in this class
        // match.
        PreferencesHelper.setConnectedSsidAppClosed(NetworkManager.formatSsid(ssid));
    }

    private String getPrevConnectedSsid() {
        // Returns an empty string when nothing has been stored.
        return PreferencesHelper.getConnectedSsidAppClosed("");
    }

    //endregion


    //region ==================== LastLocationChanged ====================

    @Override
    public void onCheckLastLocationChanged(Location location, String ssid, boolean changed) {
        String formattedSsid = NetworkManager.formatSsid(ssid);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCheckLastLocationChanged() formattedSsid = " + formattedSsid + ", changed = " + changed);

        // Set -  isOutHomeZone
        if (changed) {
            // When the location moved beyond the radius, every system with this home network is
            // flagged as out; the flag stays in preferences until it is cleared later in this
            // method.
            setWasOutOfHomeZone(formattedSsid, true);
        }


        //Send UDP commands only if connected to WiFi network
        if (isConnectedWiFi() && !formattedSsid.equals("")) {
            // Copied under the lock, and the rest of the work runs outside it.
            Collection<ControllersSystem_v2> systems = new HashSet<>();

            synchronized (SYSTEMS_WITH_LOCATION) {
                systems.addAll(SYSTEMS_WITH_LOCATION);
            }

            // Keeps only the location-based systems whose home network is this SSID.
            Collection<ControllersSystem_v2> systemsWithLocationAndSsid = ControllersSystemsHelper.getSystemsWithHomeNetwork(formattedSsid, systems);

            //Check Systems with Changed Distance
            Collection<ControllersSystem_v2> systemsWithChangedDistance = getSystemsWasOutOfHomeZone(systemsWithLocationAndSsid);

            //ResetBool - wasOutOfHomeZone
            setWasOutOfHomeZone(formattedSsid, false);

            // The flags are read before being cleared, so systems flagged out earlier still get
            // the command now, while a later callback sends only if they leave again. Example: A
            // was flagged out and B was not, so only A is sent to and both end up unflagged.
            LastLocationManager.saveLocation(ssid, location);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCheckLastLocationChanged() call sendCommandConnectedWifi(), " +
                    "formattedSsid = " + formattedSsid
                    + ", systems.size = " + systems.size()
                    + ", systemsWithLocationAndSsid.size = " + systemsWithLocationAndSsid.size()
                    + ", systemsWithChangedDistance.size = " + systemsWithChangedDistance.size()
            );
            sendCommandConnectedWifi(systemsWithChangedDistance);
        }
    }

    //endregion


    //region ==================== WasOutOfHomeZone ====================

    /*
     * Check - was out Home Zone
     */

    private void setWasOutOfHomeZone(final String ssid, boolean isOut) {
        String userSsid = NetworkManager.formatSsid(ssid);
        Collection<ControllersSystem_v2> systemsWithLocation = ControllersSystemsManager.getInstance().getAllSystems();
        // Filters all systems, not only location-based ones, so the flag is set or cleared for
        // every system with this home network.
        Collection<ControllersSystem_v2> systemsWithSsid = ControllersSystemsHelper.getSystemsWithHomeNetwork(userSsid, systemsWithLocation);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setWasOutOfHomeZone() formattedSsid = " + userSsid + ", wasOutOfHomeZone = " + isOut
                + ", systemsWithSsid.size = " + systemsWithSsid.size()
        );

        for (ControllersSystem_v2 system : systemsWithSsid) {
            PreferencesHelper.setWasOutOfHomeZone(system.getKey(), isOut);
        }
    }

    private boolean isConnectedWiFi() {
        // Counts as connected unless NetworkManager rejects the stored SSID as failed.
        return !NetworkManager.isFailedSsid(getPrevConnectedSsid());
    }

    private LinkedHashSet<ControllersSystem_v2> getSystemsWasOutOfHomeZone(Collection<ControllersSystem_v2> systems) {
        // LinkedHashSet keeps the input order of the systems.
        LinkedHashSet<ControllersSystem_v2> systemsWithChangedDistance = new LinkedHashSet<>();
        for (ControllersSystem_v2 system : systems) {
            // Systems that were never flagged default to false and are skipped.
            if (PreferencesHelper.wasOutOfHomeZone(system.getKey(), false)) {
                systemsWithChangedDistance.add(system);
            }
        }
        return systemsWithChangedDistance;
    }

    //endregion


    //region ==================== start/finishSend ====================

    @Override
    public void onStartSendUdpCommands_AppClosed() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartSendUdpCommands_AppClosed() call onStartTask_AppClosed()");
        // Each start of a UDP send counts as one task.
        onStartTask_AppClosed();
    }

    @Override
    public void onFinishSendUdpCommands_AppClosed() {
        mCountSenders.decrementAndGet();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishSendUdpCommands_AppClosed() mCountSenders = " + mCountSenders.get());

        // Only when the last outstanding sender finishes is one task marked finished.
        if (mCountSenders.get() <= 0) {
            onFinishTask_AppClosed();
        }
    }

    public void onStartTask_AppClosed() {
        mCountTasks.incrementAndGet();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartTask_AppClosed() mCountTasks = " + mCountTasks.get());
    }

    public void onFinishTask_AppClosed() {
        mCountTasks.decrementAndGet();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishTask_AppClosed() mCountTasks = " + mCountTasks.get()
                + ", mAppClosed = " + mAppClosed);

        // Jobs start only when the app is closed and no tasks remain, so work that finishes while
        // the app is open schedules nothing.
        if (mAppClosed && mCountTasks.get() <= 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishTask_AppClosed() call JobBuilder.startNetworkStatesJobs()");
            JobBuilder.startNetworkStatesJobs();
            // Flushes the buffered log lines after the jobs are scheduled.
            MivoLinLogWriter.getInstance().writeAddedLogsToFile();
        }
    }

    //endregion

}
