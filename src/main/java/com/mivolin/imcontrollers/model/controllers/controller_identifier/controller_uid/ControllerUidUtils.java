package com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid;

import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.utils.Converter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * утилиты для работы с {@link ControllerUid}
 * например. сравнить uid, получить broadcast и undefined uid
 */
public class ControllerUidUtils {
    private static final String TAG = "1m_c" + ControllerUidUtils.class.getSimpleName();
    private static final String TAG_LOG = "c" + ControllerUidUtils.class.getSimpleName() + " ";

    private static final byte BYTE_UNDEFINED = 0;
    /**
     * Broadcast fills every byte with 0xFF and config-all with 0xFE. Undefined is all zeros.
     */
    private static final byte BYTE_BROADCAST = -1;
    private static final byte BYTE_CONFIG_ALL_CONTROLLERS = -2;

    public static final long CREATION_TIME_UNDEFINED = 0;

    private static final byte[] CREATION_TIME_UNDEFINED_BYTES;

    /**
     * массив байт, хранит id UID = 0X00000000000000000000000000000000
     */
    private static final byte[] UID_UNDEFINED_BYTES;

    /**
     * массив байт, хранит id конфигурации всех контроллеров = 0XFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFE
     */
    private static final byte[] UID_CONFIG_ALL_CONTROLLERS_BYTES;

    /**
     * массив байт, хранит id бродкаст = 0XFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF
     */
    private static final byte[] UID_BROADCAST_BYTES;

    static {

        UID_UNDEFINED_BYTES = new byte[ControllerUid.BYTES_COUNT_TOTAL];
        Arrays.fill(UID_UNDEFINED_BYTES, BYTE_UNDEFINED);

        CREATION_TIME_UNDEFINED_BYTES = new byte[ControllerUid.BYTES_COUNT_CREATION_TIME];
        Arrays.fill(CREATION_TIME_UNDEFINED_BYTES, BYTE_UNDEFINED);

        UID_BROADCAST_BYTES = new byte[ControllerUid.BYTES_COUNT_TOTAL];
        Arrays.fill(UID_BROADCAST_BYTES, BYTE_BROADCAST);

        UID_CONFIG_ALL_CONTROLLERS_BYTES = new byte[ControllerUid.BYTES_COUNT_TOTAL];
        Arrays.fill(UID_CONFIG_ALL_CONTROLLERS_BYTES, BYTE_CONFIG_ALL_CONTROLLERS);
    }

    /**
     * Each call returns a fresh array, unlike UID_UNDEFINED_BYTES, so the result may be changed.
     */
    static byte[] createUidUndefinedBytesArray() {
        byte[] result = new byte[ControllerUid.BYTES_COUNT_TOTAL];
        Arrays.fill(result, BYTE_UNDEFINED);
        return result;
    }

    // region create/check undefined uid
    public static ControllerUid createUidUndefined() {
        // Every uid made here wraps its own copy of UID_UNDEFINED_BYTES, since the constructor
        // keeps the array by reference. The same holds for broadcast
        // and config-all below.
        return new ControllerUid(UID_UNDEFINED_BYTES.clone());
    }

    /**
     * @param controllerUid uid контроллера
     * @return неопределенный ли id контроллера
     */
    public static boolean isUidUndefined(ControllerUid controllerUid) {
        // asByteArray maps a null array to zeros, so such a uid counts as undefined. A null
        // argument throws.
        return Arrays.equals(controllerUid.asByteArray(), UID_UNDEFINED_BYTES);
    }

    /**
     * @param controllerUid uid контроллера
     * @return неопределенное ли время создания контроллера (все байты времени == 0)
     */
    public static boolean isCreationTimeUndefined(ControllerUid controllerUid) {
        // Only bytes 8-15 are checked, so the number and creator may hold anything.
        return Arrays.equals(controllerUid.getCreationTimeAsByteArray(), CREATION_TIME_UNDEFINED_BYTES);
    }

    /**
     * creates undefined creation time
     *
     * @return undefined creation time
     */
    public static byte[] createUndefinedCreationTime() {
        byte[] result = new byte[ControllerUid.BYTES_COUNT_CREATION_TIME];
        Arrays.fill(result, BYTE_UNDEFINED);
        return result;
    }
    // endregion

    // region create/check broadcast
    public static ControllerUid createUidBroadcast() {
        return new ControllerUid(UID_BROADCAST_BYTES.clone());
    }

    /**
     * @param controllerUid uid контроллера
     * @return broadcast ли контроллер
     */
    public static boolean isUidBroadcast(ControllerUid controllerUid) {
        return Arrays.equals(controllerUid.asByteArray(), UID_BROADCAST_BYTES);
    }
    // endregion

    // region create/check all controllers in system
    public static ControllerUid createUidConfigAllControllers() {
        return new ControllerUid(UID_CONFIG_ALL_CONTROLLERS_BYTES.clone());
    }

