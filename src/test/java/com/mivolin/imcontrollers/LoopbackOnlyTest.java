package com.mivolin.imcontrollers;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.NetworkInterface;
import java.util.Collections;

/** The test JVM runs in a network namespace of its own (src/test/loopback-jvm/bin/java): it sees only lo. */
public class LoopbackOnlyTest {

    @Test
    public void testJvmSeesOnlyLoopback() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertTrue(networkInterface.getName(), networkInterface.isLoopback());
        }
    }
}
