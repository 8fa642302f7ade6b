package com.mivolin.core_1msmartphone.model.smartphone;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Static helpers over smartphone collections. Lookups match by uid with equals, so they are
 * case-sensitive, while MAC comparisons below ignore case.
 */
public class SmartphonesUtils {

    private static final String TAG_LOG = "cSmartphonesUtils ";
    private static final String TAG = "1m_cSmartphonesUtils";

    public static final String MAC_UNDEFINED = "000000000000";

    public static final long LAST_SEEN_AT_SERVER_UNDEFINED = 0;

    public static final String FCM_UNDEFINED = "";

    /**
     * Computed once when the class loads, so AppCore must already hold a context. It must stay
     * above the length constants that read it: static fields initialize in text order, and if it
     * moved below them they would read null.
     */
    private static final String OWN_UID = createUid20Bytes(DeviceHelper.getUid(AppCore.getContext()));

    /**
     * длина значения адреса уведомления о сценарии - комбинация MAC и UID16Bytes
     */
    private static final int LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_MAC_AND_UID_16BYTES = 44;

    /**
     * длина значения адреса уведомления о сценарии - комбинация MAC и UID
     */
    private static final int LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_MAC_AND_UID_20BYTES = 12 + OWN_UID.length();

    /**
     * длина значения адреса уведомления о сценарии - только UID
     */
    private static final int LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_UID_ONLY = OWN_UID.length();


    /**
     * Returns the uid unchanged when it already decodes to 20 bytes. Otherwise it pads with zero
     * bytes or truncates to 20 and re-encodes. Example: the 8-byte uid "0102030405060708" becomes
     * those 16 hex digits followed by 24 zero digits.
     */
    static String createUid20Bytes(String uid) {

        byte[] uidBytes = Converter.getByteArrayFromHexString(uid);

        if (uidBytes.length == 20) {
            return uid;
        }

        // дополняет нулями или обрезает до 20 байт
        byte[] uidConverted = new byte[20];
        // The copy length is capped at 20, so a longer uid keeps only its first 20 bytes.
        System.arraycopy(uidBytes, 0, uidConverted, 0, uidBytes.length <= 20 ? uidBytes.length : 20);
        return Converter.bytesToHexWithoutSpaces(uidConverted);
    }

    /**
     * Linear scan that returns the first element whose uid equals the given one, or null when none
     * does.
     */
    public static Smartphone getDataByUid(Collection<Smartphone> collection, String uid) {
        for (Smartphone smartphone: collection) {
            if (smartphone.getUid().equals(uid)) {
                return smartphone;
            }
        }
        return null;
    }

    /**
     * Ищет смартфоны, относящиеся к системе с ключом systemKey
     * @param collection коллекция смартфонов для поиска в них
     * @param systemKey ключ системы, для которой искать смартфоны
     * @return коллекция, содержащая смартфоны systemKey
     */
    public static LinkedHashSet<Smartphone> getSmartphonesOfSystem(Collection<Smartphone> collection, String systemKey) {
        LinkedHashSet<Smartphone> smartphonesOfSystem = new LinkedHashSet<>();

        for (Smartphone smartphone: collection) {
            if(smartphone.containsSystemKey(systemKey)) {
                smartphonesOfSystem.add(smartphone);
            }
        }
        return smartphonesOfSystem;
    }

    /**
     * Compares against the normalized 20-byte form, so a raw uid of another length gives false
     * even for this device.
     */
    public static boolean isOwnSmartphone(String smartphoneUid) {
        return smartphoneUid.equals(OWN_UID);
    }

    public static String getUidOwnSmartphone() {
        return OWN_UID;
    }

