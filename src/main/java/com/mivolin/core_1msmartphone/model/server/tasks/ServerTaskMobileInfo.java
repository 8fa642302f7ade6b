/*
 * Encodes the phone's description into the payload for command code 1. createDataByParams runs
 * from the Object[] constructor through ServerTaskUdpBase and reads the array built by
 * ServerTaskParamsBuilder.buildParams_MobileInfo. It concatenates seven blocks in fixed order:
 * MAC, OS version, model, alias, language, system keys and FCM ID. Every block has either a fixed
 * width or its own length prefix, so the receiver can split them. The result is stored in
 * mTaskData and also returned. The byte[] constructor skips encoding and keeps a ready slice
 * unchanged.
 */
package com.mivolin.core_1msmartphone.model.server.tasks;

import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

/**
 * Отправка на сервер информации о мобиле
 */
public class ServerTaskMobileInfo extends ServerTaskUdpBase {
    private static final String TAG = "1m_" + "cServerTaskMobileInfo";
    private static final String TAG_LOG = "cServerTaskMobileInfo ";

    // количество параметров
    static final int PARAMS_COUNT                       = 8;

    // в параметрах элементы всегда селылаются на одинаковых позициях, что бы не путать при создании задачи
    static final int PARAM_NUMBER_UID                   = 0;  // ID в нашей системе (если есть)
    /**
     * Slot indexes are shared with ServerTaskParamsBuilder. createDataByParams casts each slot to
     * the type it expects, so a value of another type there throws ClassCastException.
     */
    static final int PARAM_NUMBER_MAC                   = 1;  // MAC
    static final int PARAM_NUMBER_OS_VERSION            = 2;  // версия ОС заданного формата
    static final int PARAM_NUMBER_MODEL                 = 3;  // модель
    static final int PARAM_NUMBER_ALIAS                 = 4;  // алиас, если задан
    static final int PARAM_NUMBER_LANGUAGE              = 5;  // язык и регион
    static final int PARAM_NUMBER_SYSTEMS_KEYS          = 6;  // ключи системы и их версии
    static final int PARAM_NUMBER_FCM_ID                = 7;  // FCM ID

    /**
     * First byte of the OS version block.
     */
    private static final byte OS_TYPE_ANDROID = (byte)1;

    /**
     * Every system key takes exactly this many bytes, and this value is also written into the keys
     * block header.
     */
    private static final byte BYTES_COUNT_SYSTEM_KEY_LENGTH     = (byte)20;
    /**
     * One type byte plus the five version bytes from
     * DeviceHelper.getAndroidVersion_ByteArray_5Bytes.
     */
    private static final byte BYTES_COUNT_OS_VERSION            = (byte)6;

    /**
     * Runs createDataByParams through the base constructor, so mTaskData is filled once
     * construction ends.
     */
    public ServerTaskMobileInfo(Object[] params) {
        super(params);
    }

    ServerTaskMobileInfo(byte[] data) {
        super(data);
    }

    /**
     * Returns 1 even for tasks the factory built from code -126.
     */
    @Override
    public byte getCommandCode() {
        return ServerTaskUdpConstants.COMMAND_CODE_MOBILE_SERVER_SMARTPHONES_INFO;
    }

    @Override
    byte[] createDataByParams(Object[] params) {
        // Block builders are called in the same order their output is laid out below.
        byte[] mac          = createBytesOfMac((String)params[PARAM_NUMBER_MAC]);
        byte[] osVersion    = createBytesOfOsVersion((byte[])params[PARAM_NUMBER_OS_VERSION]);
        byte[] model        = createBytesOfModel((String)params[PARAM_NUMBER_MODEL]);
        byte[] alias        = createBytesOfLabel((String)params[PARAM_NUMBER_ALIAS]);
        byte[] locale       = createBytesOfLanguage((String)params[PARAM_NUMBER_LANGUAGE]);
        byte[] keys         = createBytesOfSystemsKeys((ArrayList<String>)params[PARAM_NUMBER_SYSTEMS_KEYS]);
        byte[] fcmId        = createBytesOfFcmId((String)params[PARAM_NUMBER_FCM_ID]);

        // Total length is the sum of the blocks. For example, model "Pixel" (5 UTF-8 bytes), an
        // empty alias, locale "en_US", one key and an empty FCM ID give 6+6+6+1+6+22+2 = 49 bytes.
        mTaskData = new byte[mac.length + osVersion.length + model.length + alias.length + locale.length + keys.length + fcmId.length];

        // index advances by each block's length, so each block starts right where the previous one
        // ended.
        int index = 0;
        System.arraycopy(mac, 0, mTaskData, index, mac.length);                 // MAC
        index += mac.length;
        System.arraycopy(osVersion, 0, mTaskData, index, osVersion.length);     // версия Android
        index += osVersion.length;
        System.arraycopy(model, 0, mTaskData, index, model.length);             // модель
        index += model.length;
        System.arraycopy(alias, 0, mTaskData, index, alias.length);             // наш собственный алиас, который мы выставили
        index += alias.length;
        System.arraycopy(locale, 0, mTaskData, index, locale.length);           // язык и регион
        index += locale.length;
        System.arraycopy(keys, 0, mTaskData, index, keys.length);               // ключи и их версии
        index += keys.length;
        System.arraycopy(fcmId, 0, mTaskData, index, fcmId.length);             // FCM ID

        return mTaskData;
    }

