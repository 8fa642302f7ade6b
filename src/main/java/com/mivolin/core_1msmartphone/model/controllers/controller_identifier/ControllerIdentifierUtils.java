/*
 * Helpers around ControllerIdentifier: factories for the special identifiers (undefined,
 * broadcast, other mobile, configure-all), checks that compare an identifier against those
 * factories through ControllerIdentifier.equals, and byte builders that lay out the number in
 * system, the creator id and optionally the creation time for sending to a controller. The creator
 * id is fixed at LENGTH_ID_OF_CREATOR bytes. The undefined creator pattern lives in one private
 * array that callers only ever receive as a copy. Collection helpers walk identifiers in iteration
 * order and read their uids.
 */
package com.mivolin.core_1msmartphone.model.controllers.controller_identifier;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

//функции для работы с идентификаторами контроллеров

public class ControllerIdentifierUtils {

    private static final String TAG = "1m_ControllerIdentifierUtils";

    static final int LENGTH_ID_OF_CREATOR = 6;


    /**
     * Collects the number in system of each identifier's uid; the LinkedHashSet keeps first-seen
     * order and drops repeats, so numbers 3, 5, 3 give {3, 5}.
     */
    public static LinkedHashSet<Integer> getIdsInSystem(Collection<ControllerIdentifier> controllersIdentifiers) {

        LinkedHashSet<Integer> ids = new LinkedHashSet<>();

        for (ControllerIdentifier controllerIdentifier : controllersIdentifiers) {

            ids.add(controllerIdentifier.uid.getNumberInSystemAsInt());

        }

        return ids;

    }

    //неопределённый создатель - нулевой массив
    private static final byte[] ID_OF_CREATOR_UNDEFINED = new byte[LENGTH_ID_OF_CREATOR];

    /**
     * True for null or for any length other than LENGTH_ID_OF_CREATOR, so a 5-byte or a 7-byte
     * array both fail.
     */
    public static boolean isFailedIdOfCreator(byte[] idOfCreator) {

        return idOfCreator == null || idOfCreator.length != LENGTH_ID_OF_CREATOR;

    }


    /**
     * Arrays.equals yields false for a null argument, so null counts as not undefined here; to
     * reject null as well, pair this check with isFailedIdOfCreator.
     */
    public static boolean isCreatorUndefined(byte[] idOfCreator) {

        boolean equals = Arrays.equals(idOfCreator, ID_OF_CREATOR_UNDEFINED);
        return equals;

    }

    //номер в системе (2 байта) + id создателя
    public static byte[] createControllerIdentifierDataForSetToControllerWithoutTime(int numberInSystem, byte[] idOfCreator) {

        // The result length is the converted number's length plus the creator's length, and the
        // creator's length is not checked; a 6-byte creator gives 2 + 6 = 8 bytes.
        byte[] idsByteArray = Converter.intToByteArray_2(numberInSystem, true);
        byte[] identifierDataByteArray = new byte[idsByteArray.length + idOfCreator.length];

        int indexCurrentPositionIdentifierArray = 0;

        System.arraycopy(idsByteArray, 0, identifierDataByteArray, indexCurrentPositionIdentifierArray, idsByteArray.length);
        indexCurrentPositionIdentifierArray += idsByteArray.length;

        System.arraycopy(idOfCreator, 0, identifierDataByteArray, indexCurrentPositionIdentifierArray, idOfCreator.length);
        indexCurrentPositionIdentifierArray += idOfCreator.length;

        return identifierDataByteArray;

    }

    //номер в системе (2 байта) + id создателя + время создания
    public static byte[] createControllerIdentifierDataForSetToControllerWithTime(int numberInSystem, byte[] idOfCreator, byte[] createTime) {

        byte[] idsByteArray = Converter.intToByteArray_2(numberInSystem, true);
        // With a 6-byte creator and an 8-byte time the buffer is 2 + 6 + 8 = 16 bytes, laid out in
        // that order.
        byte[] identifierDataByteArray = new byte[idsByteArray.length + idOfCreator.length + createTime.length];

        int indexCurrentPositionIdentifierArray = 0;

        System.arraycopy(idsByteArray, 0, identifierDataByteArray, indexCurrentPositionIdentifierArray, idsByteArray.length);
        indexCurrentPositionIdentifierArray += idsByteArray.length;

        System.arraycopy(idOfCreator, 0, identifierDataByteArray, indexCurrentPositionIdentifierArray, idOfCreator.length);
        indexCurrentPositionIdentifierArray += idOfCreator.length;

        System.arraycopy(createTime, 0, identifierDataByteArray, indexCurrentPositionIdentifierArray, createTime.length);

        return identifierDataByteArray;

    }

