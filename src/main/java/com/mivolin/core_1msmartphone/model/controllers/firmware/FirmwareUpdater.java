/*
 * Updates firmware on several controllers at once, one packet at a time. updateFirmware queues
 * controllers that have newer firmware into a shared list and starts a single background
 * TasksThread. That thread admits up to five queued controllers at a time, builds an
 * UpdateFirmwareTask for each one's current packet, and hands every pending task to
 * ControllersManager on each 5 ms loop pass. Answers arriving through onReceiveFirmwareAnswer
 * advance a controller to its next packet, finish it after the last packet, or fail it. Success
 * and failure both clear that controller's state and remove it from the queue, and the thread
 * exits when the queue is empty or stop is called.
 */
package com.mivolin.core_1msmartphone.model.controllers.firmware;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.UpdateFirmwareTask;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

public class FirmwareUpdater {

    private static final String TAG = "1m_cFirmwareUpdater";
    private static final String TAG_LOG = "cFirmwareUpdater ";

    /**
     * Created lazily by getInstance.
     */
    private static FirmwareUpdater mInstance = null;

    /**
     * Upper bound on how many controllers have an entry in TASKS at the same time.
     */
    private final static int COUNT_UPDATES_SIMULTANEOUSLY = 5;
    /**
     * Returned by the progress getters when there is no thread or no entry for the controller.
     */
    private final static int PACKET_NUMBER_UNDEFINED = -1;
    private final static int PACKET_NUMBER_FIRST = 0;

    /**
     * Queue of controllers waiting for or undergoing an update, guarded by its own monitor.
     * Insertion order decides which controllers are admitted first.
     */
    private final ArrayList<Controller> CONTROLLERS_FOR_UPDATING = new ArrayList();

    private FirmwareUpdater() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FirmwareUpdater getInstance() {
        if ( mInstance == null )
            mInstance = new FirmwareUpdater();

        return mInstance;
    }

    /**
     * Skips controllers without newer firmware and those whose identifier is already queued, so
     * repeated calls do not queue a controller twice. It then notifies ControllersManager of each
     * newly added controller and starts the worker if none is running.
     */
    public void updateFirmware( Collection<ControllerIdentifier> controllersIdentifiers ) {
        final ArrayList<Controller> controllerInfos = new ArrayList<>(
                ControllersManager.getInstance().getControllersByIdentifiers( controllersIdentifiers ) );

        // With an empty queue the previous worker may be leaving its loop. Waiting up to 500 ms
        // for it to clear mTasksThreadWorking lets the check at the end of this method see the
        // thread's real state.
        if ( getControllersCount() == 0 )
            waitTaskThreadFinish();

        // A LinkedHashSet keeps the notification order equal to the order controllers were added.
        final LinkedHashSet<ControllerIdentifier> controllersIsNotified = new LinkedHashSet();

        synchronized ( CONTROLLERS_FOR_UPDATING ) {
            for ( Controller controller : controllerInfos ) {
                if ( !FirmwareHelper.isAvailableNewFirmwareVersion( controller ) )
                    continue;

                if ( ControllersHelper.getControllerByIdentifier( CONTROLLERS_FOR_UPDATING, controller.getIdentifier() ) != null )
                    continue;

                CONTROLLERS_FOR_UPDATING.add( controller );

                controllersIsNotified.add( controller.getIdentifier() );
            }
        }

        // Notifications are sent after the queue lock is released, so ControllersManager callbacks
        // never run while it is held.
        for ( ControllerIdentifier controllerIdentifier : controllersIsNotified ) {
            ControllersManager.getInstance().onAddControllerForUpdateFirmware_Multiply( controllerIdentifier );
        }

        // This check runs without a lock; startTasksThread repeats it under the updater's monitor.
        if ( !mTasksThreadWorking )
            startTasksThread();
    }

    /**
     * Synchronized on the updater so two callers cannot both pass the check and start two workers.
     */
    private synchronized void startTasksThread() {
        if ( mTasksThreadWorking )
            return;

        // The working flag is set before start so that concurrent callers do not start a second
        // worker. The need-work flag must be set before start, or the loop condition fails on its
        // first check.
        mTasksThreadWorking = true;
        mTaskThreadNeedWork = true;
        mTasksThread = new TasksThread();
        mTasksThread.start();
    }

    /**
     * Empties the queue and clears the need-work flag. The worker leaves its loop at the next
     * condition check, finishing the pass it is in.
     */
    public void stop() {
        synchronized ( CONTROLLERS_FOR_UPDATING ) {
            CONTROLLERS_FOR_UPDATING.clear();
        }

        stopTasksThread();
    }