    private byte[] createBytesOfMac(String mac) {
        try {
            // Colons are stripped and letters uppercased before hex decoding, so
            // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" and then six bytes.
            byte[] byteArrayFromHexString = Converter.getByteArrayFromHexString(mac.replace(":", "").toUpperCase());
            // A decoded length other than six, or any exception while converting, yields six zero
            // bytes, which keeps the block fixed-size.
            if (byteArrayFromHexString.length != 6)
                return new byte[6];

            return byteArrayFromHexString;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createBytesOfMac() Exception = " + ex + ", mac = " + mac);
        }

        return new byte[6];
    }

    private byte[] createBytesOfOsVersion(byte[] osVersion) {
        // длина блока всегда одинаковая
        // данные поля:
        // byte-1 - ANDROID = 0x01
        // byte-2, ... . byte-6 - версия Android, всего 5 байт

        byte[] bytes = new byte[BYTES_COUNT_OS_VERSION];
        bytes[0] = OS_TYPE_ANDROID;
        // osVersion may hold at most five bytes or arraycopy throws; shorter input leaves trailing
        // zeros.
        System.arraycopy(osVersion, 0, bytes, 1, osVersion.length);
        return bytes;
    }

    private byte[] createBytesOfModel(String model) {
        byte[] stringUtf8ToByteArray = Converter.stringUtf8ToByteArray(model);

        // Length-prefixed string: one byte for the UTF-8 byte count, then the bytes. The cast
        // keeps only the low eight bits, so the count is exact only up to 255. Alias and language
        // use the same form.
        byte[] bytes = new byte[1 + stringUtf8ToByteArray.length];
        bytes[0] = (byte)stringUtf8ToByteArray.length;
        System.arraycopy(stringUtf8ToByteArray, 0, bytes, 1, stringUtf8ToByteArray.length);
        return bytes;
    }

    private byte[] createBytesOfLabel(String label) {
        byte[] stringUtf8ToByteArray = Converter.stringUtf8ToByteArray(label);

        byte[] bytes = new byte[1 + stringUtf8ToByteArray.length];
        bytes[0] = (byte)stringUtf8ToByteArray.length;
        System.arraycopy(stringUtf8ToByteArray, 0, bytes, 1, stringUtf8ToByteArray.length);
        return bytes;
    }

    private byte[] createBytesOfLanguage(String language) {
        byte[] stringUtf8ToByteArray = Converter.stringUtf8ToByteArray(language);

        byte[] bytes = new byte[1 + stringUtf8ToByteArray.length];
        bytes[0] = (byte)stringUtf8ToByteArray.length;
        System.arraycopy(stringUtf8ToByteArray, 0, bytes, 1, stringUtf8ToByteArray.length);
        return bytes;
    }

    private byte[] createBytesOfSystemsKeys(ArrayList<String> systemsKeys) {
        byte keysCount = (byte)systemsKeys.size();
        // The block is two header bytes (key count, key length) plus 20 bytes per key; two keys
        // give 2 + 40 = 42 bytes.
        byte[] bytes = new byte[2 + keysCount * BYTES_COUNT_SYSTEM_KEY_LENGTH];
        bytes[0] = keysCount;
        bytes[1] = BYTES_COUNT_SYSTEM_KEY_LENGTH;

        int index = 2;
        for (String systemKey: systemsKeys) {
            System.arraycopy(createBytesOfSystemKey(systemKey), 0, bytes, index, BYTES_COUNT_SYSTEM_KEY_LENGTH);
            index += BYTES_COUNT_SYSTEM_KEY_LENGTH;
        }

        return bytes;
    }

    private byte[] createBytesOfSystemKey(String systemKey) {
        byte[] bytes = Converter.stringUtf8ToByteArray(systemKey);
        // A key whose UTF-8 form is not exactly 20 bytes becomes 20 zero bytes, so every slot
        // keeps the declared width.
        if (bytes.length != BYTES_COUNT_SYSTEM_KEY_LENGTH)
            return new byte[BYTES_COUNT_SYSTEM_KEY_LENGTH];

        return bytes;
    }

    private byte[] createBytesOfFcmId(String fcmId) {
        byte[] stringUtf8ToByteArray = Converter.stringUtf8ToByteArray(fcmId);

        // Unlike model, alias and language, the FCM ID gets a two-byte length prefix from
        // Converter.intToByteArray_2, followed by its UTF-8 bytes.
        byte[] fcmLength = Converter.intToByteArray_2(stringUtf8ToByteArray.length, true);

        byte[] bytes = new byte[fcmLength.length + stringUtf8ToByteArray.length];
        System.arraycopy(fcmLength, 0, bytes, 0, fcmLength.length);
        System.arraycopy(stringUtf8ToByteArray, 0, bytes, fcmLength.length, stringUtf8ToByteArray.length);
        return bytes;
    }

}
