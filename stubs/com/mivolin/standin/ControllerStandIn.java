package com.mivolin.standin;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in, written for this project, for the Wi-Fi controllers the app drives over UDP (port 7780):
 * a socket on port 7780 of all local addresses, one on the home network's broadcast address, and one
 * on each controller's own address while it is joined to the home network. Each
 * {@link StandInController} keeps what the app tells it and answers from that, a few milliseconds
 * after the request. What reaches the all-addresses socket from a 127.x source was sent to a
 * controller's access-point address (the phone is on that access point): only controllers still on
 * their access point hear it. A home broadcast is heard by the controllers joined to the home network;
 * a unicast by the controller at that address.
 */
public class ControllerStandIn {

    public static final int PORT = UDPPacket.PORT_DESTINATION_MOBILE_TO_CONTROLLER;
    static final long ANSWER_DELAY_MS = 5;
    /** -DstandInLog=true: each request taken is printed. */
    static final boolean LOG = Boolean.getBoolean("standInLog");

    final String homeSsid;
    final String homePassword;
    private final String homeNetPrefix;
    private final Map<String, StandInController> controllers = new LinkedHashMap<>();
    final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "controller-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private DatagramSocket socket;
    private DatagramSocket broadcastSocket;
    private volatile String joinedAccessPointMac;

    /**
     * @param homeSsid      the home Wi-Fi network the controllers can join (0xE1/0xE7 name it)
     * @param homePassword  its password
     * @param homeNetPrefix the first three parts of the home network's addresses, e.g. "192.0.2.":
     *                      a controller joined to it takes the address prefix + (10 + its index)
     */
    public ControllerStandIn(String homeSsid, String homePassword, String homeNetPrefix) {
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
        this.homeNetPrefix = homeNetPrefix;
    }

    /** A new controller, unkeyed and on its own access point; firmware as "a.b.c.d". */
    public synchronized StandInController add(String mac, ControllerType type, String firmware) {
        StandInController controller = new StandInController(this, mac, type, firmware);
        controllers.put(controller.getMac(), controller);
        return controller;
    }

    public synchronized StandInController get(String mac) {
        return controllers.get(mac.replace(":", "").toUpperCase());
    }

    public synchronized List<StandInController> getControllers() {
        return new ArrayList<>(controllers.values());
    }

    /** The controller whose key-set identity (id in system, creator, creation time) is this uid. */
    public synchronized StandInController getByUid(byte[] uid) {
        for (StandInController controller : controllers.values()) {
            if (controller.isKeyed() && Arrays.equals(controller.getUid(), Arrays.copyOf(uid, 16))) {
                return controller;
            }
        }
        return null;
    }

    /** The phone has joined this controller's access point (null: it has left it). */
    public void setJoinedAccessPoint(String mac) {
        joinedAccessPointMac = mac == null ? null : mac.replace(":", "").toUpperCase();
    }

    public synchronized void start() throws IOException {
        socket = bind(new InetSocketAddress(PORT));
        broadcastSocket = bind(new InetSocketAddress(homeNetPrefix + "255", PORT));
        receive(socket, null);
        receive(broadcastSocket, null);
        for (StandInController controller : controllers.values()) {
            if (controller.isJoinedToHome()) {
                controller.openHomeSocket();
            }
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            broadcastSocket.close();
            socket = null;
        }
        for (StandInController controller : controllers.values()) {
            controller.closeHomeSocket();
        }
        scheduler.shutdownNow();
    }

    /**
     * For a relay server in this process: a controller payload (the frame's data without header and
     * CRC) for the controller with this uid. Answers and pushed frames go, a few ms later, to the
     * consumer as payloads of the same form. False if no keyed controller has this uid.
     */
    public boolean handle(byte[] uid, byte[] payload, Consumer<byte[]> answers) {
        StandInController controller = getByUid(uid);
        return controller != null && controller.handlePayload(payload, answers);
    }

    synchronized int indexOf(StandInController controller) {
        return new ArrayList<>(controllers.values()).indexOf(controller);
    }

    InetAddress homeAddressOf(StandInController controller) throws IOException {
        return InetAddress.getByName(homeNetPrefix + (10 + indexOf(controller)));
    }

    static DatagramSocket bind(InetSocketAddress address) throws IOException {
        DatagramSocket bound = new DatagramSocket(null);
        bound.setReuseAddress(true);
        bound.bind(address);
        return bound;
    }

    void receive(DatagramSocket from, StandInController owner) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[UDPPacket.All_DATA_LENGTH];
            while (!from.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    from.receive(packet);
                } catch (IOException e) {
                    return;
                }
                byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
                SocketAddress sender = packet.getSocketAddress();
                for (StandInController controller : hearers(owner, from == broadcastSocket, packet.getAddress())) {
                    controller.handleFrame(frame, from, sender);
                }
            }
        }, "controller-stand-in-receiver");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized Collection<StandInController> hearers(StandInController owner, boolean broadcast, InetAddress sender) {
        if (owner != null) {
            return java.util.Collections.singleton(owner);
        }
        // on the all-addresses socket, anything but access-point traffic is a copy of a broadcast
        // or a unicast to an address no controller has
        boolean toAccessPoint = !broadcast && sender.isLoopbackAddress();
        List<StandInController> hearers = new ArrayList<>();
        for (StandInController controller : controllers.values()) {
            if (toAccessPoint ? controller.isOnAccessPoint()
                    && (joinedAccessPointMac == null || joinedAccessPointMac.equals(controller.getMac()))
                    : broadcast && controller.isJoinedToHome()) {
                hearers.add(controller);
            }
        }
        return hearers;
    }

    void later(Runnable runnable) {
        later(ANSWER_DELAY_MS, runnable);
    }

    void later(long ms, Runnable runnable) {
        scheduler.schedule(runnable, ms, TimeUnit.MILLISECONDS);
    }
}