    /**
     * Hands out a fresh copy so that callers cannot alter the shared array that isCreatorUndefined
     * compares against.
     */
    public static byte[] getUndefinedIdOfCreator() {

        byte[] idOfCreator = new byte[ID_OF_CREATOR_UNDEFINED.length];
        System.arraycopy(ID_OF_CREATOR_UNDEFINED, 0, idOfCreator, 0, ID_OF_CREATOR_UNDEFINED.length);
        return idOfCreator;

    }

    /**
     * ControllerIdentifier.isUndefined tests idInDb against the literal -2, so this value must
     * stay in step with it.
     */
    public static final int ID_UNDEFINED = -2;
    public static final int ID_BROADCAST = -1;
    public static final int ID_CONFIG_ALL_CNTROLLERS = -3;

    public static final int ID_OTHER_MOBILE = -4;


    /**
     * equals matches on uid and system key when the argument has a uid, and otherwise on id in DB
     * and system key; a new undefined identifier is built on each call for the comparison.
     */
    public static boolean isUndefinedIdentifier(ControllerIdentifier controllerIdentifier) {

        return controllerIdentifier.equals(createUndefined());

    }

    /**
     * The reference shares the broadcast uid and system key, so an argument that has a uid matches
     * on those alone; its id in DB decides only when its uid is null.
     */
    public static boolean isIdentifierOtherMobile(ControllerIdentifier controllerIdentifier) {

        return controllerIdentifier.equals(createOtherMobile());

    }

    public static ControllerIdentifier createUndefined() {

        return new ControllerIdentifier("UNDEFINED0SYSTEM0KEY", ControllerUidUtils.createUidUndefined(), false, false, ID_UNDEFINED);

    }

    public static ControllerIdentifier createBroadcast() {

        return new ControllerIdentifier("BROADCAST0SYSTEM0KEY", ControllerUidUtils.createUidBroadcast(), false, false, ID_BROADCAST);

    }

    //тот же uid и системный ключ, что и у broadcast, но другой id в БД
    public static ControllerIdentifier createOtherMobile() {

        return new ControllerIdentifier("BROADCAST0SYSTEM0KEY", ControllerUidUtils.createUidBroadcast(), false, false, ID_OTHER_MOBILE);

    }


    public static ControllerIdentifier createIdentifierForConfigAllControllers() {


        return new ControllerIdentifier("", ControllerUidUtils.createUidConfigAllControllers(), false, false, ID_CONFIG_ALL_CNTROLLERS);

    }

    /**
     * The uid gets its own byte array through cloneUid, so setters on the copy's uid leave the
     * source untouched; the remaining fields are a String and primitives.
     */
    public static ControllerIdentifier cloneIdentifier(ControllerIdentifier controllerIdentifier) {

        ControllerUid uid = ControllerUidUtils.cloneUid(controllerIdentifier.uid);
        return new ControllerIdentifier(controllerIdentifier.systemKey, uid, controllerIdentifier.confirmed, controllerIdentifier.confirmedUidCreationTime, controllerIdentifier.idInDb);

    }

    /**
     * Returns the first match in the collection's iteration order, or null when there is none,
     * which includes an empty collection.
     */
    public static ControllerIdentifier getFirstNotUndefinedAndNotBroadcastControllerIdentifier(Collection<ControllerIdentifier> controllerIdentifiers) {

        for (ControllerIdentifier identifier : controllerIdentifiers) {

            if (!identifier.isUndefined() && !identifier.isBroadcast()) {

                return identifier;

            }

        }

        return null;

    }

}