    /**
     * Сравнивает два набора данных о смартфонах. Сравнение происходит без учета порядка следования в коллекциях.
     * @param collection1 первый набор данных смартфонов
     * @param collection2 второй набор данных смартфонов
     * @return true - если оба набора заданы и содержат равные данные смартфонов с одинаковыми uid
     */
    public static boolean isDataEqual(Collection<Smartphone> collection1, Collection<Smartphone> collection2) {

        // неопределенные наборы не считаются равными
        if ((collection1 == null) || (collection2 == null)) {
            return false;
        }

        // наборы разного размера не могут быть равны
        if (collection1.size() != collection2.size()) {
            return false;
        }

        for (Smartphone smartphone: collection1) {
            // The size check above plus a uid lookup for every element of collection1 make the
            // comparison order-independent. Each lookup is a linear scan, so the cost grows with
            // the product of the two sizes.
            Smartphone smartphone2 = getDataByUid(collection2, smartphone.getUid());

            if (smartphone2 == null) {
                return false;
            }

            // Field equality is decided by Smartphone.equals, not by uid alone.
            if (!smartphone.equals(smartphone2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Выбирает из коллекции collection1 только те смартфоны, которые присутствуют в collection2
     * @param collection1 первая коллекция смартфонов(НЕ результирующая!).
     * @param collection2 вторая коллекция.
     * @return оставшиеся в collection1 элементы, присутствующие также в collection2.
     */
    static LinkedHashSet<Smartphone> leftSmartphonesFromFirstCollectionWhichPresentAtSecond(Collection<Smartphone> collection1, Collection<Smartphone> collection2) {
        LinkedHashSet<Smartphone> leftSmartphones = new LinkedHashSet<>();

        for (Smartphone smartphone: collection1) {
            Smartphone smartphone2 = getDataByUid(collection2, smartphone.getUid());

            if (smartphone2 != null) {
                leftSmartphones.add(smartphone);
            }
        }
        return leftSmartphones;
    }

    /**
     * Выбирает из коллекции collection1 только те смартфоны, которые НЕ присутствуют в collection2
     * @param collection1 первая коллекция смартфонов.
     * @param collection2 вторая коллекция.
     * @return элементы collection1, которых нет в collection2.
     */
    static LinkedHashSet<Smartphone> getSmartphonesFromFirstCollectionAbsentInSecond(Collection<Smartphone> collection1, Collection<Smartphone> collection2) {
        // Membership is by uid only, so an element whose other fields differ in collection2 still
        // counts as present.
        LinkedHashSet<Smartphone> absentSmartphones = new LinkedHashSet<>();

        for (Smartphone smartphone: collection1) {
            Smartphone smartphone2 = getDataByUid(collection2, smartphone.getUid());

            if (smartphone2 == null) {
                absentSmartphones.add(smartphone);
            }
        }
        return absentSmartphones;
    }

    public static ArrayList<String> getUids(Collection<Smartphone> smartphonesCollection) {
        ArrayList<String> uids = new ArrayList<>();
        for (Smartphone smartphone : smartphonesCollection) {
            uids.add(smartphone.getUid());
        }
        return uids;
    }

    /**
     * Формирует ключи систем по uid смартфонов.
     * @param collection коллекция данных смартфонов для извлечения из них ключей систем
     * @return ключ: uid смартфона, значение: набор ключей систем, к которым относится смартфон
     */
    static LinkedHashMap<String, ArrayList<String>> getSystemsKeysBySmartphoneUid(Collection<Smartphone> collection) {
        LinkedHashMap<String, ArrayList<String>> systemsKeysBySmartphoneUid = new LinkedHashMap<>();

        for (Smartphone smartphone : collection) {
            // If two smartphones share a uid, the later one's keys replace the earlier value,
            // while the map entry keeps its first insertion position.
            systemsKeysBySmartphoneUid.put(smartphone.getUid(), smartphone.getSystemsKeys());
        }
        return systemsKeysBySmartphoneUid;
    }

    /**
     * Проверяет формат значения SmartphoneScenarioNotificationAddress смартфона по его длине
     * @param value проверяемое значение
     * @return true - длина value совпадает с длиной одного из форматов адреса уведомления о сценарии
     */
    public static boolean isValueOfScenarioNotificationAddressOfSmartphone(String value) {

        // Accepts three lengths: 44, twelve MAC characters plus the own uid length, or the own uid
        // length alone. With a 40-character own uid these are 44, 52 and 40. Only the length is
        // checked, not the content.
        return ((value.length() == LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_MAC_AND_UID_16BYTES) || (value.length() == LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_MAC_AND_UID_20BYTES) || (value.length() == LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_UID_ONLY));
    }

    /**
     * Проверяет, имеет ли значение формат MacAndUID16Bytes
     * @param uidByMacAndUid16Bytes проверяемое значение
     * @return true - длина значения соответствует формату MacAndUID16Bytes
     */
    public static boolean isUidByMacAndUid16Bytes(String uidByMacAndUid16Bytes) {
        return uidByMacAndUid16Bytes.length() == LENGTH_SCENARIO_NOTIFICATION_ADDRESS_VALUE_MAC_AND_UID_16BYTES;
    }

    /**
     * Получает значение UID по MacAndUID16Bytes: отбрасывает MAC и дополняет нулями до 20 байт
     * @param uidByMacAndUid16Bytes значение uidByMacAndUid16Bytes
     * @return UID
     */
    public static String convertUidByMacAndUid16BytesToUid20Bytes(String uidByMacAndUid16Bytes) {
        // Expects the 44-character form. Dropping the 12 MAC characters leaves 32 hex digits (16
        // bytes), and eight zeros bring it to 40 digits (20 bytes). A value shorter than 12
        // characters throws StringIndexOutOfBoundsException.
        return uidByMacAndUid16Bytes.substring(12).concat("00000000");
    }

    /**
     * По коллекции данных смартфонов извлекает данные смартфона, соответствующего значению его Адреса для сценарных уведомлений.
     * @param collection коллекция данных смартфонов для поиска в них
     * @param scenarioNotificationAddressValue искомое значение Адреса для сценарных уведомлений
     * @return экземпляр данных смартфона или null
     */
    static Smartphone getSmartphoneByValueOfNotificationAddress(Collection<Smartphone> collection, String scenarioNotificationAddressValue) {
        for (Smartphone smartphone: collection) {
            // The notification address currently equals the uid, so this is a uid match. Changing
            // createScenarioNotificationAddressValue changes what this finds.
            if (createScenarioNotificationAddressValue(smartphone.getUid()).equals(scenarioNotificationAddressValue)) {
                return smartphone;
            }
        }
        return null;
    }

    /**
     * Выбирает из коллекции смартфоны с определенным MAC
     * @param collection исходная коллекция смартфонов
     * @return смартфоны, MAC которых не равен неопределенному значению
     */
    static LinkedHashSet<Smartphone> getSmartphonesWithoutUndefinedMac(Collection<Smartphone> collection) {
        LinkedHashSet<Smartphone> smartphonesWithMac = new LinkedHashSet<>();

        for (Smartphone smartphone : collection) {
            // Colons are stripped before the check, so both "000000000000" and "00:00:00:00:00:00"
            // are dropped.
            if (!isMacUndefined(smartphone.getMac())) {
                smartphonesWithMac.add(smartphone);
            }
        }
        return smartphonesWithMac;
    }

    /**
     * По UID смартфона формирует значение его SmartphoneScenarioNotificationAddress (SmartPhone.scenarioNotificationAddress). Сейчас это сам UID.
     * @param uid UID смартфона (SmartPhone.uid)
     * @return значение SmartphoneScenarioNotificationAddress (SmartPhone.scenarioNotificationAddress)
     */
    public static String createScenarioNotificationAddressValue(String uid) {
        return uid;
    }

    /**
     * Из коллекции смартфонов убирает записи с одинаковыми МАС.
     * @param smartphones исходная коллекция смартфонов, возможно содержащая записи с одинаковыми МАС
     * @return коллекцию без повторов МАС; из записей с одинаковым МАС выбирается самая свежая по LastSeenAtServer
     */
    static LinkedHashSet<Smartphone> getSmartphonesWithoutSameMac(Collection<Smartphone> smartphones) {

        // null yields an empty set rather than an exception.
        if (smartphones == null) {
            return new LinkedHashSet<>();
        }

        try {
            LinkedHashSet<Smartphone> smartphonesWithoutSameMac = new LinkedHashSet<>();

            // Keeps one representative per MAC, ignoring case, in first-seen order. Each is then
            // replaced by the newest entry with the same MAC when one exists.
            Collection<Smartphone> smartphonesDifferentMac = getSmartphonesDifferentMac(smartphones);

            for (Smartphone smartphoneWithDifferentMac: smartphonesDifferentMac) {
                Smartphone newest = getNewestSmartphone(smartphones, smartphoneWithDifferentMac.getMac());

                // null means no entry with that MAC has lastSeenAtServer above 0, so the
                // first-seen one is kept. Example: a(aa.., 0), b(AA.., 100), c(aa.., 50) leaves
                // only b.
                if (newest != null) {
                    smartphoneWithDifferentMac = newest;
                }

                smartphonesWithoutSameMac.add(smartphoneWithDifferentMac);
            }

            return smartphonesWithoutSameMac;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSmartphonesWithoutSameMac() Exception = " + e);
        }

        // On any failure the input is returned as a copy, without deduplication.
        return new LinkedHashSet<>(smartphones);
    }


    /**
     * Выбирает из коллекции по одному (первому встреченному) смартфону на каждый МАС
     * @param smartphones исходная коллекция смартфонов
     * @return смартфоны с попарно различными МАС (без учета регистра)
     */
    private static Collection<Smartphone> getSmartphonesDifferentMac(Collection<Smartphone> smartphones) {
        LinkedHashSet<Smartphone> smartphonesDifferentMacs = new LinkedHashSet<>();

        for (Smartphone smartphone : smartphones) {
            if (!isPresentSmartphoneWithMac(smartphonesDifferentMacs, smartphone.getMac())) {
                smartphonesDifferentMacs.add(smartphone);
            }
        }
        return smartphonesDifferentMacs;
    }

    private static boolean isPresentSmartphoneWithMac(Collection<Smartphone> smartphones, String mac) {
        // MAC comparison ignores case but not separators, so "aa:bb..." and "aabb..." count as
        // different MACs.
        mac = mac.toUpperCase();

        for (Smartphone smartphone : smartphones) {
            if (smartphone.getMac().toUpperCase().equals(mac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ищет среди смартфонов с указанным МАС самый свежий по дате LastSeenAtServer.
     * @param smartphones коллекция смартфонов
     * @param mac МАС искомых смартфонов
     * @return самый свежий смартфон по дате LastSeenAtServer или null, если ни у одного дата не больше неопределенной
     */
    private static Smartphone getNewestSmartphone(Collection<Smartphone> smartphones, String mac) {
        long lastSeenAtServer = LAST_SEEN_AT_SERVER_UNDEFINED;
        Smartphone newestSmartphone = null;

        for (Smartphone smartphone : getSmartphonesWithMac(smartphones, mac)) {
            // The comparison is strict: on equal timestamps the earliest entry wins, and entries
            // at 0 or below are never chosen.
            if (smartphone.getLastSeenAtServer() > lastSeenAtServer) {
                lastSeenAtServer = smartphone.getLastSeenAtServer();
                newestSmartphone = smartphone;
            }
        }
        return newestSmartphone;
    }


    private static LinkedHashSet<Smartphone> getSmartphonesWithMac(Collection<Smartphone> smartphones, String mac) {
        LinkedHashSet<Smartphone> smartphonesMatchingFilter = new LinkedHashSet<>();
        mac = mac.toUpperCase();

        for (Smartphone smartphone : smartphones) {
            if (smartphone.getMac().toUpperCase().equals(mac)) {
                smartphonesMatchingFilter.add(smartphone);
            }
        }
        return smartphonesMatchingFilter;
    }

    /**
     * Проверяет МАС устройства на неопределенное значение
     * @param mac МАС устройства
     * @return true - передан неопределенный МАС
     */
    private static boolean isMacUndefined(String mac) {
        mac = mac.replace(":", "");
        return mac.equals(MAC_UNDEFINED);
    }

    /**
     * Проверяет, начинается ли значение адреса уведомления о сценарии с неопределенного МАС
     * @param value проверяемое значение
     * @return true - значение задано и начинается с неопределенного МАС
     */
    public static boolean isScenarioNotificationAddressValueWithUndefinedMac(String value) {
        // null gives false. Only the prefix is checked, so a colon-separated undefined MAC does
        // not match.
        return (value != null) && (value.startsWith(MAC_UNDEFINED));
    }

}
