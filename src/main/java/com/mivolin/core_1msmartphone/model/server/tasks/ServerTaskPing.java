/*
 * Task with command code 0 and an empty payload, so its packet holds only the times, the code and
 * the CRC.
 */
package com.mivolin.core_1msmartphone.model.server.tasks;

/**
 * Отправка на сервер запроса (PING или PONG)
 */
public class ServerTaskPing extends ServerTaskUdpBase {
    private static final String TAG = "1m_" + "cServerTaskPing";
    private static final String TAG_LOG = "cServerTaskPing ";

    // количество параметров
    static final int PARAMS_COUNT                       = 0;

    ServerTaskPing(Object[] params) {
        super(params);
    }

    ServerTaskPing(byte[] data) {
        super(data);
    }

    @Override
    public byte getCommandCode() {
        return ServerTaskUdpConstants.COMMAND_CODE_MOBILE_SERVER_PING;
    }

    @Override
    byte[] createDataByParams(Object[] params) {
        // Ignores params; with no data, getPacketData builds a 19-byte plaintext packet.
        mTaskData = new byte[0];
        return mTaskData;
    }

}
