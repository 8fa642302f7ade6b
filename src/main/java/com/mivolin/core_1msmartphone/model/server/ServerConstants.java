/*
 * Holds server package constants: a host read from app resources when the class is first loaded,
 * two UDP ports, a 2048 data length and a 20-byte UID.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public class ServerConstants {

    static final String HOST = AppCore.getContext().getString(R.string.server_host);

    public static final int UDP_PORT_PROTOCOL_V0 = 7752;
    public static final int UDP_PORT_PROTOCOL_V1 = 7760;

    static final int All_DATA_LENGTH = 2048;

    static final byte[] SERVER_UID = new byte[20];
}
