package com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.utils.Converter;

import java.io.Serializable;
import java.util.Arrays;

/**
 * класс идентификатора УИД для контроллера
 */
public class ControllerUid implements Serializable {
    private static final String TAG = "1m_" + ControllerUid.class.getSimpleName();
    private static final String TAG_LOG = ControllerUid.class.getSimpleName() + " ";

    /**
     * размер уида
     * 2 байта под id в системе
     * 6 байт под id создателя
     * 8 байт под время создания
     */
    static final int BYTES_COUNT_TOTAL = 16;

    static final int BYTES_COUNT_NUMBER_IN_SYSTEM = 2;
    static final int BYTES_COUNT_CREATOR = 6;
    static final int BYTES_COUNT_CREATION_TIME = 8;

    /**
     * строим УИД из байтовых массивов
     */
    public ControllerUid(byte[] numberInSystem, byte[] creator, byte[] creationTime) {
        // The three parts are copied into a new 16-byte array. A part shorter than its field
        // throws.
        mUid = ControllerUidUtils.getUidAsByteArray(numberInSystem, creator, creationTime);
    }

    /**
     * строим УИД
     *
     * @param numberInSystem - 2 байтовое число в системе
     * @param creator - 6 байтный id создатель контролера
     * @param creationTime - время создания, записывается в 8 байт
     */
    public ControllerUid(int numberInSystem, byte[] creator, long creationTime) {
        mUid = ControllerUidUtils.getUidAsByteArray(numberInSystem, creator, creationTime);
    }

    /**
     * беруем уид как массив байт
     *
     * @param uid - массив байт, длина должна быть не меньше {@link ControllerUid#BYTES_COUNT_TOTAL}
     */
    public ControllerUid(byte[] uid) {
        // The array is kept by reference, not copied, so later changes by the caller show up in
        // this uid. Arrays shorter than 16 bytes make reads and writes of the later fields throw.
        try {
            mUid = uid;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ControllerUid() Exception = " + e);
            mUid = ControllerUidUtils.createUidUndefinedBytesArray();
        }
    }

    /**
     * структура уида, все поля в байтах
     */
    private byte[] mUid;

    /**
     * @return часть уида, содержит id - контроллера в системе
     * сажем {@link ControllerUid#BYTES_COUNT_NUMBER_IN_SYSTEM} байт
     */
    public byte[] getNumberInSystemAsByteArray() {
        // Layout: bytes 0-1 hold the number in system, 2-7 the creator, and 8-15 the creation
        // time.
        byte[] result = new byte[BYTES_COUNT_NUMBER_IN_SYSTEM];
        System.arraycopy(mUid,0,result,0,BYTES_COUNT_NUMBER_IN_SYSTEM);
        return result;
    }

    /**
     * @return number in system as integer
     */
    public int getNumberInSystemAsInt(){
        return Converter.byteArrayToInt(getNumberInSystemAsByteArray(),false);
    }

    /**
     * @return часть уида, содержит id создателя, сажем {@link ControllerUid#BYTES_COUNT_CREATOR} байт
     */
    public byte[] getCreator() {
        byte[] result = new byte[BYTES_COUNT_CREATOR];
        System.arraycopy(mUid,BYTES_COUNT_NUMBER_IN_SYSTEM,result,0,BYTES_COUNT_CREATOR);
        return result;
    }

    /**
     * @return время создания, сажем {@link ControllerUid#BYTES_COUNT_CREATION_TIME} байт
     */
    public byte[] getCreationTimeAsByteArray() {
        byte[] result = new byte[BYTES_COUNT_CREATION_TIME];
        System.arraycopy(mUid,BYTES_COUNT_NUMBER_IN_SYSTEM + BYTES_COUNT_CREATOR,result,0,BYTES_COUNT_CREATION_TIME);
        return result;
    }

    /**
     * @return creation time as long
     */
    public long getCreationTimeAsLong(){
        return Converter.byteArrayToLong(getCreationTimeAsByteArray(),false);
    }

    /**
     * @return возвращает копию uid
     */
    public byte[] asByteArray() {
        // A null array yields 16 zero bytes, the undefined uid. Otherwise a copy is returned, so
        // callers cannot change this uid through it.
        if (mUid == null)
            return ControllerUidUtils.createUidUndefinedBytesArray();
        else
            return mUid.clone();
    }

    /**
     * задаем номер в системе
     */
    public void setNumberInSystem(int numberInSystem){
        setNumberInSystem(Converter.intToByteArray_2(numberInSystem,true));
    }

    /**
     * задаем номер в системе
     */
    public void setNumberInSystem(byte[] numberInSystem){
        // Exactly two bytes are written. A shorter source throws, and extra bytes are ignored. The
        // same holds for the creator (6 bytes) and time (8 bytes) setters below.
        System.arraycopy(
                numberInSystem,
                0,
                mUid,
                0,
                BYTES_COUNT_NUMBER_IN_SYSTEM);
    }

    public void setCreator(byte[] creator){
        System.arraycopy(
                creator,
                0,
                mUid,
                BYTES_COUNT_NUMBER_IN_SYSTEM,
                BYTES_COUNT_CREATOR);
    }

    public void setCreationTime(long creationTime){
        setCreationTime(Converter.longToByteArray_8(creationTime,true));
    }

    public void setCreationTime(byte[] creationTime){
        System.arraycopy(
                creationTime,
                0,
                mUid,
                BYTES_COUNT_NUMBER_IN_SYSTEM + BYTES_COUNT_CREATOR,
                BYTES_COUNT_CREATION_TIME);
    }

    @Override
    public String toString() {
        return Converter.bytesToHexWithoutSpaces(mUid);
    }

    @Override
    public int hashCode() {
        // Bytes are signed, so 0xFF adds -1. For example, bytes 1 then 2 give (17*31+1)*31+2 =
        // 16370. Equal contents give equal hashes, matching equals.
        int hash = 17;
        for (int i = 0; i < mUid.length; i++) {
            hash = hash * 31 + mUid[i];
        }
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null)
            return false;

        if (!(object instanceof ControllerUid))
            return false;

        return isEqual(this, (ControllerUid) object);
    }

    private static boolean isEqual(ControllerUid uid_1, ControllerUid uid_2) {
        // Contents are compared, so two uids built separately from the same bytes are equal.
        return Arrays.equals(uid_1.mUid,uid_2.mUid);
    }
}
