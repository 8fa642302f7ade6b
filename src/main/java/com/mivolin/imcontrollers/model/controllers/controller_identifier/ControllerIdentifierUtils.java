package com.mivolin.imcontrollers.model.controllers.controller_identifier;

import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.imcontrollers.utils.Converter;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * некоторые методы по работе с идентификаторами контроллеров
 */
public class ControllerIdentifierUtils {
    private static final String TAG = "1m_" + ControllerIdentifierUtils.class.getSimpleName();

    /**
     * These are the idInDb values given to the special identifiers created below.
     */
    public static final int ID_BROADCAST = -1;
    public static final int ID_UNDEFINED = -2;
    public static final int ID_CONFIG_ALL_CNTROLLERS = -3;

    /**
     * длина id создателя контроллера
     */
    static final int LENGTH_ID_OF_CREATOR = 6;

    /**
     * массив, описывающий неопределенный id создателя (все 6 байт нулевые)
     */
    private static final byte[] ID_OF_CREATOR_UNDEFINED = new byte[ControllerIdentifierUtils.LENGTH_ID_OF_CREATOR];

    /**
     * @return номера в системе всех переданных идентификаторов
     */
    public static LinkedHashSet<Integer> getIdsInSystem(Collection<ControllerIdentifier> identifiers) {
        // Every identifier must have a uid. Duplicate numbers collapse, and the first-seen order
        // is kept.
        LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();

        for (ControllerIdentifier identifier : identifiers)
            ids.add(identifier.uid.getNumberInSystemAsInt());

        return ids;
    }

    /**
     * проверяет, корректен ли id создателя
     *
     * @param creatorId массив байт, сожержит id создателя, размера 6 байт
     * @return true, если id создателя null или его длина не 6 байт
     */
    public static boolean isFailedIdOfCreator(byte[] creatorId) {
        return ((creatorId == null) || (creatorId.length != LENGTH_ID_OF_CREATOR));
    }

    /**
     * проверяет, является ли id создателя неопределенным
     *
     * @param creatorId массив байт, сожержит id создателя
     * @return true, если ID == 000000000000
     */
    public static boolean isCreatorUndefined(byte[] creatorId) {
        // A null array gives false here, not true. Only exactly six zero bytes match.
        return Arrays.equals(creatorId, ID_OF_CREATOR_UNDEFINED);
    }

    /**
     * формируем данные по всем параметрам контроллера, кроме времени
     */
    public static byte[] createControllerIdentifierDataForSetToControllerWithoutTime(int intSystemControllerId, byte[] creatorControllerId) {
        // The result is 2 bytes of number followed by the creator bytes as given, so a 6-byte
        // creator gives 8 bytes. The creator length is not checked.
        byte[] ret_val;

        // номер в системе всегда размером два байта
        ret_val = Converter.intToByteArray_2(intSystemControllerId, true);

        int _offset = 0;

        byte[] to = new byte[ret_val.length + creatorControllerId.length];

        System.arraycopy(ret_val, 0, to, _offset, ret_val.length);
        _offset += ret_val.length;
        System.arraycopy(creatorControllerId, 0, to, _offset, creatorControllerId.length);
        _offset += creatorControllerId.length;

        return to;
    }

    /**
     * формируем данные по всем параметрам контроллера, с временем
     */
    public static byte[] createControllerIdentifierDataForSetToControllerWithTime(int intSystemControllerId, byte[] creatorControllerId, byte[] creationTime) {
        // The layout matches a uid: 2 bytes of number, then the creator, then the time. With 6-
        // and 8-byte parts the result is 16 bytes, the same as ControllerUid.BYTES_COUNT_TOTAL.
        byte[] ret_val;

        // номер в системе всегда размером два байта
        ret_val = Converter.intToByteArray_2(intSystemControllerId, true);

        int _offset = 0;

        byte[] to = new byte[ret_val.length + creatorControllerId.length + creationTime.length];

        System.arraycopy(ret_val, 0, to, _offset, ret_val.length);
        _offset += ret_val.length;
        System.arraycopy(creatorControllerId, 0, to, _offset, creatorControllerId.length);
        _offset += creatorControllerId.length;

        // теперь добавляем время
        System.arraycopy(creationTime, 0, to, _offset, creationTime.length);
        _offset += creationTime.length;

        return to;
    }

    /**
     * @return копия неопределенного id создателя
     */
    public static byte[] getUndefinedIdOfCreator() {
        // Each call returns a fresh array, so callers can change it without touching the shared
        // constant.
        byte[] result = new byte[ID_OF_CREATOR_UNDEFINED.length];
        System.arraycopy(ID_OF_CREATOR_UNDEFINED, 0, result, 0, ID_OF_CREATOR_UNDEFINED.length);
        return result;
    }

    /**
     * проверяем соответсвует ли данный id неопределенному id контроллера
     *
     * @param certainController проверяемый id контроллера
     */
    public static boolean isUndefinedIdentifier(ControllerIdentifier certainController) {
        // This matches only the exact undefined identifier. If the argument has a uid, it needs
        // both an all-zero uid and the UNDEFINED0SYSTEM0KEY key. Without a uid, it needs idInDb
        // equal to ID_UNDEFINED and that key. A null argument throws.
        ControllerIdentifier undefined = createUndefined();
        return certainController.equals(undefined);
    }

    /**
     * создает неопределенный идентификатор {@link ControllerIdentifier}
     */
    public static ControllerIdentifier createUndefined() {
        return new ControllerIdentifier("UNDEFINED0SYSTEM0KEY", ControllerUidUtils.createUidUndefined(), false, false, ID_UNDEFINED);
    }

    /**
     * создает броадкаст идентификатор {@link ControllerIdentifier}
     *
     * @return идентификатор, у которого {@link ControllerIdentifier#confirmed} всегда false
     */
    public static ControllerIdentifier createBroadcast() {
        return new ControllerIdentifier("BROADCAST0SYSTEM0KEY", ControllerUidUtils.createUidBroadcast(), false, false, ID_BROADCAST);
    }

    /**
     * создает идентификатор {@link ControllerIdentifier}
     * для конфигурации всех контроллеров
     *
     * @return идентификатор, у которого {@link ControllerIdentifier#confirmed} всегда false
     */
    public static ControllerIdentifier createIdentifierForConfigAllControllers() {
        return new ControllerIdentifier("", ControllerUidUtils.createUidConfigAllControllers(), false, false, ID_CONFIG_ALL_CNTROLLERS);
    }

    /**
     * создает копию идентификатора с независимой копией uid
     */
    public static ControllerIdentifier cloneIdentifier(ControllerIdentifier controller) {
        // The uid bytes are copied, so changing the clone's uid leaves the source untouched.
        // systemKey is shared, as strings cannot change.
        ControllerUid uid = ControllerUidUtils.cloneUid(controller.uid);
        return new ControllerIdentifier(controller.systemKey, uid, controller.confirmed, controller.confirmedUidCreationTime, controller.idInDb);
    }

    /**
     * Returns null when the collection is empty or holds only undefined or broadcast identifiers.
     */
    public static ControllerIdentifier getFirstNotUndefinedAndNotBroadcastControllerIdentifier(Collection<ControllerIdentifier> identifiers) {
        for (ControllerIdentifier id : identifiers)
            if (!id.isUndefined() && !id.isBroadcast())
                return id;
        return null;
    }

}
