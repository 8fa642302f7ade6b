/*
 * Holds the send-and-retry state shared by controller tasks and decides from it whether a task
 * must be sent, is done or has failed. Subclasses set the command code, confirmation rule and
 * target in their constructors and build their packet in createCommandDataAfterSetPacketId, which
 * setUdpPacketId calls each time an id is assigned. A sender calls hasBeenSent after each
 * transmission and setConfirmed when an answer arrives; isNeedBeSent, isDone and isFailed read
 * what these update.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ControllerTask {

    public static final int UDP_PACKET_ID_UNDEFINED = -2;

    public static final byte RESEND_ATTEMPTS_MAX_COUNT = 0x02;
    public static final int TASK_ANSWER_WAITING_TIMEOUT = 1500;
    private static final int TASK_RESEND_TIMEOUT = 1500;
    private static final byte RESEND_ATTEMPTS_MAX_COUNT_FOR_PING = 0x02;
    protected static final boolean IS_DIRECT_CONTROL = true;

    protected byte[] commandDataForSending = null;
    protected byte commandCode;
    protected int dataLength;
    protected boolean canBeFailedByCreatingTime;
    protected AtomicBoolean needConfirm = new AtomicBoolean(false);
    protected ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.createUndefined();
    /**
     * Until setUdpPacketId runs, the id is -2 and commandDataForSending stays null.
     */
    protected int udpPacketId = UDP_PACKET_ID_UNDEFINED;
    protected String controllerMac;
    private boolean ping = false;
    long lastSentTime = 0;
    private AtomicBoolean confirmed = new AtomicBoolean(false);
    AtomicInteger sentTimesCount = new AtomicInteger(0);
    long timeOfCreatingThisTask = System.currentTimeMillis();

   public int getSentAttemptsCount() {
       return sentTimesCount.get();
   }

    public void setConfirmed(boolean isTrue){
        confirmed.set(isTrue);
    }

    public void hasBeenSent(){
        sentTimesCount.getAndIncrement();
        lastSentTime = System.currentTimeMillis();
    }

    public long getLastSentTime(){
        return lastSentTime;
    }

    public boolean isDone() {
        // A task without confirmation is done after its first send; one with confirmation is done
        // only once confirmed, however often it was sent.
        return ((!needConfirm.get()) && (sentTimesCount.get() > 0))
                || (needConfirm.get() && confirmed.get());
    }

    public boolean isNeedBeSent() {
        // The first send is always allowed; after that, resends go on while the task is not done
        // and fewer than two sends have happened. Both branches use a limit of 2, so ping and
        // other tasks get the same limit.
        if (ping) return sentTimesCount.get() == 0 || (!isDone() && sentTimesCount.get() < RESEND_ATTEMPTS_MAX_COUNT_FOR_PING);
        else return sentTimesCount.get() == 0 || (!isDone() && sentTimesCount.get() < RESEND_ATTEMPTS_MAX_COUNT);
    }

    public boolean isFailed(){
        if(isDone()) return false;
        // Example: a confirmed task sent twice, last at t=10000 ms and still unconfirmed, counts
        // as failed from t=11501 ms, when 10000 + 1500 is less than the current time.
        return (sentTimesCount.get() > RESEND_ATTEMPTS_MAX_COUNT) ||
                ((sentTimesCount.get() == RESEND_ATTEMPTS_MAX_COUNT) && (lastSentTime + TASK_ANSWER_WAITING_TIMEOUT) < System.currentTimeMillis()) ||
                isFailedByCreatingTime();
    }

    private boolean isFailedByCreatingTime() {
        if(!canBeFailedByCreatingTime) return false;
        // Three answer timeouts, 4500 ms after construction.
        long SHIFT = 3*TASK_ANSWER_WAITING_TIMEOUT;
        return (timeOfCreatingThisTask+SHIFT) < System.currentTimeMillis();
    }

    public byte[] getCommandDataForSending(){
        return commandDataForSending;
    }

    public byte getCommandCode(){
        return commandCode;
    }

    public void setCommandCode(byte commandCode){
        this.commandCode = commandCode;
    }

    public int getDataLength(){
        return dataLength;
    }

    public ControllerIdentifier getControllerIdentifier(){
        return controllerIdentifier;
    }

    public void setControllerIdentifier(ControllerIdentifier id){
        controllerIdentifier = id;
    }

    public int getUdpPacketId(){
        return udpPacketId;
    }

    public void setUdpPacketId(int udpPacketId){
        this.udpPacketId = udpPacketId;
        // Rebuilds the packet every time the id changes, so subclass fields used there must
        // already be set when this is called, including from a subclass constructor.
        createCommandDataAfterSetPacketId();
    }

    public void failed(){
        // Pushes the count past every limit, so isNeedBeSent returns false and, for a task not yet
        // done, isFailed returns true.
        sentTimesCount.set(Integer.MAX_VALUE);
    }

    public void setPing(boolean isPing){
        ping = isPing;
    }

    public boolean isPing(){
        return ping;
    }

    public boolean isNeedConfirm(){
        return needConfirm.get();
    }

    protected byte[] createDataOfDestinationMac(String mac) {
        byte[] macDest = Converter.getByteArrayFromHexString(mac);
        // A conversion whose length isn't 6 is replaced by six zero bytes, so a returned MAC is 6
        // bytes long.
        if (macDest.length != 6) macDest = new byte[6];
        return macDest;
    }

    abstract void createCommandDataAfterSetPacketId();

    int getResendTimeout(){
        return TASK_RESEND_TIMEOUT;
    }
}
