/*
 * Thread set to daemon on creation, so by default it does not keep the JVM from exiting.
 */
package com.mivolin.core_1msmartphone.model.components;

public class DaemonThread extends Thread {
    public DaemonThread() {
        super();
        setDaemon(true);
    }

    public DaemonThread(Runnable target) {
        super(target);
        setDaemon(true);
    }
}
