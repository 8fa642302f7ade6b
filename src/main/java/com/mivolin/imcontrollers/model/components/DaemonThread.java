package com.mivolin.imcontrollers.model.components;

// поток-демон: не удерживает процесс после завершения остальных (не-демон) потоков
public class DaemonThread extends Thread {
    public DaemonThread() {
        super();

        // setDaemon must be called before start(), so the constructor sets it.
        setDaemon(true);
    }

    public DaemonThread(Runnable r) {
        super(r);

        setDaemon(true);
    }
}