    private void stopTasksThread() {
        // Only a volatile flag is cleared; the thread is not interrupted or joined.
        mTaskThreadNeedWork = false;
    }

    /**
     * Polls every 10 ms for at most 500 ms. It returns early once the worker reports it has
     * finished, and otherwise times out silently. An interrupt is printed and polling continues.
     */
    private void waitTaskThreadFinish() {
        final long dieTime = System.currentTimeMillis() + 500;
        long curTime = System.currentTimeMillis();

        while ( dieTime > curTime ) {
            if ( mTasksThreadWorking == false )
                return;

            try {
                Thread.sleep( 10 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }

            curTime = System.currentTimeMillis();
        }
    }

    /**
     * The field is read once into a local so the null check and the call use the same thread
     * object. With no thread, the answer is dropped.
     */
    public void onReceiveFirmwareAnswer( final ControllerIdentifier controllerIdentifier, final UDPPacket_v1 packet ) {
        final TasksThread tasksThread = mTasksThread;
        if ( tasksThread != null )
            tasksThread.onReceiveFirmwareAnswer( controllerIdentifier, packet );
    }

    public void onTaskFailed( ControllerIdentifier controllerIdentifier ) {
        final TasksThread tasksThread = mTasksThread;
        if ( tasksThread != null )
            tasksThread.onTaskFailed( controllerIdentifier );
    }

    /**
     * Removes the first queued controller with an equal identifier. Nothing changes if none
     * matches.
     */
    private void removeController( final ControllerIdentifier controllerIdentifier ) {
        synchronized ( CONTROLLERS_FOR_UPDATING ) {
            Controller controllerForDelete = null;

            for ( Controller controller : CONTROLLERS_FOR_UPDATING ) {
                if ( controller.getIdentifier().equals( controllerIdentifier ) ) {
                    controllerForDelete = controller;
                    break;
                }
            }

            if ( controllerForDelete != null )
                CONTROLLERS_FOR_UPDATING.remove( controllerForDelete );
        }
    }

    private int getControllersCount() {
        synchronized ( CONTROLLERS_FOR_UPDATING ) {
            return CONTROLLERS_FOR_UPDATING.size();
        }
    }

    /**
     * Reports false when no worker has been created. Otherwise the answer comes from the worker's
     * PACKET_NUMBER map.
     */
    public boolean isFirmwareUpdating_Multiply( ControllerIdentifier controllerIdentifier ) {
        final TasksThread tasksThread = mTasksThread;
        return tasksThread != null
                ? tasksThread.isFirmwareUpdating_Multiply( controllerIdentifier )
                : false;
    }

    public int getPacketNumberFirmwareUpdating_Multiply( ControllerIdentifier controllerIdentifier ) {
        final TasksThread tasksThread = mTasksThread;
        return tasksThread != null
                ? tasksThread.getPacketNumberFirmwareUpdating_Multiply( controllerIdentifier )
                : PACKET_NUMBER_UNDEFINED;
    }

    /**
     * Gives -1 when there is no worker, but the worker itself gives 0 for a controller without
     * loaded firmware.
     */
    public int getPacketsCountFirmwareUpdating_Multiply( ControllerIdentifier controllerIdentifier ) {
        final TasksThread tasksThread = mTasksThread;
        return tasksThread != null
                ? tasksThread.getPacketsCountFirmwareUpdating_Multiply( controllerIdentifier )
                : PACKET_NUMBER_UNDEFINED;
    }

    private TasksThread mTasksThread;
    /**
     * Both flags are volatile because the worker writes them and caller threads read them.
     * mTasksThreadWorking is also what stops a second worker from starting.
     */
    private volatile boolean mTaskThreadNeedWork, mTasksThreadWorking;

    /**
     * Holds per-controller state in three maps keyed by identifier. A controller being updated has
     * entries in PACKET_NUMBER and FIRMWARE, and in TASKS once its packet task has been built.
     * onStopUpdating removes all three together.
     */
    private class TasksThread extends DaemonThread {
        /**
         * Index of the packet waiting for confirmation, starting at PACKET_NUMBER_FIRST.
         */
        private final Map<ControllerIdentifier, Integer> PACKET_NUMBER = new HashMap();
        private final Map<ControllerIdentifier, ControllerTask> TASKS = new HashMap();
        /**
         * All firmware packets built for the controller's type. The list size is the packet count
         * used for progress and for detecting the last packet.
         */
        private final Map<ControllerIdentifier, ArrayList<byte[]>> FIRMWARE = new HashMap();

        TasksThread() {
        }

        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "TasksThread() start" );

            mTasksThreadWorking = true;

            // The loop ends when stop clears the flag or the queue is empty. Finished controllers
            // leave the queue, so the thread exits after the last update ends.
            while ( mTaskThreadNeedWork && getControllersCount() > 0 ) {
                addControllerIfNecessary();

                // Every pending task is sent again on every pass until an answer replaces or
                // removes it.
                synchronized ( TASKS ) {
                    final Set<ControllerIdentifier> controllersIdentifiers = TASKS.keySet();

                    for ( ControllerIdentifier identifier : controllersIdentifiers ) {
                        final ControllerTask curTask = TASKS.get( identifier );
                        if ( curTask != null )
                            sendTask( curTask );
                    }
                }

                try {
                    Thread.sleep( 5 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }

            // Cleared on exit so that a later updateFirmware starts a fresh worker.
            mTasksThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "TasksThread() finish" );
        }

        /**
         * Fills free slots from a snapshot of the queue, taken under the lock, in insertion order.
         * For example, with 3 running tasks and 4 queued controllers, queued controllers not
         * already in TASKS are started until TASKS holds 5. A controller that
         * startUpdateController drops adds no TASKS entry, so the loop goes on to the next one.
         */
        private void addControllerIfNecessary() {
            if ( TASKS.size() >= COUNT_UPDATES_SIMULTANEOUSLY )
                return;

            final ArrayList<Controller> controllers;
            synchronized ( CONTROLLERS_FOR_UPDATING ) {
                // Copying lets startUpdateController remove entries from the real queue while this
                // loop walks the copy.
                controllers = new ArrayList<>( CONTROLLERS_FOR_UPDATING );
            }

            int index = 0;

            while ( controllers.size() > index && TASKS.size() < COUNT_UPDATES_SIMULTANEOUSLY ) {
                Controller controller = controllers.get( index );
                if ( controller != null && !TASKS.keySet().contains( controller.getIdentifier() ) )
                    startUpdateController( controller );

                index++;
            }
        }

        /**
         * Availability is checked again when the update starts. A controller that no longer has
         * newer firmware is dropped from the queue without any ControllersManager callback.
         */
        private void startUpdateController( Controller controller ) {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "startUpdateController()" +
                    " controller = " + controller.getIdentifier() + ", alias = " + controller.getAlias() + ", mac = " + controller.getMAC() );

            if ( !FirmwareHelper.isAvailableNewFirmwareVersion( controller ) ) {
                removeController( controller.getIdentifier() );
                MivoLinLogWriter.getInstance().addLog( TAG_LOG + "startUpdateController() RETURN" +
                    ", firmware = " + FirmwareHelper.getFirmwareVersionAsString( controller.getFirmwareVersion() ) );
                return;
            }

            // ControllersManager hears of the start before firmware is loaded, so it also receives
            // the failure callback below when the list is empty.
            ControllersManager.getInstance().onStartUpdateFirmware_Multiply( controller.getIdentifier() );

            synchronized ( FIRMWARE ) {
                final ArrayList<byte[]> availableFirmwares = FirmwareFactory.createAvailableFirmware( controller.getType() );

                FIRMWARE.put( controller.getIdentifier(), availableFirmwares );
            }

            // Every update starts from the first packet.
            synchronized ( PACKET_NUMBER ) {
                PACKET_NUMBER.put( controller.getIdentifier(), PACKET_NUMBER_FIRST );
            }

            // An empty list is "no firmware to load" (FirmwareFactory): the update fails like one the
            // controller refuses, and leaves the queue.
            if ( getPacketsCount( controller.getIdentifier() ) == 0 ) {
                onFailedUpdateFirmware( controller.getIdentifier(), -128 );
                return;
            }

            // createFirmwareTask returns null when there is no secret key. Then no TASKS entry is
            // added while the FIRMWARE and PACKET_NUMBER entries and the queue entry stay. As a
            // result, addControllerIfNecessary calls this method again on its next pass.
            final ControllerTask curTask = createFirmwareTask( controller );
            if ( curTask != null ) {
                synchronized ( TASKS ) {
                    TASKS.put( controller.getIdentifier(), curTask );
                }
            }
        }

