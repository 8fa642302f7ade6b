package com.mivolin.core_1msmartphone.model.server.tasks;

/**
 * Базовый класс Задачи отправки сообщения на сервер,
 * отдельные задачи - реализация таких задач
 * В задачах хранятся данные в том виде, в котором они необходимы для отсылки на сервер
 */
public abstract class ServerTaskUdpBase {
    // данные задачи
    byte[] mTaskData = new byte[0];

    // состояния задачи
    private int mPacketId = -1;
    private long mSentTime;
    private int mSentTimesCount;
    private boolean mConfirmed = false;

    // данные, если задача состоит более чем из одного пакета
    private int mPacketNumber;
    private int mPacketsCount;

    /**
     * The subclass override runs before the subclass constructor body, so it may use only params
     * and static fields.
     */
    ServerTaskUdpBase(Object[] params) {
        createDataByParams(params);
    }

    /**
     * Keeps the given array as is; used for payload chunks that are already encoded.
     */
    ServerTaskUdpBase(byte[] taskData) {
        mTaskData = taskData;
    }

    // код Команды - отдельно для каждой Задачи, определяется создаваемым Типом задачи
    public abstract byte getCommandCode();

    // создающий данные Задачи
    abstract byte[] createDataByParams(Object[] params);

    // получить данные задачи, чтобы отослать их на сервер
    public byte[] getPacketData() {
        byte[] packetData = ServerTaskPacketBuilder.buildPacket(getCommandCode(), mTaskData);
        return packetData;
    }

    // получить данные задачи
    public byte[] getTaskData() {
        return mTaskData;
    }

    public int getPacketId() {
        return mPacketId;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }
    public void setConfirmed() {mConfirmed = true;}

    public long getSentTime() {
        return mSentTime;
    }
    public int getSentTimesCount() {
        return mSentTimesCount;
    }

    public void onSent() {
        mSentTimesCount++;
        mSentTime = System.currentTimeMillis();
    }

    // условие, при котором данная задача и весь пакет считаются неуспешными
    public boolean isFailed() {
        // A confirmed task never fails. Otherwise it fails once the timeout after the last send
        // has passed and all allowed sends are used. Example: with 2 sends and 2500 ms, failure
        // comes 2500 ms after the second send.
        if (isConfirmed())
            return false;

        if (System.currentTimeMillis() > (getSentTime() + getTimeoutWaitingAnswer()) && getSentTimesCount() >= getSentTimesCountMax())
            return true;

        return false;
    }

    // условие, при котором данная задача должна отослаться на сервер
    // если с момента последней отсылки прошло больше, чем ВРЕМЯ ОЖИДАНИЯ ОТВЕТА и количество отсылок не дошло до МАКСИМУМА ОТСЫЛОК
    public boolean needSend() {
        if (isConfirmed())
            return false;

        // mSentTime starts at 0, so a new task is due at once. needSend and isFailed share the
        // timeout check and split on the send count.
        if (System.currentTimeMillis() > (getSentTime() + getTimeoutWaitingAnswer()) && getSentTimesCount() < getSentTimesCountMax())
            return true;

        return false;
    }

    // максимальное количество отсылок задачи
    public long getSentTimesCountMax() {
        return 2L;
    }

    // время, в течение которого ждем ответ на пакет, а потом пакет повторно отсылается
    public long getTimeoutWaitingAnswer() {
        return 2500L;
    }

    public void setPacketId(int packetId) {mPacketId = packetId;}

    public int getPacketsCount() {
        return mPacketsCount;
    }

    public void setPacketsCount(int packetsCount) {
        mPacketsCount = packetsCount;
    }

    public int getPacketNumber() {
        return mPacketNumber;
    }

    public void setPacketNumber(int packetNumber) {
        mPacketNumber = packetNumber;
    }
}
