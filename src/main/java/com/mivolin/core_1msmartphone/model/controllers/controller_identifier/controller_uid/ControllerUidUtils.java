/*
 * Creates and recognises controller uids. Three reference patterns (undefined, broadcast and
 * configure-all) are 16-byte arrays, each filled with one repeated byte in a static block, and
 * each kind test compares a uid's full bytes against its pattern. getUidAsByteArray assembles a
 * uid from its three parts for the ControllerUid constructors. createUid turns raw bytes into a
 * uid and falls back to the undefined one on error. The remaining helpers gather uids from
 * identifiers or controllers into insertion-ordered sets and filter one set by another.
 */
package com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllerUidUtils {

    private static final String TAG = "1m_cControllerUidUtils";
    private static final String TAG_LOG = "cControllerUidUtils ";

    /**
     * Static initialisers run in textual order, so each pattern array is declared before the block
     * that fills it.
     */
    private static final byte[] UID_UNDEFINED_BYTES = new byte[ControllerUid.BYTES_COUNT_TOTAL];
    private static final byte[] CREATION_TIME_UNDEFINED_BYTES = new byte[ControllerUid.BYTES_COUNT_CREATION_TIME];

    public static final long CREATION_TIME_UNDEFINED = 0;

    //байты-заполнители для стандартных uid
    private static final byte BYTE_UNDEFINED = 0x00;
    private static final byte BYTE_BROADCAST = (byte) 0xff;
    private static final byte BYTE_CONFIG_ALL_CONTROLLERS = (byte) 0xfe;

    static {

        Arrays.fill(UID_UNDEFINED_BYTES, BYTE_UNDEFINED);
        Arrays.fill(CREATION_TIME_UNDEFINED_BYTES, BYTE_UNDEFINED);

    }

    //создаем все стандартные
    private static final byte[] UID_BROADCAST_BYTES = new byte[ControllerUid.BYTES_COUNT_TOTAL];

    static {

        Arrays.fill(UID_BROADCAST_BYTES, BYTE_BROADCAST);

    }

    private static final byte[] UID_CONFIG_ALL_CONTROLLERS_BYTES = new byte[ControllerUid.BYTES_COUNT_TOTAL];

    static {

        Arrays.fill(UID_CONFIG_ALL_CONTROLLERS_BYTES, BYTE_CONFIG_ALL_CONTROLLERS);

    }

    static byte[] createUidUndefinedBytesArray() {

        byte[] uid = new byte[ControllerUid.BYTES_COUNT_TOTAL];
        Arrays.fill(uid, BYTE_UNDEFINED);
        return uid;

    }

    public static ControllerUid createUidUndefined() {

        // The constructor copies into its own array, so the shared pattern never ends up inside a
        // uid instance where a setter could change it.
        return new ControllerUid(UID_UNDEFINED_BYTES);

    }

    public static ControllerUid createUidBroadcast() {

        return new ControllerUid(UID_BROADCAST_BYTES);

    }

    public static ControllerUid createUidConfigAllControllers() {

        return new ControllerUid(UID_CONFIG_ALL_CONTROLLERS_BYTES);

    }


    public static boolean isUidUndefined(ControllerUid controllerUid) {

        // Compares all 16 bytes; a uid that matches the undefined pattern only in its creation
        // time is not undefined here (see isCreationTimeUndefined).
        return Arrays.equals(controllerUid.asByteArray(), UID_UNDEFINED_BYTES);

    }

    public static boolean isCreationTimeUndefined(ControllerUid controllerUid) {

        // Checks only the 8 time bytes at offset 8 and ignores the number and the creator.
        return Arrays.equals(controllerUid.getCreationTimeAsByteArray(), CREATION_TIME_UNDEFINED_BYTES);

    }

    public static byte[] createUndefinedCreationTime() {

        int length = ControllerUid.BYTES_COUNT_CREATION_TIME;
        byte[] creationTimeUndefined = new byte[length];
        Arrays.fill(creationTimeUndefined, BYTE_UNDEFINED);
        return creationTimeUndefined;

    }

    public static boolean isUidBroadcast(ControllerUid controllerUid) {

        return Arrays.equals(controllerUid.asByteArray(), UID_BROADCAST_BYTES);

    }

    public static boolean isUidConfigAllControllers(ControllerUid controllerUid) {

        return Arrays.equals(controllerUid.asByteArray(), UID_CONFIG_ALL_CONTROLLERS_BYTES);

    }


    static byte[] getUidAsByteArray(int numberInSystem, byte[] idOfCreator, long createTime) {

        byte[] numberInSystemAsByteArray = Converter.intToByteArray_2(numberInSystem, true);

        byte[] createTimeAsByteArray = null;

        //нулевое время создания означает неопределённое время
        if (createTime == 0) {

            createTimeAsByteArray = createUndefinedCreationTime();

        } else {

            createTimeAsByteArray = Converter.longToByteArray_8(createTime, true);

        }

        return getUidAsByteArray(numberInSystemAsByteArray, idOfCreator, createTimeAsByteArray);

    }

    static byte[] getUidAsByteArray(byte[] numberInSystemAsByteArray, byte[] idOfCreator, byte[] createTimeAsByteArray) {

        byte[] uid = new byte[ControllerUid.BYTES_COUNT_TOTAL];

        int indexCurrentPositionInArray = 0;

        // Each part contributes exactly its fixed length: a shorter part throws and a longer one
        // is cut, so a 3-byte number array has only its first 2 bytes used.
        System.arraycopy(numberInSystemAsByteArray, 0, uid, indexCurrentPositionInArray, ControllerUid.BYTES_COUNT_NUMBER_IN_SYSTEM);
        indexCurrentPositionInArray += ControllerUid.BYTES_COUNT_NUMBER_IN_SYSTEM;

        System.arraycopy(idOfCreator, 0, uid, indexCurrentPositionInArray, ControllerUid.BYTES_COUNT_CREATOR);
        indexCurrentPositionInArray += ControllerUid.BYTES_COUNT_CREATOR;

        System.arraycopy(createTimeAsByteArray, 0, uid, indexCurrentPositionInArray, ControllerUid.BYTES_COUNT_CREATION_TIME);

        return uid;

    }

    /**
     * Milliseconds since the epoch, read from the system clock.
     */
    public static long createCreationTime() {

        long creationTime = System.currentTimeMillis();
        return creationTime;

    }

    /**
     * Only an exact length of 16 passes; longer arrays, which createUid would accept by truncating
     * them, fail here.
     */
    public static boolean isCorrectUidBytesLength(byte[] uidBytes) {

        return uidBytes.length == ControllerUid.BYTES_COUNT_TOTAL;

    }

    /**
     * Duplicates collapse through ControllerUid.equals on byte content, and each uid keeps the
     * position of its first occurrence.
     */
    public static LinkedHashSet<ControllerUid> getControllersUidsFromIdentifiers(Collection<ControllerIdentifier> controllerIdentifiers) {

        LinkedHashSet<ControllerUid> controllerUids = new LinkedHashSet<>();

        for (ControllerIdentifier controllerIdentifier : controllerIdentifiers) {

            controllerUids.add(controllerIdentifier.uid);

        }

        return controllerUids;

    }

    public static LinkedHashSet<ControllerUid> getControllersUids(Collection<Controller> controllers) {

        LinkedHashSet<ControllerUid> controllersUids = new LinkedHashSet<>();

        for (Controller controller : controllers) {

            controllersUids.add(controller.getUid());

        }

        return controllersUids;

    }

    /**
     * Keeps the order of the first collection: for a first collection A, B, C and a second C, A
     * the result is {A, C}, and repeats in the first collapse to one.
     */
    public static LinkedHashSet<ControllerUid> leftExistUidsOnly(Collection<ControllerUid> controllersUids1, Collection<ControllerUid> controllerUids2) {

        //оставляем только те uid из первой коллекции, которые есть во второй

        Set<ControllerUid> unknownUids = new HashSet<>();

        for (ControllerUid controllerUidA : controllersUids1) {

            if (!controllerUids2.contains(controllerUidA)) {

                unknownUids.add(controllerUidA);

            }

        }

        LinkedHashSet<ControllerUid> controllerUids = new LinkedHashSet<>(controllersUids1);
        controllerUids.removeAll(unknownUids);
        return controllerUids;

    }

    public static ControllerUid cloneUid(ControllerUid controllerUid) {

        // asByteArray already returns a copy and the constructor copies it again, so the clone
        // shares no array with the source.
        return new ControllerUid(controllerUid.asByteArray());

    }

    /**
     * Unlike the ControllerUid(byte[]) constructor, which zero-pads short input, this needs at
     * least 16 bytes. Ten bytes or null make arraycopy throw, and the undefined uid is returned.
     * Twenty bytes keep only the first 16.
     */
    public static ControllerUid createUid(byte[] uidBytes) {

        try {

            byte[] uidBytesLocal = new byte[ControllerUid.BYTES_COUNT_TOTAL];
            System.arraycopy(uidBytes, 0, uidBytesLocal, 0, ControllerUid.BYTES_COUNT_TOTAL);

            return new ControllerUid(uidBytesLocal);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUid() Exception = " + e + ", bytes = " + Converter.bytesToHex(uidBytes));
            //при ошибке возвращаем неопределённый uid
            return createUidUndefined();

        }

    }

}