        /**
         * Builds the task for the packet at the controller's current index. For example, with 10
         * packets and index 3, the task carries packet 3 and count 10. It returns null when the
         * secret key, the index or the firmware list is missing. The index stays below the packet
         * count because confirming the last packet ends the update instead of advancing.
         */
        private ControllerTask createFirmwareTask( final Controller controller ) {
            final ControllerIdentifier controllerIdentifier = controller.getIdentifier();

            final String mac = ControllersHelper.formatMac( controller.getMAC() );

            final SecretKey secretKey = ControllersManager.getInstance().getSecretKeyOfActiveSystem();
            if ( secretKey == null )
                return null;

            final Integer curPacketNumberFirmware = getPacketNumber( controllerIdentifier );
            if ( curPacketNumberFirmware == null )
                return null;

            ArrayList<byte[]> availableFirmwares;

            synchronized ( FIRMWARE ) {
                availableFirmwares = FIRMWARE.get( controllerIdentifier );
            }

            if ( availableFirmwares == null )
                return null;

            final int packetsCount = availableFirmwares.size();

            final byte[] firmwarePacket = availableFirmwares.get( curPacketNumberFirmware );

            ControllerTask curTask = new UpdateFirmwareTask( controllerIdentifier, mac,
                    curPacketNumberFirmware, packetsCount, firmwarePacket, secretKey );
            return curTask;
        }

