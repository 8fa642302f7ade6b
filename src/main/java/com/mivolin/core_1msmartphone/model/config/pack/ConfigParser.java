/*
 * Unpacks a binary configuration into a ConfigParsedData holding the config version, the structure
 * version, controller MAC lists, raw timer, step and counter records, scenarios, settings and
 * notification objects. The constructor copies the input bytes, and parse() runs parseHeader()
 * first, because the header sets the structure version and the absolute offsets of each data
 * group. Each group parser then reads from its own offset and fills its own field. The structure
 * version decides whether step counts take 1 or 2 bytes and whether notifications and counters are
 * read at all. Any read outside the array or bad length is logged and turned into
 * ConfigUnpackException.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import com.mivolin.core_1msmartphone.model.backup.BackupStructureVersionUtils;
import com.mivolin.core_1msmartphone.model.config.pack.notifications.AddressesPacker;
import com.mivolin.core_1msmartphone.model.config.pack.notifications.MessagesPacker;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

// из mConfig извлекаем данные конфигурации
// Примечание: при извлечении учитываем версию структуры конфигурации mConfigStructureVersion

class ConfigParser {

    private static final String TAG = "1m_" + "csConfigParser";
    private static final String TAG_LOG = "csConfigParser ";

    /**
     * Private copy of the input; every pointer below is an absolute index into this array.
     */
    private byte[] mConfig;

    // данные конфигурации; извлекаются при вызове parse()
    private long mConfigVersion;
    /**
     * Set by parseHeader(); read later by the step-count helpers and by the notifications and
     * counters gates, so it must be filled before any group is parsed.
     */
    private int mConfigStructureVersion;
    private ArrayList<String> mGroupUseMacsOfControllers;
    private ArrayList<String> mGroupChangeMacsOfControllers;
    private ArrayList<byte[]> mGroupTimersData;
    private ArrayList<byte[]> mGroupStepsData;
    private ArrayList<byte[]> mGroupCountersData;
    private ArrayList<ConfigParsedDataScenario> mGroupScenariosData;
    private ConfigParsedDataSettings mGroupSettingsData;
    private ConfigParsedDataNotifications mNotificationsData;

    // указатели для извлечения данных; устанавливаются при разборе заголовка конфигурации
    private int mPointerGroupUse;
    /**
     * Every group pointer is an absolute offset into mConfig, and 0 means the group is absent; the
     * header itself occupies bytes 0..27, so no group can start at 0.
     */
    private int mPointerGroupChange;
    private int mPointerGroupTimers;
    private int mPointerGroupSteps;
    private int mPointerGroupScenarios;
    private int mPointerGroupSettings;
    private int mPointerGroupCounters;
    /**
     * Stays 0 when parseHeader() finds no notifications pointer in the header.
     */
    private int mPointerGroupNotification;

    /**
     * Logs the whole input as hex, then copies it, so later changes to the caller's array do not
     * affect parsing.
     */
    ConfigParser(byte[] config) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ConfigParser() config = " + Converter.bytesToHex(config));
        mConfig = new byte[config.length];
        System.arraycopy(config, 0, mConfig, 0, config.length);
    }

    // разбираем конфигурацию и возвращаем результат разбора - данные конфигурации;
    // при isStepsCountLegacy=true количество шагов всегда читается из 1 байта
    ConfigParsedData parse(boolean isStepsCountLegacy) throws ConfigUnpackException {
        ConfigParsedData configParsedData = new ConfigParsedData();

        // разбор заголовка требуется для определения указателей на данные
        parseHeader();

        // разбор данных
        parseGroupUse();
        // Each group parser reads only from its own pointer and writes only its own field, so
        // their order does not change the result; all of them need the values from parseHeader().
        // The first failure throws out of parse() and no partial result is returned.
        parseGroupChange();
        parseGroupTimers();
        parseGroupSteps(isStepsCountLegacy);
        parseGroupScenarios(isStepsCountLegacy);
        parseGroupSettings();
        parseNotificationsObjects();
        parseCountersObjects();

        // заполняем возвращаемый результат разобранными данными конфигурации
        configParsedData.configVersion = mConfigVersion;
        configParsedData.configStructureVersion = mConfigStructureVersion;
        // The result holds the same list and object instances as this parser's fields, not copies.
        configParsedData.groupUseMacsOfControllers = mGroupUseMacsOfControllers;
        configParsedData.groupChangeMacsOfControllers = mGroupChangeMacsOfControllers;
        configParsedData.groupTimersData = mGroupTimersData;
        configParsedData.groupStepsData = mGroupStepsData;
        configParsedData.groupScenariosData = mGroupScenariosData;
        configParsedData.groupSettingsData = mGroupSettingsData;
        configParsedData.notificationsData = mNotificationsData;
        configParsedData.countersData = mGroupCountersData;

        return configParsedData;
    }

    /**
     * Reads the fixed part of the header field by field with a running offset, then decides from
     * pointer values whether the optional notifications and counters pointers are present.
     */
    private void parseHeader() throws ConfigUnpackException {
        try {
            byte[] header;

            // 8 bytes of version, 2 + 2 bytes, six 2-byte pointers and up to two optional 2-byte
            // pointers: 8 + 2 + 2 + 12 + 2 + 2 = 28; a config shorter than 28 bytes makes this
            // copy throw, which ends in ConfigUnpackException.
            int headerLength = 28;

            header = new byte[headerLength];
            System.arraycopy(mConfig, 0, header, 0, headerLength);

            int offset = 0;
            int length;

            length = 8;
            byte[] buffLong = new byte[length];
            System.arraycopy(header, 0, buffLong, 0, length);
            offset += length;
            // Bytes 0..7 hold the config version.
            mConfigVersion = Converter.byteArrayToLong(buffLong, false);

            // Bytes 8..9 are read and passed over; only the offset advance matters for the fields
            // after them.
            length = 2;
            byte[] buffInt = new byte[length];
            System.arraycopy(header, offset, buffInt, 0, length);
            offset += length;
            Converter.byteArrayToInt(buffInt, false);

            length = 2;
            byte[] buffInt1 = new byte[length];
            System.arraycopy(header, offset, buffInt1, 0, length);
            offset += length;
            // Bytes 10..11 hold the structure version.
            mConfigStructureVersion = Converter.byteArrayToInt(buffInt1, false);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseHeader() mConfigStructureVersion = " + mConfigStructureVersion);

            length = 2;
            byte[] buffInt2 = new byte[length];
            System.arraycopy(header, offset, buffInt2, 0, length);
            offset += length;
            // Bytes 12..23 hold six pointers in order: use, change, timers, steps, scenarios,
            // settings; after the sixth the offset is 24.
            mPointerGroupUse = Converter.byteArrayToInt(buffInt2, false);

            length = 2;
            byte[] buffInt3 = new byte[length];
            System.arraycopy(header, offset, buffInt3, 0, length);
            offset += length;
            mPointerGroupChange = Converter.byteArrayToInt(buffInt3, false);

            length = 2;
            byte[] buffInt4 = new byte[length];
            System.arraycopy(header, offset, buffInt4, 0, length);
            offset += length;
            mPointerGroupTimers = Converter.byteArrayToInt(buffInt4, false);

            length = 2;
            byte[] buffInt5 = new byte[length];
            System.arraycopy(header, offset, buffInt5, 0, length);
            offset += length;
            mPointerGroupSteps = Converter.byteArrayToInt(buffInt5, false);

            length = 2;
            byte[] buffInt6 = new byte[length];
            System.arraycopy(header, offset, buffInt6, 0, length);
            offset += length;
            mPointerGroupScenarios = Converter.byteArrayToInt(buffInt6, false);

            length = 2;
            byte[] buffInt7 = new byte[length];
            System.arraycopy(header, offset, buffInt7, 0, length);
            offset += length;
            mPointerGroupSettings = Converter.byteArrayToInt(buffInt7, false);

            // Example: a settings pointer of 24 means the settings data starts right at byte 24,
            // so there is no notifications pointer; any other value makes bytes 24..25 the
            // notifications pointer and moves the offset to 26.
            if (isAbsentPointerGroupNotification(mPointerGroupSettings, offset)) {
                // данные настроек начинаются сразу за прочитанной частью заголовка -
                // значит, указателя на уведомления в заголовке нет
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseHeader() isAbsentPointerGroupNotification == TRUE, mPointerGroupSettings = " + mPointerGroupSettings + ", offsetHeader = " + offset);
                mPointerGroupNotification = 0;
            } else {
                length = 2;
                byte[] buffInt8 = new byte[length];
                System.arraycopy(header, offset, buffInt8, 0, length);
                offset += length;
                mPointerGroupNotification = Converter.byteArrayToInt(buffInt8, false);
            }

            // Example, after the notifications pointer was read (offset 26): a notifications
            // pointer of 26 means no counters pointer, while 28 makes bytes 26..27 the counters
            // pointer.
            if (isAbsentPointerCounters(mPointerGroupNotification, offset)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseHeader() isAbsentPointerCounters == TRUE, mPointerGroupNotification = " + mPointerGroupNotification + ", offsetHeader = " + offset);
                mPointerGroupCounters = 0;
            } else {
                length = 2;
                byte[] buffInt9 = new byte[length];
                System.arraycopy(header, offset, buffInt9, 0, length);
                // The offset is not advanced because this is the last header field.
                mPointerGroupCounters = Converter.byteArrayToInt(buffInt9, false);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseHeader() Exception = " + e);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Fills the controller MAC list for the "use" group; a zero pointer gives an empty list
     * instead of null.
     */
    private void parseGroupUse() throws ConfigUnpackException {
        try {
            if (mPointerGroupUse == 0) {
                mGroupUseMacsOfControllers = new ArrayList<>();
                return;
            }

            // 1 байт количества записей + записи по (1 байт типа + 6 байт MAC)
            int length = 1 + mConfig[mPointerGroupUse] * (1 + 6);
            byte[] buff = new byte[length];
            System.arraycopy(mConfig, mPointerGroupUse, buff, 0, length);

            mGroupUseMacsOfControllers = unpackMacsOfControllersFromGroupOfItems(buff);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseGroupUse() Exception = " + e);
            throw new ConfigUnpackException();
        }

    }

    /**
     * Same layout and handling as parseGroupUse(), for the "change" group.
     */
    private void parseGroupChange() throws ConfigUnpackException {
        try {
            if (mPointerGroupChange == 0) {
                mGroupChangeMacsOfControllers = new ArrayList<>();
                return;
            }

            // 1 байт количества записей + записи по (1 байт типа + 6 байт MAC)
            int length = 1 + mConfig[mPointerGroupChange] * (1 + 6);
            byte[] buff = new byte[length];
            System.arraycopy(mConfig, mPointerGroupChange, buff, 0, length);

            mGroupChangeMacsOfControllers = unpackMacsOfControllersFromGroupOfItems(buff);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseGroupChange() Exception = " + e);
            throw new ConfigUnpackException();
        }
    }

    // на входе группа записей вида:
    // [количество][тип][mac][тип][mac]...
    // возвращает MAC адреса записей с типом 0, извлеченные из группы записей
    private ArrayList<String> unpackMacsOfControllersFromGroupOfItems(byte[] group) throws ConfigUnpackException {
        // Only records of type 0 contribute a MAC; the result is empty when no record has that
        // type.
        ArrayList<String> resultMacsOfControllers = new ArrayList<>();
        try {
            int typeControllers = 0; // тип записи, содержащей MAC контроллера

            int offset = 0;
            int length;
            byte[] buff;

            // количество записей
            length = 1;
            // The count is signed, so a value of 0x80 or more is negative and the loop below runs
            // zero times.
            byte countControllers = group[offset]; // просто считываем 1 байт
            offset += length;

            for (int i = 0; i < countControllers; i++) {
                length = 1;
                byte typeController = group[offset];
                offset += length;
                // Records of other types still take 1 + 6 bytes, so the else branch skips 6 bytes
                // to keep the offset on record boundaries.
                if (typeController == typeControllers) {
                    // mac
                    length = 6;
                    buff = new byte[length];
                    System.arraycopy(group, offset, buff, 0, length);
                    offset += length;
                    String mac = Converter.byteArrayToString(buff);

                    // The 6 bytes are turned into a string by Converter and then formatted by
                    // ControllersHelper.formatMac before being stored.
                    resultMacsOfControllers.add(ControllersHelper.formatMac(mac));
                } else {
                    // записи других типов пропускаем
                    offset += 6;
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpackMacsOfControllersFromGroupOfItems() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return resultMacsOfControllers;
    }

    /**
     * Unlike the MAC groups, the zero-pointer check is outside the try block; it needs no array
     * access.
     */
    private void parseGroupTimers() throws ConfigUnpackException {
        if (mPointerGroupTimers == 0) {
            mGroupTimersData = new ArrayList<>();
            return;
        }

        try {
            // 1 байт количества записей + записи по 8 байт
            int length = 1 + mConfig[mPointerGroupTimers] * 8;
            byte[] buff = new byte[length];
            System.arraycopy(mConfig, mPointerGroupTimers, buff, 0, length);

            mGroupTimersData = unpackTimersData(buff);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseGroupTimers() Exception = " + e);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Splits a [count][8 bytes]... block into one raw 8-byte array per timer, in stored order.
     */
    private ArrayList<byte[]> unpackTimersData(byte[] bufConfig) throws ConfigUnpackException {
        ArrayList<byte[]> resultTimersData = new ArrayList<>();

        try {
            byte[] buff;

            int offset = 0;
            int length;

            // количество записей
            length = 1;
            byte countItems = bufConfig[offset]; // просто считываем 1 байт
            offset += length;

            for (int i = 0; i < countItems; i++) {
                length = 8;
                buff = new byte[length];
                // A fresh array per record, so list entries never share storage with each other or
                // with mConfig.
                System.arraycopy(bufConfig, offset, buff, 0, buff.length);
                offset += length;
                resultTimersData.add(buff);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpackTimersData() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return resultTimersData;
    }

    /**
     * Same as unpackTimersData() but with 10-byte records; used by parseCountersObjects().
     */
    private ArrayList<byte[]> unpackCountersData(byte[] bufConfig) throws ConfigUnpackException {
        ArrayList<byte[]> resultCountersData = new ArrayList<>();

        try {
            byte[] buff;

            int offset = 0;
            int length;

            // количество записей
            length = 1;
            byte countItems = bufConfig[offset]; // просто считываем 1 байт
            offset += length;

            for (int i = 0; i < countItems; i++) {
                length = 10;
                buff = new byte[length];
                System.arraycopy(bufConfig, offset, buff, 0, buff.length);
                offset += length;
                resultCountersData.add(buff);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpackCountersData() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return resultCountersData;
    }

    /**
     * Steps are stored as a count field of 1 or 2 bytes followed by 10-byte records; the width of
     * the count field depends on the legacy flag and the structure version.
     */
    private void parseGroupSteps(boolean isStepsCountLegacy) throws ConfigUnpackException {
        if (mPointerGroupSteps == 0) {
            mGroupStepsData = new ArrayList<>();
            return;
        }

        try {
            int countSteps = getStepsCount(isStepsCountLegacy);
            int stepsCountSize = getStepsCountSize(isStepsCountLegacy);  // поле с количеством шагов может быть размером 1 или 2 байта (в зависимости от версии структуры бэкапа)

            // Example: a 2-byte count of 300 copies 3000 bytes starting at mPointerGroupSteps + 2.
            byte[] buff = new byte[countSteps * 10];
            System.arraycopy(mConfig, mPointerGroupSteps + stepsCountSize, buff, 0, buff.length);

            mGroupStepsData = unpackStepsData(buff, countSteps);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseGroupSteps() Exception = " + e + ", mPointerGroupSteps = " + mPointerGroupSteps + ", mConfig.length = " + mConfig.length);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Uses the same condition as getStepsCount() and getSizeScenarioData(); all three must agree
     * or step and scenario offsets shift.
     */
    private int getStepsCountSize(boolean isStepsCountLegacy) {
        if (isStepsCountLegacy || !BackupStructureVersionUtils.isStepsCountTwoBytes(mConfigStructureVersion)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A 1-byte count ranges 0..255; a 2-byte count is decoded by Converter.
     */
    private int getStepsCount(boolean isStepsCountLegacy) {
        if (isStepsCountLegacy || !BackupStructureVersionUtils.isStepsCountTwoBytes(mConfigStructureVersion)) {
            return getStepsCount_OneByte();
        } else {
            return getStepsCount_TwoBytes();
        }
    }

    /**
     * Masking with 0xFF turns a stored 0xFF into 255 instead of -1.
     */
    private int getStepsCount_OneByte() {
        // количество шагов читаем как беззнаковое значение
        return mConfig[mPointerGroupSteps] & 0xFF;
    }

    /**
     * Reads the 2-byte count at the start of the steps group.
     */
    private int getStepsCount_TwoBytes() {
        byte[] bytesCount = new byte[2];
        System.arraycopy(mConfig, mPointerGroupSteps, bytesCount, 0, 2);
        return Converter.byteArrayToInt(bytesCount, false);
    }

    /**
     * bufConfig holds only the records, with no count field, so the count comes in as an argument;
     * a bufConfig shorter than countSteps * 10 makes the copy throw.
     */
    private ArrayList<byte[]> unpackStepsData(byte[] bufConfig, int countSteps) throws ConfigUnpackException {
        ArrayList<byte[]> resultStepsData = new ArrayList<>();

        byte[] buff;

        int indexStartCurrentStep = 0; // стартовый индекс шага в bufConfig
        try {
            for (int i = 0; i < countSteps; i++) {
                buff = new byte[10];
                System.arraycopy(bufConfig, indexStartCurrentStep, buff, 0, buff.length);
                indexStartCurrentStep += 10;
                resultStepsData.add(buff);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpackStepsData() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return resultStepsData;
    }

    /**
     * Scenario records grow by one byte when step counts are 2 bytes wide, so the block length
     * depends on the same flag and version as parseGroupSteps().
     */
    private void parseGroupScenarios(boolean isStepsCountLegacy) throws ConfigUnpackException {
        if (mPointerGroupScenarios == 0) {
            mGroupScenariosData = new ArrayList<>();
            return;
        }

        try {
            // 1 байт количества записей + записи сценариев
            int length = 1 + mConfig[mPointerGroupScenarios] * getSizeScenarioData(isStepsCountLegacy);
            byte[] buff = new byte[length];
            System.arraycopy(mConfig, mPointerGroupScenarios, buff, 0, buff.length);

            mGroupScenariosData = unpackScenariosData(buff, isStepsCountLegacy);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseGroupScenarios() Exception = " + e + ", mConfig = "+ Converter.bytesToHex(mConfig) +", mPointerGroupScenarios = "+mPointerGroupScenarios);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Record layout: 1 byte type, 2 bytes number of the first step, then a step count of 1 or 2
     * bytes, giving 4 or 5 bytes.
     */
    private int getSizeScenarioData(boolean isStepsCountLegacy) {
        if (isStepsCountLegacy || !BackupStructureVersionUtils.isStepsCountTwoBytes(mConfigStructureVersion)) {
            return 4;
        } else {
            return 4 + 1;
        }
    }

    /**
     * Decodes each scenario record into a ConfigParsedDataScenario, moving the offset by exactly
     * one record size per iteration.
     */
    private ArrayList<ConfigParsedDataScenario> unpackScenariosData(byte[] bufConfig, boolean isStepsCountLegacy) throws ConfigUnpackException {
        ArrayList<ConfigParsedDataScenario> resultScenariosData = new ArrayList<>();

        byte[] buff;

        int offset = 0;
        int length;

        // Width of the step-count field, taken from the same rule as the steps group.
        int fieldNumberStepSize = getStepsCountSize(isStepsCountLegacy);

        try {
            // количество записей
            length = 1;
            byte countItems = bufConfig[offset]; // просто считываем 1 байт
            offset += length;

            for (int i = 0; i < countItems; i++) {
                ConfigParsedDataScenario scenario = new ConfigParsedDataScenario();
                length = 1;
                scenario.type = bufConfig[offset];
                offset += length;
                // A type byte of 0xFF reads as -1 and marks a record whose step fields are not
                // decoded: both become -1, but its 2 + count-size bytes are still skipped so the
                // next record stays aligned.
                if (scenario.type == -1) {
                    scenario.numberOfFirstStep = -1;
                    offset += 2;
                    scenario.countOfSteps = -1;
                } else {
                    buff = new byte[2];
                    System.arraycopy(bufConfig, offset, buff, 0, buff.length);
                    offset += buff.length;
                    scenario.numberOfFirstStep = Converter.byteArrayToInt(buff, false);
                    // The count is read at the current offset without moving it; the shared
                    // advance below covers both branches.
                    scenario.countOfSteps = getStepsCountForUnpackScenariosData(bufConfig, offset, fieldNumberStepSize);
                }

                // Common advance past the step-count field, for empty and filled records alike.
                offset += fieldNumberStepSize;
                resultScenariosData.add(scenario);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpackScenariosData() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return resultScenariosData;
    }

    /**
     * Reads a 1-byte count as unsigned (0..255) or a 2-byte count through Converter, matching
     * getStepsCountSize().
     */
    private int getStepsCountForUnpackScenariosData(byte[] bufConfig, int offset, int fieldNumberStepSize) {
        if (fieldNumberStepSize == 1) {
            // количество шагов читаем как беззнаковое значение
            return bufConfig[offset] & 0xFF;
        } else {
            byte[] bytesCount = new byte[2];
            System.arraycopy(bufConfig, offset, bytesCount, 0, bytesCount.length);
            return Converter.byteArrayToInt(bytesCount, false);
        }
    }

    /**
     * Always creates the settings object, so the result never holds null settings.
     */
    private void parseGroupSettings() throws ConfigUnpackException {
        mGroupSettingsData = new ConfigParsedDataSettings();

        if (mPointerGroupSettings == 0) {
            // With no settings group, the time-zone offset is 0 and sunrise/sunset data comes from
            // LocationHelper.createNullSunriseSunsetData().
            mGroupSettingsData.timeZoneUtcOffset_Minutes = 0;
            mGroupSettingsData.sunriseSunsetData = LocationHelper.createNullSunriseSunsetData();
            return;
        }

        try {
            byte[] bufOffset = new byte[2];
            System.arraycopy(mConfig, mPointerGroupSettings, bufOffset, 0, 2);

            // Settings run from the pointer to the end of the config minus its last 2 bytes;
            // example: length 100 and pointer 60 give 100 - 60 - 2 - 2 = 36 bytes, copied from
            // index 62 through 97.
            int length = mConfig.length - mPointerGroupSettings - 2 - 2; // без 2 байт смещения часового пояса и последних 2 байт конфигурации
            byte[] buff = new byte[length];
            System.arraycopy(mConfig, mPointerGroupSettings + 2, buff, 0, buff.length);

            // Decoded with the signed flag, so negative time-zone offsets in minutes are kept.
            mGroupSettingsData.timeZoneUtcOffset_Minutes = Converter.byteArrayToInt(bufOffset, true); // смещение читается со знаком
            mGroupSettingsData.sunriseSunsetData = buff;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseGroupSettings() Exception = " + e);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Разбираем уведомления, адреса, группы адресов и сообщения,
     * если версия структуры их поддерживает и указатель на уведомления задан.
     */
    private void parseNotificationsObjects() throws ConfigUnpackException {
        // Notifications are read only if the structure version supports them and the header gave a
        // pointer; otherwise four empty lists are stored.
        if (!BackupStructureVersionUtils.isNotifications(mConfigStructureVersion)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseNotificationsObjects() RETURN EMPTY, mConfigStructureVersion = " + mConfigStructureVersion);
            createEmptyDataOfNotificationsObjects();
            return;
        }

        if (mPointerGroupNotification == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseNotificationsObjects() RETURN EMPTY, mPointerGroupNotification = 0");
            createEmptyDataOfNotificationsObjects();
            return;
        }

        mNotificationsData = new ConfigParsedDataNotifications();

        // The four blocks lie one after another, so each sub-parser returns the offset just past
        // its block and that offset is where the next one starts; their order must stay as
        // written.
        int offset = mPointerGroupNotification;
        try {
            int offsetAfterParseNotifications = parseNotifications(offset);
            int offsetAfterParseNotificationsAddresses = parseNotificationsAddresses(offsetAfterParseNotifications);
            int offsetAfterParseNotificationsGroupsOfAddresses = parseNotificationsGroupsOfAddresses(offsetAfterParseNotificationsAddresses);
            parseNotificationsMessages(offsetAfterParseNotificationsGroupsOfAddresses);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseNotificationsObjects() Exception = " + e);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Разбираем данные счетчиков, если версия структуры их поддерживает и указатель на счетчики задан.
     */
    private void parseCountersObjects() throws ConfigUnpackException {
        // Counters are read only when the structure version supports them and the header gave a
        // pointer; otherwise the list is empty, never null.
        if (!BackupStructureVersionUtils.isCounters(mConfigStructureVersion)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseCountersObjects() RETURN EMPTY, mConfigStructureVersion = " + mConfigStructureVersion);
            createEmptyDataOfCountersObjects();
            return;
        }

        if (mPointerGroupCounters == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseCountersObjects() RETURN EMPTY, mPointerGroupCounters = 0");
            createEmptyDataOfCountersObjects();
            return;
        }

        try {
            // 1 байт количества записей + записи по 10 байт
            int length = 1 + mConfig[mPointerGroupCounters] * 10;
            byte[] buff = new byte[length];
            System.arraycopy(mConfig, mPointerGroupCounters, buff, 0, buff.length);

            mGroupCountersData = unpackCountersData(buff);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseCountersObjects() Exception = " + ex);
            throw new ConfigUnpackException();
        }
    }

    /**
     * Gives an empty, non-null counters list.
     */
    private void createEmptyDataOfCountersObjects() {
        mGroupCountersData = new ArrayList<>();
    }

    /**
     * Gives a notifications object whose four lists are all empty but non-null.
     */
    private void createEmptyDataOfNotificationsObjects() {
        mNotificationsData = new ConfigParsedDataNotifications();
        mNotificationsData.notifications = new ArrayList<>();
        mNotificationsData.notificationsAddresses = new ArrayList<>();
        mNotificationsData.notificationsGroupsOfAddresses = new ArrayList<>();
        mNotificationsData.notificationsMessages = new ArrayList<>();
    }

    /**
     * Block layout: [size N][N bytes skipped][count][6-byte records]; returns the offset just
     * after the last record.
     */
    private int parseNotifications(int offset) throws ConfigUnpackException {
        mNotificationsData.notifications = new ArrayList<>();
        int offsetFinish;

        try {
            int offsetTypes = offset;

            // размер блока, пропускаемого перед количеством уведомлений
            int offsetSizeTypesNotifications = offsetTypes;
            // Example: if the byte at the pointer is 3, the count is at pointer + 4 and the
            // records start at pointer + 5.
            int sizeTypesNotifications = mConfig[offsetSizeTypesNotifications];

            // количество уведомлений
            int offsetNotificationsCount = offsetSizeTypesNotifications + 1 + sizeTypesNotifications;
            // Count read as a signed byte; a negative value leaves the list empty and returns the
            // start of the records as the end offset.
            int notificationsCount = mConfig[offsetNotificationsCount];

            // сами уведомления, по 6 байт
            int offsetNotifications = offsetNotificationsCount + 1;
            for (int i = 0; i < notificationsCount; i++) {
                byte[] buffNotification = new byte[6];
                System.arraycopy(mConfig, offsetNotifications, buffNotification, 0, buffNotification.length);
                offsetNotifications += 6;
                mNotificationsData.notifications.add(buffNotification);
            }

            // With no records this equals offsetNotificationsCount + 1.
            offsetFinish = offsetNotifications;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseNotifications() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return offsetFinish;
    }

    /**
     * Block layout: a count field whose width is AddressesPacker.BYTES_COUNT_ADDRESSES_COUNT, then
     * addresses, each prefixed by its 2-byte length; returns the offset after the last address.
     */
    private int parseNotificationsAddresses(int offset) throws ConfigUnpackException {
        mNotificationsData.notificationsAddresses = new ArrayList<>();

        int offsetFinish;

        int offsetAddresses = offset;

        try {
            // поле с количеством адресов
            byte[] buffCountAddresses = new byte[AddressesPacker.BYTES_COUNT_ADDRESSES_COUNT];
            System.arraycopy(mConfig, offsetAddresses, buffCountAddresses, 0, AddressesPacker.BYTES_COUNT_ADDRESSES_COUNT);

            // количество адресов
            int countAddresses = Converter.byteArrayToInt(buffCountAddresses, false);

            offsetAddresses += AddressesPacker.BYTES_COUNT_ADDRESSES_COUNT;

            // сами адреса
            for (int i = 0; i < countAddresses; i++) {
                // длина адреса в байтах (2 байта)
                int countAddressBytes = 2;
                byte[] addressLength = new byte[countAddressBytes];
                System.arraycopy(mConfig, offsetAddresses, addressLength, 0, countAddressBytes);
                // Example: a length of 5 consumes 2 + 5 = 7 bytes for this address; a length of 0
                // stores an empty array.
                int addressLengthBytes = Converter.byteArrayToInt(addressLength, false);
                offsetAddresses += countAddressBytes;

                // сам адрес
                byte[] buffAddress = new byte[addressLengthBytes];
                System.arraycopy(mConfig, offsetAddresses, buffAddress, 0, addressLengthBytes);
                offsetAddresses += addressLengthBytes;

                mNotificationsData.notificationsAddresses.add(buffAddress);
            }

            // Where parseNotificationsGroupsOfAddresses() begins.
            offsetFinish = offsetAddresses;
        } catch (Exception e) {
            // The log holds the offset reached and the whole config as hex, to locate the failing
            // address.
            String exceptionLogMessage = TAG_LOG + "parseNotificationsAddresses() Exception = " + e
                    + ", offset = " + offsetAddresses
                    + ", mConfig = " + Converter.bytesToHex(mConfig);
            MivoLinLogWriter.getInstance().addLog(exceptionLogMessage);
            throw new ConfigUnpackException();
        }

        return offsetFinish;
    }

    /**
     * Same layout as the addresses block, but the count field is a fixed 2 bytes; returns the
     * offset after the last group.
     */
    private int parseNotificationsGroupsOfAddresses(int offset) throws ConfigUnpackException {
        mNotificationsData.notificationsGroupsOfAddresses = new ArrayList<>();

        int offsetFinish;
        int offsetGroupsOfAddresses = offset;

        try {
            // размер поля с количеством групп адресов
            int sizeGroupOfAddresses = 2;

            byte[] buffCountGroupsOfAddresses = new byte[sizeGroupOfAddresses];
            System.arraycopy(mConfig, offsetGroupsOfAddresses, buffCountGroupsOfAddresses, 0, sizeGroupOfAddresses);

            // количество групп адресов
            int countGroupsOfAddresses = Converter.byteArrayToInt(buffCountGroupsOfAddresses, false);

            offsetGroupsOfAddresses += sizeGroupOfAddresses;

            // сами группы адресов
            for (int i = 0; i < countGroupsOfAddresses; i++) {
                // длина группы адресов в байтах (2 байта)
                int countGroupOfAddressesBytes = 2;
                byte[] lengthOfGroupOfAddresses = new byte[countGroupOfAddressesBytes];
                System.arraycopy(mConfig, offsetGroupsOfAddresses, lengthOfGroupOfAddresses, 0, countGroupOfAddressesBytes);
                // Each group is stored as raw bytes; its inner structure is not decoded here.
                int lengthOfGroupOfAddressesBytes = Converter.byteArrayToInt(lengthOfGroupOfAddresses, false);
                offsetGroupsOfAddresses += countGroupOfAddressesBytes;

                // сама группа адресов
                byte[] buffGroupOfAddresses = new byte[lengthOfGroupOfAddressesBytes];
                System.arraycopy(mConfig, offsetGroupsOfAddresses, buffGroupOfAddresses, 0, lengthOfGroupOfAddressesBytes);
                offsetGroupsOfAddresses += lengthOfGroupOfAddressesBytes;

                mNotificationsData.notificationsGroupsOfAddresses.add(buffGroupOfAddresses);
            }

            offsetFinish = offsetGroupsOfAddresses;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseNotificationsGroupsOfAddresses() Exception = " + e);
            throw new ConfigUnpackException();
        }

        return offsetFinish;
    }

    /**
     * Last block of the notification chain, so it returns no offset; field widths come from
     * MessagesPacker.
     */
    private void parseNotificationsMessages(int offset) throws ConfigUnpackException {
        mNotificationsData.notificationsMessages = new ArrayList<>();

        int offsetMessages = offset;

        try {
            // поле с количеством сообщений
            byte[] buffCountMessages = new byte[MessagesPacker.BYTES_COUNT_MESSAGES_COUNT];
            // Count field width is MessagesPacker.BYTES_COUNT_MESSAGES_COUNT.
            System.arraycopy(mConfig, offsetMessages, buffCountMessages, 0, MessagesPacker.BYTES_COUNT_MESSAGES_COUNT);

            // количество сообщений
            int countMessages = Converter.byteArrayToInt(buffCountMessages, false);

            offsetMessages += MessagesPacker.BYTES_COUNT_MESSAGES_COUNT;

            // сами сообщения
            for (int i = 0; i < countMessages; i++) {
                // длина сообщения в байтах
                int countMessageBytes = MessagesPacker.BYTES_COUNT_MESSAGE_LENGTH;
                byte[] lengthOfMessage = new byte[countMessageBytes];
                System.arraycopy(mConfig, offsetMessages, lengthOfMessage, 0, countMessageBytes);
                // Per-message length field width is MessagesPacker.BYTES_COUNT_MESSAGE_LENGTH; the
                // message body follows it directly.
                int messageLengthBytes = Converter.byteArrayToInt(lengthOfMessage, false);
                offsetMessages += countMessageBytes;

                // само сообщение
                byte[] buffMessage = new byte[messageLengthBytes];
                System.arraycopy(mConfig, offsetMessages, buffMessage, 0, messageLengthBytes);
                offsetMessages += messageLengthBytes;

                mNotificationsData.notificationsMessages.add(buffMessage);
            }
        } catch (Exception e) {
            String exceptionLogMessage = TAG_LOG + "parseNotificationsMessages() Exception = " + e
                    + ", offset = " + offsetMessages
                    + ", mConfig = " + Converter.bytesToHex(mConfig);
            MivoLinLogWriter.getInstance().addLog(exceptionLogMessage);
            throw new ConfigUnpackException();
        }
    }

    /**
     * True when the settings pointer equals the header offset already read, i.e. the settings data
     * begins where the notifications pointer would be; example: settings pointer 24 with offset
     * 24.
     */
    private boolean isAbsentPointerGroupNotification(int ptrGroupSetting, int offset) {
        return ptrGroupSetting == offset;
    }

    // указатель на счетчики отсутствует, если указатель на уведомления
    // совпадает с концом уже прочитанной части заголовка
    private boolean isAbsentPointerCounters(int ptrGroupNotification, int offset) {
        // Example: notifications pointer 26 with offset 26 returns true.
        return ptrGroupNotification == offset;
    }

}
