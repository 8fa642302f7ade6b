/*
 * Builds the direct-control UDP packet that reads, adds, rewrites or deletes timers on one
 * controller, with the action chosen by a command type byte. The constructor copies the caller's
 * timer set and fixes the command code and the confirmation rule. The packet itself is built only
 * when ControllerTask.setUdpPacketId runs createCommandDataAfterSetPacketId, which passes the
 * destination MAC, the type and the timers through createParams. createParams filters the timers
 * with ControllerTimerUtils.verifyEntitiesCount and then picks one of four parameter layouts.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerUtils;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.crypto.SecretKey;

public class BlockEntitiesTask extends ControllerTask {

    public static final byte GET_TIMERS = 0x00;
    public static final byte ADD_TIMERS = 0x01;
    public static final byte SET_TIMER = 0x02;
    public static final byte DELETE_TIMERS = 0x03;
    private SecretKey mSecretKey;

    private int mCommandType;

    private LinkedHashSet<ControllerTimer> mControllerTimers;

    public BlockEntitiesTask(ControllerIdentifier controllerIdentifier, String controllerMac, Byte commandType,
                             SecretKey secretKey, LinkedHashSet<ControllerTimer> controllerTimers){
        this.canBeFailedByCreatingTime = false;
        // With confirmation required, isDone stays false until setConfirmed(true), so the task is
        // resent within RESEND_ATTEMPTS_MAX_COUNT; since canBeFailedByCreatingTime is false, its
        // age alone never fails it.
        this.needConfirm.set(true);
        setCommandCode((byte) -8);

        this.controllerIdentifier = controllerIdentifier;
        this.controllerMac = controllerMac;
        mSecretKey = secretKey;

        mCommandType = commandType;
        // The set is copied so later changes by the caller don't alter the packet; a null set
        // throws NullPointerException here.
        mControllerTimers = new LinkedHashSet<>(controllerTimers);
    }

    public int getCommandType(){
        return mCommandType;
    }

    public LinkedHashSet<ControllerTimer> getControllerTimers(){
        return new LinkedHashSet<>(mControllerTimers);
    }

    @Override
    void createCommandDataAfterSetPacketId() {
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(commandCode);
        // mCommandType was stored as an int unboxed from the Byte, so the cast back to byte
        // restores the original value, e.g. DELETE_TIMERS stays 0x03.
        Object[] params = createParams(createDataOfDestinationMac(controllerMac),(byte) mCommandType, mControllerTimers);
        packet.setParameters(params);
        packet.setUdpPacketID(udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        commandDataForSending = packet.makePacket(IS_DIRECT_CONTROL,true);
        dataLength = packet.getDataLength();
    }

    private Object[] createParams(byte[] mac, Byte commandType, LinkedHashSet<ControllerTimer> controllerTimers){
        LinkedHashSet<ControllerTimer> newConntrollerTimers = ControllerTimerUtils.verifyEntitiesCount(controllerTimers);

        switch (commandType){
            case SET_TIMER:{
                // Only the first timer of the verified set is sent; if that set is empty, next()
                // throws NoSuchElementException.
                return createParams_SetTimer(mac,commandType,newConntrollerTimers.iterator().next());
            }
            case GET_TIMERS:{
                return createParams_GetTimers(mac,commandType);
            }
            case ADD_TIMERS:{
                return createParams_AddTimers(mac,commandType,newConntrollerTimers);
            }
            case DELETE_TIMERS:{
                return createParams_DeleteTimer(mac,commandType,newConntrollerTimers);
            }
            // An unknown command type yields an empty parameter array rather than an exception.
            default:{
                return new Object[]{};
            }
        }
    }

    private Object[] createParams_AddTimers(byte[] mac, Byte commandType, Collection<ControllerTimer> timers){
        // The count is truncated to a byte, so 300 timers would be written as 44 (300 minus 256).
        byte timersCount = (byte) timers.size();
        ArrayList<Byte> flags = ControllerTimerUtils.getFlags(timers);
        ArrayList<Long> timersData = ControllerTimerUtils.getTimersData((timers));
        Map<Byte,ArrayList<Byte>> entitiesNumbers = ControllerTimerUtils.getEntitiesTypesByTimersIndex(timers);
        Map<Byte,ArrayList<Integer>> entitiesChannels = ControllerTimerUtils.getEntitiesNumbersByTimersIndex(timers);
        Map<Byte,ArrayList<Integer>> entitiesValues = ControllerTimerUtils.getEntitiesValuesByTimersIndex(timers);
        // Same eight-slot order as createParams_SetTimer: MAC, type, count or timer number, flags,
        // timer data, then types, numbers and values, here as maps keyed by timer index.
        return new Object[]{mac,commandType,timersCount,flags,timersData,
        entitiesNumbers,entitiesChannels,entitiesValues};
    }

    private Object[] createParams_SetTimer(byte[] mac, Byte commandType, ControllerTimer timer){
            return new Object[]{mac,commandType,timer.getNumber(),timer.getFlags(),timer.getTimerData(),
            timer.getEntitiesTypes(),timer.getEntitiesNumbers(),
            timer.getEntitiesValues()};
    }

    private Object[] createParams_DeleteTimer(byte[] mac, Byte commandType, LinkedHashSet<ControllerTimer> timer){
        // Deletion carries only the MAC, the type and the timers' numbers; flags, timer data and
        // entities are not sent.
        return new Object[]{mac,commandType,ControllerTimerUtils.getTimersNumbers(timer)};
    }

    private Object[] createParams_GetTimers(byte[] mac, Byte commandType){
        // No timer data is packed for this type, so the constructor's timer set does not reach the
        // packet.
        return new Object[]{mac,commandType};
    }
}