        /**
         * A failure reported from outside uses the same -128 code as the internal failures.
         */
        void onTaskFailed( ControllerIdentifier controllerIdentifier ) {
            onFailedUpdateFirmware( controllerIdentifier, -128 );
        }

        /**
         * Answers are matched to the current packet by number. An answer for any other packet,
         * such as packet 2 while packet 3 is pending, is only logged, and the current task keeps
         * being resent.
         */
        void onReceiveFirmwareAnswer( final ControllerIdentifier controllerIdentifier, final UDPPacket_v1 packet ) {
            final ControllerTask curTask = getTask( controllerIdentifier );
            if ( curTask == null ) {
                MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onReceiveFirmwareAnswer()" +
                        " RETURN, curTask == NULL, controllerIdentifier = " + controllerIdentifier );
                return;
            }

            final int packetNumberFromAnswer = packet.getPacketNumber();

            final byte answer = packet.getFirmwareAnswer();

            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onReceiveFirmwareAnswer() "
                    + "answer = " + answer + ", packetNumberFromAnswer = " + packetNumberFromAnswer );

            final Integer curPacketNumberFirmware = getPacketNumber( controllerIdentifier );
            if ( curPacketNumberFirmware == null ) {
                MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                        "onReceiveFirmwareAnswer() RETURN, curPacketNumberFirmware == NULL" +
                        ", controllerIdentifier = " + controllerIdentifier );
                return;
            }

            // intValue() compares the numbers themselves rather than Integer references.
            if ( packetNumberFromAnswer == curPacketNumberFirmware.intValue() ) {
                // An OK answer advances or finishes the update. Any other answer fails it and
                // passes the controller's answer byte along.
                if ( FirmwareHelper.isAnswerOk( answer ) ) {
                    onConfirmPacket( curTask, controllerIdentifier
                            , packetNumberFromAnswer, curPacketNumberFirmware, answer );
                } else {
                    onFailedUpdateFirmware( controllerIdentifier, answer );
                }
            } else {
                MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onReceiveFirmwareAnswer()" +
                        " PACKET NUMBER FAILED, curPacketNumberFirmware = " + curPacketNumberFirmware +
                        ", packetNumberFromAnswer = " + packetNumberFromAnswer );
            }
        }

        /**
         * Decides the next step from the confirmed number. With 10 packets, number 9 completes the
         * update, 0 to 8 move to the next packet, and anything above 9 fails it.
         */
        private void onConfirmPacket( final ControllerTask currentTask, final ControllerIdentifier controllerIdentifier
                , final int packetNumberFromAnswer
                , final int curPacketNumberFirmware, final int answer ) {
            currentTask.setConfirmed( true );

            final int packetsCount = getPacketsCount( controllerIdentifier );

            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onConfirmPacket() packetsCount = " + packetsCount + ", packetNumberFromAnswer = " + packetNumberFromAnswer );

            if ( packetNumberFromAnswer > ( packetsCount - 1 ) )
                onFailedUpdateFirmware( controllerIdentifier, -128 );
            else if ( packetNumberFromAnswer == ( packetsCount - 1 ) )
                onSuccessUpdateFirmware( controllerIdentifier );
            else
                onSentPacket( controllerIdentifier, packetsCount, curPacketNumberFirmware, answer );
        }

        /**
         * Fails with the answer byte if ControllersManager no longer knows the controller.
         * Otherwise it reports progress with the confirmed index and advances the index. It then
         * replaces the TASKS entry so the run loop starts sending the next packet.
         */
        private void onSentPacket( final ControllerIdentifier controllerIdentifier, final int packetsCount, final int curPacketNumberFirmware, final int answer ) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier( controllerIdentifier );

            if ( controller == null )
                onFailedUpdateFirmware( controllerIdentifier, answer );
            else {
                ControllersManager.getInstance().onSentFirmwarePacket_Multiply( controllerIdentifier, curPacketNumberFirmware, packetsCount );

                synchronized ( PACKET_NUMBER ) {
                    // The index must be advanced before createFirmwareTask, which reads it to pick
                    // the packet.
                    PACKET_NUMBER.put( controllerIdentifier, ( curPacketNumberFirmware + 1 ) );
                }

                final ControllerTask nextTask = createFirmwareTask( controller );
                if ( nextTask != null ) {
                    synchronized ( TASKS ) {
                        TASKS.put( controllerIdentifier, nextTask );
                    }
                }
            }
        }

        /**
         * Returns 0 when no firmware is stored, which startUpdateController treats as having
         * nothing to load.
         */
        private int getPacketsCount( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( FIRMWARE ) {
                final ArrayList<byte[]> availableFirmwares = FIRMWARE.get( controllerIdentifier );
                return availableFirmwares == null ? 0 : availableFirmwares.size();
            }
        }

        private ControllerTask getTask( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( TASKS ) {
                return TASKS.get( controllerIdentifier );
            }
        }

        private Integer getPacketNumber( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( PACKET_NUMBER ) {
                return PACKET_NUMBER.get( controllerIdentifier );
            }
        }

        /**
         * Tasks are queued on ControllersManager for encryption and sending; this thread does not
         * transmit them itself.
         */
        private void sendTask( final ControllerTask controllerTask ) {
            ControllersManager.getInstance().addEncryptTask( controllerTask );
        }

        /**
         * State is cleared before ControllersManager is notified, so its callback already sees the
         * controller as not updating.
         */
        private void onFailedUpdateFirmware( final ControllerIdentifier controllerIdentifier, final int answer ) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailedUpdateFirmware() controllerIdentifier = " + controllerIdentifier);

            onStopUpdating( controllerIdentifier );
            ControllersManager.getInstance().onFailedUpdateFirmware_Multiply( controllerIdentifier, answer );
        }

        private void onSuccessUpdateFirmware( final ControllerIdentifier controllerIdentifier ) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSuccessUpdateFirmware() controllerIdentifier = " + controllerIdentifier);

            onStopUpdating( controllerIdentifier );
            ControllersManager.getInstance().onSuccessUpdateFirmware_Multiply( controllerIdentifier );
        }

        /**
         * Removing the controller from the queue keeps addControllerIfNecessary from admitting it
         * again. Clearing the three maps ends answer handling and resending for it.
         */
        private void onStopUpdating( final ControllerIdentifier controllerIdentifier ) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopUpdating() controllerIdentifier = " + controllerIdentifier);

            removeController( controllerIdentifier );
            removePacketNumber( controllerIdentifier );
            removeTask( controllerIdentifier );
            removePacketFirmware( controllerIdentifier );
        }

        private void removePacketFirmware( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( FIRMWARE ) {
                FIRMWARE.remove( controllerIdentifier );
            }
        }

        private void removeTask( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( TASKS ) {
                TASKS.remove( controllerIdentifier );
            }
        }

        private void removePacketNumber( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( PACKET_NUMBER ) {
                PACKET_NUMBER.remove( controllerIdentifier );
            }
        }

        /**
         * A controller counts as updating from the moment startUpdateController stores its index
         * until onStopUpdating removes it.
         */
        boolean isFirmwareUpdating_Multiply( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( PACKET_NUMBER ) {
                return PACKET_NUMBER.keySet().contains( controllerIdentifier );
            }
        }

        int getPacketsCountFirmwareUpdating_Multiply( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( FIRMWARE ) {
                final ArrayList<byte[]> availableFirmwares = FIRMWARE.get( controllerIdentifier );
                return availableFirmwares == null ? 0 : availableFirmwares.size();
            }
        }

        /**
         * Gives -1 when the controller has no index, for example before it starts or after it
         * finishes.
         */
        int getPacketNumberFirmwareUpdating_Multiply( final ControllerIdentifier controllerIdentifier ) {
            synchronized ( PACKET_NUMBER ) {
                final Integer result = PACKET_NUMBER.get( controllerIdentifier );
                return result == null ? PACKET_NUMBER_UNDEFINED : result.intValue();
            }
        }
    }
}
