/*
 * Holds a controller uid as one 16-byte array laid out as a 2-byte number in system, a 6-byte
 * creator id and an 8-byte creation time. Constructors build the array either from raw bytes or
 * through ControllerUidUtils.getUidAsByteArray. Getters return copies of each slice, and setters
 * overwrite a slice in place. equals and hashCode both work on the full byte content, so uids can
 * act as keys in the hash sets that ControllerUidUtils builds. A uid changed by a setter while it
 * sits in such a set no longer matches its stored hash.
 */
package com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid;

import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.Serializable;
import java.util.Arrays;

//класс для хранения уникального идентификатора контроллера
public class ControllerUid implements Serializable{

    private static final String TAG = "1m_ControllerUid";
    private static final String TAG_LOG = "ControllerUid ";

    /**
     * Always BYTES_COUNT_TOTAL long after construction; the offsets in every getter and setter
     * rely on that length.
     */
    private byte[] mUid;

    //структура uid: номер в системе, id создателя, время создания
    static final int BYTES_COUNT_NUMBER_IN_SYSTEM = 2;
    static final int BYTES_COUNT_CREATOR = 6;
    static final int BYTES_COUNT_CREATION_TIME = 8;

    static final int BYTES_COUNT_TOTAL = BYTES_COUNT_NUMBER_IN_SYSTEM + BYTES_COUNT_CREATOR + BYTES_COUNT_CREATION_TIME;


    //копируем не больше BYTES_COUNT_TOTAL байт, остаток заполнен нулями
    public ControllerUid(byte[] uidBytes) {

        try {

            mUid = new byte[BYTES_COUNT_TOTAL];
            // Shorter input is zero-padded at the end and longer input is truncated: 10 bytes fill
            // positions 0-9 and leave 10-15 zero. A null array throws here and falls through to
            // the catch.
            System.arraycopy(uidBytes, 0, mUid, 0, uidBytes.length <= BYTES_COUNT_TOTAL ? uidBytes.length : BYTES_COUNT_TOTAL);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ControllerUid() Exception = " + e);
            //при ошибке заполняем неопределённым uid
            mUid = ControllerUidUtils.createUidUndefinedBytesArray();

        }

    }

    /**
     * A createTime of 0 becomes the undefined creation time; idOfCreator needs at least 6 bytes,
     * or the copy throws and nothing here catches it.
     */
    public ControllerUid(int numberInSystem, byte[] idOfCreator, long createTime) {

        mUid = ControllerUidUtils.getUidAsByteArray(numberInSystem, idOfCreator, createTime);

    }

    public ControllerUid(byte[] numberInSystem, byte[] idOfCreator, byte[] createTime) {

        mUid = ControllerUidUtils.getUidAsByteArray(numberInSystem, idOfCreator, createTime);

    }

    //========
    //ЧТЕНИЕ:
    //========

    public byte[] getNumberInSystemAsByteArray() {

        byte[] byteArray = new byte[BYTES_COUNT_NUMBER_IN_SYSTEM];
        System.arraycopy(mUid, 0, byteArray, 0, BYTES_COUNT_NUMBER_IN_SYSTEM);
        return byteArray;

    }

    public int getNumberInSystemAsInt() {

        int number;

        byte[] byteArray = getNumberInSystemAsByteArray();
        number = Converter.byteArrayToInt(byteArray, false);

        return number;
    }

    public byte[] getCreator() {

        byte[] byteArray = new byte[BYTES_COUNT_CREATOR];
        System.arraycopy(mUid, BYTES_COUNT_NUMBER_IN_SYSTEM, byteArray, 0, BYTES_COUNT_CREATOR);
        return byteArray;

    }

    public byte[] getCreationTimeAsByteArray() {

        byte[] byteArray = new byte[BYTES_COUNT_CREATION_TIME];
        System.arraycopy(mUid, BYTES_COUNT_NUMBER_IN_SYSTEM + BYTES_COUNT_CREATOR, byteArray, 0, BYTES_COUNT_CREATION_TIME);
        return byteArray;

    }

    public long getCreationTimeAsLong() {

        long creationTime;

        byte[] byteArray = getCreationTimeAsByteArray();
        creationTime = Converter.byteArrayToLong(byteArray, false);

        return creationTime;
    }

    public byte[] asByteArray() {

        //возвращаем копию, чтобы внутренний массив нельзя было изменить снаружи
        byte[] uid;

        if (mUid == null) {

            uid = ControllerUidUtils.createUidUndefinedBytesArray();

        } else {

            uid = mUid.clone();

        }

        return uid;

    }

    //=========
    //ЗАПИСЬ :
    //=========

    public void setNumberInSystem(byte[] numberInSystem) {

        // Copies exactly the first 2 bytes of the argument; a shorter array throws and a longer
        // one has its tail ignored.
        System.arraycopy(numberInSystem, 0, mUid, 0, BYTES_COUNT_NUMBER_IN_SYSTEM);

    }

    public void setNumberInSystem(int numberInSystem) {

        byte[] byteArray = Converter.intToByteArray_2(numberInSystem, true);

        this.setNumberInSystem(byteArray);
    }

    public void setCreator(byte[] creator) {

        // Writes 6 bytes at offset 2, just after the number in system.
        System.arraycopy(creator, 0, mUid, BYTES_COUNT_NUMBER_IN_SYSTEM, BYTES_COUNT_CREATOR);

    }

    public void setCreationTime(byte[] creationTime) {

        // Writes 8 bytes at offset 2 + 6 = 8, filling the array to its end.
        System.arraycopy(creationTime, 0, mUid, BYTES_COUNT_NUMBER_IN_SYSTEM + BYTES_COUNT_CREATOR, BYTES_COUNT_CREATION_TIME);

    }

    public void setCreationTime(long creationTime) {

        byte[] byteArray = Converter.longToByteArray_8(creationTime, true);

        setCreationTime(byteArray);

    }

    //uid в hex без пробелов
    public String toString() {

        return Converter.bytesToHexWithoutSpaces(mUid);

    }

    /**
     * Each byte is added as a signed value, so 0xff contributes -1; equal arrays give equal
     * hashes, which keeps hashCode consistent with equals.
     */
    public int hashCode() {

        int h = 17;

        for (int i = 0, length = mUid.length; i < length; i++) {

            h = h * 31 + mUid[i];

        }

        return h;

    }

    public boolean equals(Object o) {

        if (this == o) {

            return true;

        } else if (o == null) {

            return false;

        } else if (!(o instanceof ControllerUid)) {

            return false;

        }

        return isEqual(this, (ControllerUid) o);

    }

    private static boolean isEqual(ControllerUid controllerUid1, ControllerUid controllerUid2) {

        return Arrays.equals(controllerUid1.mUid, controllerUid2.mUid);

    }

}