    /**
     * @param controllerUid uid контроллера
     * @return является ли uid идентификатором конфигурации всех контроллеров
     */
    public static boolean isUidConfigAllControllers(ControllerUid controllerUid) {
        return Arrays.equals(controllerUid.asByteArray(), UID_CONFIG_ALL_CONTROLLERS_BYTES);
    }
    // endregion
    /**
     * строим УИД
     *
     * @param numberInSystem       - 2 байтовое число в системе
     * @param creator              - 6 байтный id создатель контролера
     * @param creationTimeInSeconds - время создания, записывается в 8 байт
     * @return массив байт,представляющий uid контроллера
     */
    static byte[] getUidAsByteArray(
            int numberInSystem,
            byte[] creator,
            long creationTimeInSeconds) {
        byte[] creationTimeBytes;
        // A time of 0 becomes the eight undefined bytes, so isCreationTimeUndefined reports it.
        creationTimeBytes = (creationTimeInSeconds == CREATION_TIME_UNDEFINED)
                ? createUndefinedCreationTime()
                : Converter.longToByteArray_8(creationTimeInSeconds, true);
        return getUidAsByteArray(
                        Converter.intToByteArray_2(numberInSystem, true),
                        creator,
                        creationTimeBytes);
    }

    /**
     * строим УИД
     *
     * @param numberInSystem       - 2 байтовое число в системе
     * @param creator              - 6 байтный id создатель контролера
     * @param creationTimeInSeconds - 8 байтное время создания
     * @return массив байт,представляющий uid контроллера
     */
    static byte[] getUidAsByteArray(
            byte[] numberInSystem,
            byte[] creator,
            byte[] creationTimeInSeconds) {
        // Each part must hold at least its field width, or arraycopy throws, and extra bytes are
        // ignored. For example, a 6-byte creator lands at bytes 2-7 and the time at 8-15.
        byte[] result = new byte[ControllerUid.BYTES_COUNT_TOTAL];

        int _offset = 0;

        // number in system setup
        System.arraycopy(
                numberInSystem,
                0,
                result,
                _offset,
                ControllerUid.BYTES_COUNT_NUMBER_IN_SYSTEM);
        _offset += ControllerUid.BYTES_COUNT_NUMBER_IN_SYSTEM;

        // creator setup
        System.arraycopy(
                creator,
                0,
                result,
                _offset,
                ControllerUid.BYTES_COUNT_CREATOR);
        _offset += ControllerUid.BYTES_COUNT_CREATOR;

        // creation time setup
        System.arraycopy(
                creationTimeInSeconds,
                0,
                result,
                _offset,
                ControllerUid.BYTES_COUNT_CREATION_TIME);

        return result;
    }

    /**
     * @return текущее время в миллисекундах
     */
    public static long createCreationTime() {
        // Returns milliseconds since the epoch, read from the system clock.
        return System.currentTimeMillis();
    }

    /**
     * @param uid - беруем уид как массив байт
     * @return проверяет длина пришедшего массива байт на соотвествие
     */
    public static boolean isCorrectUidBytesLength(byte[] uid) {
        // Only exactly 16 bytes are accepted. A null array throws.
        return uid.length == ControllerUid.BYTES_COUNT_TOTAL;
    }

    /**
     * @param identifiers - массив идентифаторов
     * @return вытаскивои id из массива
     */
    public static LinkedHashSet<ControllerUid> getControllersUidsFromIdentifiers(Collection<ControllerIdentifier> identifiers) {
        // Duplicate uids collapse by byte content, and the first-seen order is kept. A null uid is
        // kept once.
        LinkedHashSet<ControllerUid> result = new LinkedHashSet<ControllerUid>();
        for (ControllerIdentifier identifier : identifiers)
            result.add(identifier.uid);
        return result;
    }

    /**
     * @param controllers - массив контроллеров
     * @return вытаскиваем все id контроллеров
     */
    public static LinkedHashSet<ControllerUid> getControllersUids(Collection<Controller> controllers) {
        // The same ordering and duplicate rule as above applies.
        LinkedHashSet<ControllerUid> result = new LinkedHashSet<ControllerUid>();
        for (Controller controller : controllers)
            result.add(controller.getUid());
        return result;
    }

    /**
     * оставляет из первого списка только те uid, которые есть во втором
     *
     * @param primeryUids  изначальный список id контроллеров
     * @param excludeUids  список uid, которые надо оставить
     * @return новый список только с существующими uid
     */
    public static LinkedHashSet<ControllerUid> leftExistUidsOnly(Collection<ControllerUid> primeryUids,
                                                                 Collection<ControllerUid> excludeUids) {
        // контейнер для хранения уидов, которых нет во втором списке
        Set<ControllerUid> ids2Remove = new HashSet<ControllerUid>();

        // определяем какие uid отсутствуют во втором списке
        for (ControllerUid groupUid : primeryUids) {
            // excludeUids holds the uids to keep, and primary uids missing from it are removed.
            // The result is a new set in primeryUids order with duplicates merged, and neither
            // input is changed. For example, primary [A,B,A,C] and keep [A,C] give [A,C].
            if (!excludeUids.contains(groupUid)) {
                ids2Remove.add(groupUid);
            }
        }

        // копируем исходные id во временный контейнер
        LinkedHashSet<ControllerUid> ids_4presences = new LinkedHashSet<ControllerUid>(primeryUids);

        // исключаем отсутствующие уиды
        ids_4presences.removeAll(ids2Remove);

        // контейнер с существующими id
        return ids_4presences;
    }

    /**
     * создает новый uid с копией байт исходного
     */
    public static ControllerUid cloneUid(ControllerUid uid){
        // asByteArray returns a copy, so the new uid shares no bytes with the source. A uid with
        // null bytes clones to the undefined uid.
        return new ControllerUid(uid.asByteArray());
    }
}
