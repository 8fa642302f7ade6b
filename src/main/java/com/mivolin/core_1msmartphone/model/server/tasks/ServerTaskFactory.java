/*
 * Maps a command code to its task class in two ways. The Object[] overload builds a task from raw
 * parameters, and the subclass constructor encodes them. The byte[] overload wraps a payload slice
 * that is already encoded. ServerTasksBuilder calls the first to get the full command data, then
 * the second to rebuild one task per slice.
 */
package com.mivolin.core_1msmartphone.model.server.tasks;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

/**
 * создаем для команды задачу
 */
class ServerTaskFactory {
    private static final String TAG = "1m_" + "cServerTaskFactory";
    private static final String TAG_LOG = "cServerTaskFactory ";

    /**
     * создаем задачу по Коду Команды
     * @param commandCode
     * @return
     */
    static ServerTaskUdpBase createTask(byte commandCode, Object[] params) {
        // Each case returns directly, so falling out of the switch means the code matched no known
        // task.
        switch (commandCode) {
            // Codes -126 (TASK_CODE_MOBILE_INFO_VER0) and 1 (SMARTPHONES_INFO) both produce
            // ServerTaskMobileInfo, whose getCommandCode reports 1 either way.
            case ServerTaskUdpConstants.TASK_CODE_MOBILE_INFO_VER0:
            case ServerTaskUdpConstants.COMMAND_CODE_MOBILE_SERVER_SMARTPHONES_INFO: {
                return new ServerTaskMobileInfo(params);
            }
            case ServerTaskUdpConstants.COMMAND_CODE_MOBILE_SERVER_PING: {
                return new ServerTaskPing(params);
            }
        }

        // An unknown code returns null; ServerTasksBuilder turns that into empty command data, or
        // skips that slice.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createTask() RETURN NULL, undefined commandCode = " + commandCode);
        return null;
    }

    /**
     * Если мы получили пакет, нужно воссоздать Команду
     * @param commandCode
     * @return
     */
    static ServerTaskUdpBase createTask(byte commandCode, byte[] data) {
        // Same mapping as the params overload, but the bytes are kept as the task's data without
        // re-encoding.
        switch (commandCode) {
            case ServerTaskUdpConstants.TASK_CODE_MOBILE_INFO_VER0:
            case ServerTaskUdpConstants.COMMAND_CODE_MOBILE_SERVER_SMARTPHONES_INFO: {
                return new ServerTaskMobileInfo(data);
            }
            case ServerTaskUdpConstants.COMMAND_CODE_MOBILE_SERVER_PING: {
                return new ServerTaskPing(data);
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createTask() RETURN NULL, undefined commandCode = " + commandCode);
        return null;
    }
}
