/*
 * Decodes a controller's timer table from raw bytes: a count byte followed by fixed 25-byte
 * records, each turned into a ControllerTimer. Each record holds a flag byte, an 8-byte packed
 * schedule and four 4-byte entities made of type, number and a 2-byte value. Whether a value is
 * read as signed depends on the controller's channel or parameter setup, found through
 * ControllersManager. If the controller is not known there, values are read as unsigned.
 */
package com.mivolin.core_1msmartphone.model.controllers.timer;

import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpacker;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Парсинг байтов таймеров
 */
class ControllerTimerParser {

    private static final String TAG_LOG = "cControllerTimerParser ";

    private static final String TAG = "1m_cControllerTimerParser";

    static ArrayList<ControllerTimer> parseTimers(ControllerIdentifier controllerIdentifier,
                                                  byte[] dataBytes)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseTimers() data = "
            + Converter.bytesToHex(dataBytes));

        ArrayList<ControllerTimer> result = new ArrayList<>();

        try {
            int currentPos = 0;
            // The count is a signed byte, so a count byte of 0x80 or above gives a negative count
            // and no timers are parsed.
            int maxCountTimers = dataBytes[currentPos++];

            // Timer i starts at offset 1 + 25 * i; for example, timer 2 starts at byte 51. The
            // slot index becomes the timer number.
            for (byte i = 0; i < maxCountTimers; i++) {
                ControllerTimer curTimer = parseTimer(controllerIdentifier, i, dataBytes, currentPos);
                // The offset advances by the fixed record size because parseTimer moves only its
                // own copy of currentPos: 25 = 1 flag byte + 8 schedule bytes + 4 entities of 4
                // bytes.
                currentPos += 25;

                result.add(curTimer);
            }

            return result;
        } catch (Exception ex) {
            // parseTimer catches its own errors, so a short record does not end up here; a failure
            // here discards every timer parsed so far and returns an empty list.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseTimers() Exception = " + ex
                + ", data = " + (dataBytes == null ? "NULL" : Converter.bytesToHex(dataBytes)));

            return new ArrayList<>();
        }
    }

    private static ControllerTimer parseTimer(ControllerIdentifier controllerIdentifier,
                                              byte timerNumber, byte[] dataBytes,
                                              int currentPos)
    {
        try {
            // Record layout from the start offset: byte 0 is flags, bytes 1 to 8 are the schedule,
            // bytes 9 to 24 are the entities.
            byte flags = dataBytes[currentPos++];

            byte[] timerDataBytes = new byte[8];
            System.arraycopy(dataBytes, currentPos, timerDataBytes, 0, timerDataBytes.length);
            long timerData = Converter.byteArrayToLong(timerDataBytes, true);

            currentPos += timerDataBytes.length;

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseTimer() timerNumber = "
                + timerNumber + ", timerData = " + Converter.bytesToHex(timerDataBytes));

            ArrayList<ControllerTimerEntity> entities = new ArrayList<>();
            // Exactly four entity slots per timer, empty ones included; each is a type byte, a
            // number byte, then two value bytes.
            for (int i = 0; i < 4; i++) {
                byte entityType = dataBytes[currentPos++];
                byte entityNumber = dataBytes[currentPos++];

                byte[] valueBytes = new byte[2];
                System.arraycopy(dataBytes, currentPos, valueBytes, 0, valueBytes.length);
                currentPos += valueBytes.length;

                Boolean isSignedEntity = ControllerTimerParser.isSignedEntity(
                    controllerIdentifier, entityType, entityNumber);
                // A null, meaning the controller or the signedness is unknown, falls back to
                // unsigned.
                isSignedEntity = isSignedEntity != null ? isSignedEntity : false;

                int value = Converter.byteArrayToInt(valueBytes, isSignedEntity);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseTimer() entity type = "
                    + entityType
                    + ", number = "
                    + entityNumber
                    + ", value = "
                    + value);

                entities.add(new ControllerTimerEntity(entityType, entityNumber, value));
            }

            return new ControllerTimer(controllerIdentifier, timerNumber, flags, timerData, entities);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseTimer() Exception = " + ex
                + ", offset = " + currentPos
                + ", data = " + (dataBytes == null ? "NULL" : Arrays.toString(dataBytes)));

            // A record that runs past the end of the data yields a placeholder carrying this
            // identifier and slot number, so the list still has one entry per counted slot.
            ControllerTimer undefinedTimer = ControllerTimerUtils.createUndefined();
            undefinedTimer.setControllerIdentifier(controllerIdentifier);
            undefinedTimer.setNumber(timerNumber);
            return undefinedTimer;
        }
    }

    private static Boolean isSignedEntity(ControllerIdentifier controllerIdentifier,
                                          byte entityType,
                                          byte entityNumber)
    {
        // Only channel-or-parameter entities can be signed; null is returned when the controller
        // is not registered, and otherwise the controller's channel or parameter data decides.
        if (entityType != ControllerTimerEntity.TYPE_CHANNEL_OR_PARAM) {
            return false;
        }

        Controller controller = ControllersManager.getInstance().
            getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return null;
        }

        // The entity number carries a flag that chooses channel or parameter; both helpers strip
        // that flag before looking up the plain number.
        return ConfigUnpacker.isEntityChannel(entityNumber)
            ? isSignedEntity_Channel(controller, entityNumber)
            : isSignedEntity_Param(controller, entityNumber);
    }

    private static Boolean isSignedEntity_Channel(Controller controller, int entityNumber) {
        int curChannelOrParamNumber =
            ConfigUnpacker.getChannelOrParamNumberWithoutBitFlagChannelOrParam(entityNumber);

        // A null result here is read as unsigned by parseTimer.
        return ControllersHelper.getSignedByChannelsNumbers(controller)
            .get(curChannelOrParamNumber);
    }

    private static Boolean isSignedEntity_Param(Controller controller, int entityNumber) {
        int curChannelOrParamNumber =
            ConfigUnpacker.getChannelOrParamNumberWithoutBitFlagChannelOrParam(entityNumber);

        // Parameter signedness is asked for together with the controller's current mode parameter
        // value, so the same parameter number can decode differently from one mode to another.
        int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);

        return controller.getHelper().isParamSigned(valueOfModeParam, curChannelOrParamNumber);
    }
}
