package com.mivolin.core_1msmartphone.model.server.tasks;

import java.util.Collection;

/**
 * вспомогательная обработка задач
 */
public class ServerTaskUdpUtils {
    // в списке задач содержится такая команда или нет
    public static boolean isTaskSameCommandCode(byte commandCode, Collection<ServerTaskUdpBase> tasks) {
        // Matches any task with this code, however many packets it spans.
        for (ServerTaskUdpBase task: tasks) {
            if (task.getCommandCode() == commandCode)
                return true;
        }

        return false;
    }


    /**
     * из списка задач находим задачу с нужным PacketId
     * @param tasks
     * @param packetId
     * @return
     */
    public static ServerTaskUdpBase getTaskByPacketId(Collection<ServerTaskUdpBase> tasks, int packetId) {
        // Returns the first match; tasks with no id assigned hold -1, so searching for -1 finds
        // the first unassigned one.
        for (ServerTaskUdpBase task: tasks) {
            if (task.getPacketId() == packetId)
                return task;
        }

        return null;
    }
}
