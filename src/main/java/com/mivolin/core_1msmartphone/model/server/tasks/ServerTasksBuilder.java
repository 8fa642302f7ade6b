package com.mivolin.core_1msmartphone.model.server.tasks;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

public class ServerTasksBuilder {
    private static final String TAG = "1m_" + "cServerTasksBuilder";
    private static final String TAG_LOG = "cServerTasksBuilder ";

    private static final int MAX_LENGTH_DATA_SINGLE_PACKET = 1024;

    /**
     * В зависимости от типа устройства, создание задачи происходит различно
     * и в итоге возвращается список всех задач для создаваемого пакета или массива пакетов, который далее отсылается на сервер
     * @param packetType - тип устройства, для которого создается задача
     * @param commandCode - код выполняемой комманды
     * @param params - параметры, необходимые для создания задачи
     * @return - список задач для создаваемого пакета
     */
    public static ArrayList<ServerTaskUdpBase> buildTasks(byte packetType, byte commandCode, Object[] params) {
        // Only packet types 7 and 8 are handled; any other value is logged and gives an empty
        // list.
        switch (packetType) {
            case 7: {
                return buildTasks_MobileServer(commandCode, params);
            }
            case 8: {
                // Always yields an empty list, whatever the params.
                return buildTasks_MobileController(params);
            }
            default: {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "buildTasks() UNDEFINED packetType = " + packetType);
            }
        }

        return new ArrayList();
    }

    /**
     * построение задач(и) отсылки пакета данных мобильного контроллера
     * @param params - параметры, необходимые для создания задачи
     * @return
     */
    private static ArrayList<ServerTaskUdpBase> buildTasks_MobileController(Object[] params) {
        return new ArrayList<>();
    }

    /**
     * построение задач(и) отсылки пакета данных мобильного клиента (мобила для мобилы)
     * под одну задачу может понадобиться один или более пакетов
     * @param commandCode - код выполняемой комманды
     * @param params - параметры, необходимые для создания задачи
     * @return
     */
    private static ArrayList<ServerTaskUdpBase> buildTasks_MobileServer(byte commandCode, Object[] params) {
        return buildTasksWithCommandData_MobileServer(commandCode, createCommandData_MobileServer(commandCode, params));
    }

    /**
     * Задача может быть большая и не влезет в один пакет
     *
     * создаем данные Команды, которые затем создаются в одну или несколько Задач
     * @param commandCode - код выполняемой комманды
     * @param params - параметры, необходимые для создания задачи
     * @return - данные Комманды
     */
    private static byte[] createCommandData_MobileServer(byte commandCode, Object[] params) {
        // An unknown command code gives empty data, which still leads to one factory call that
        // returns null, so the result is an empty list.
        ServerTaskUdpBase task = ServerTaskFactory.createTask(commandCode, params);
        if (task == null)
            return new byte[0];

        // Rebuilds the payload already built in the task constructor; the result is the full
        // command data before splitting.
        byte[] commandData = task.createDataByParams(params);
        return commandData;
    }

    /**
     * создаем одну или несколько Задач, если одна не влезает в пакет
     * @param commandCode - код Команды
     * @param commandData - данные самой Задачи
     * @return - массив Задач
     */
    private static ArrayList<ServerTaskUdpBase> buildTasksWithCommandData_MobileServer(byte commandCode, byte[] commandData) {
        int tasksCount = getTasksCount(commandData.length);

        ArrayList<ServerTaskUdpBase> tasks = new ArrayList();
        for (int index = 0; index < tasksCount; index++) {
            // Chunks are wrapped with the byte[] constructor, so they are not re-encoded; every
            // task carries its index and the total count.
            ServerTaskUdpBase task = ServerTaskFactory.createTask(commandCode, getTaskDataByTaskIndex(commandData, index));
            if (task == null)
                continue;
            task.setPacketNumber(index);
            task.setPacketsCount(tasksCount);

            tasks.add(task);
        }

        return tasks;
    }

    private static int getTasksCount(int commandDataLength) {
        // Empty data still yields one task, so a ping with no payload is sent.
        if (commandDataLength == 0)
            return 1;

        // Ceiling division. Example: 2500 bytes give 2 full chunks plus 452, so 3 tasks.
        int tasksCount = commandDataLength / MAX_LENGTH_DATA_SINGLE_PACKET;
        if (commandDataLength % MAX_LENGTH_DATA_SINGLE_PACKET > 0)
            tasksCount++;

        return tasksCount;
    }

    private static byte[] getTaskDataByTaskIndex(byte[] commandData, int Index) {
        int startIndex = Index * MAX_LENGTH_DATA_SINGLE_PACKET;
        int endIndex = startIndex + MAX_LENGTH_DATA_SINGLE_PACKET;
        // Only the last chunk can be shorter than 1024 bytes.
        if (commandData.length - startIndex < MAX_LENGTH_DATA_SINGLE_PACKET)
            endIndex = startIndex + (commandData.length - startIndex);

        byte[] data = new byte[endIndex - startIndex];
        System.arraycopy(commandData, startIndex, data, 0, endIndex - startIndex);

        return data;
    }

}
