/*
 * Queues incoming UDP commands and passes them, one at a time, to
 * ControllersManager.handleCommandByCode on a single background daemon thread. Callers add
 * commands with handleCommand, and the worker takes them out oldest first. Both sides synchronize
 * on the COMMANDS monitor, which guards the set and also carries the wait/notify signalling.
 * Nothing is dispatched until start is called, and stop ends the loop by clearing needWork and
 * then waking the worker. In E6 mode the queue keeps at most one pending command per sender
 * address.
 */
package com.mivolin.core_1msmartphone.model.controllers.components;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.UdpCommandData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UdpCommandHandler {
    private static final String TAG = "1m_cUdpCommandHandler";
    private static final String TAG_LOG = "cUdpCommandHandler ";

    /**
     * Insertion-ordered set used as a FIFO queue, so iterator().next() yields the oldest entry. It
     * is also the lock and wait/notify monitor for every access to the queue.
     */
    private final LinkedHashSet<UdpCommandData> COMMANDS = new LinkedHashSet<>();

    private boolean needWork;
    private boolean isE6 = false;

    public UdpCommandHandler() {

    }

    public void start() {
        needWork = true;
        startHandlerThread();
    }

    private void startHandlerThread() {
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Blocks before the loop starts until the first command arrives or clearTasks
                // wakes the thread.
                synchronized (COMMANDS) {
                    if (COMMANDS.size() == 0) {
                        try {
                            COMMANDS.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                while (needWork) {
                    UdpCommandData commandData = getNextCommand();
                    if (commandData != null) {
                        ControllersManager.getInstance().handleCommandByCode(
                                commandData.commandCode,
                                commandData.udpPacket,
                                commandData.ip);
                    }

                    // Rechecked after each dispatch, so a stop that happens while a command is
                    // being handled ends the loop instead of going on to wait on an empty queue.
                    if (!needWork) break;

                    synchronized (COMMANDS) {
                        if (COMMANDS.size() == 0) {
                            try {
                                COMMANDS.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Pauses 5 ms between commands while running, so commands are dispatched at a
                    // paced rate rather than back to back.
                    if (needWork) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.setName("UdpCommandHandler " + thread.getId());
        thread.start();
    }

    private UdpCommandData getNextCommand() {
        UdpCommandData result = null;

        synchronized (COMMANDS) {
            if (COMMANDS.size() > 0) {
                result = COMMANDS.iterator().next();
                COMMANDS.remove(result);
            }
        }
        return result;
    }

    public void stop() {
        // needWork has to be cleared before clearTasks notifies; otherwise the woken worker would
        // still see needWork as true and wait again on the now empty set.
        needWork = false;
        clearTasks();
    }

    public void clearTasks() {
        synchronized (COMMANDS) {
            COMMANDS.clear();
            COMMANDS.notify();
        }
    }

    public void handleCommand(UdpCommandData commandData) {
        synchronized (COMMANDS) {
            if (isE6) {
                // only the newest command per sender ip is kept
                Set<UdpCommandData> removedCommands = new HashSet<>();
                for (UdpCommandData oldCommandData : COMMANDS) {
                    // Arrays.equals compares the address bytes by content, whereas == would only
                    // match the very same array instance.
                    if (Arrays.equals(oldCommandData.ip, commandData.ip)) {
                        removedCommands.add(oldCommandData);
                    }
                }
                COMMANDS.removeAll(removedCommands);
            }
            COMMANDS.add(commandData);
            // Wakes the worker if it is waiting on an empty queue.
            COMMANDS.notify();
        }
    }

    public int getCommandsCount() {
        synchronized (COMMANDS) {
            return COMMANDS.size();
        }
    }

    public boolean isE6() {
        return isE6;
    }

    public void setE6(boolean e6) {
        isE6 = e6;
    }
}
