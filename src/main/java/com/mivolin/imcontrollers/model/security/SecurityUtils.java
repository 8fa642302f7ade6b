/*
 * Pads a payload with random bytes from the shared SecureRandom and strips the padding again.
 * addRandomBytes puts each input chunk at the front of a larger random-filled block, then adds
 * random blocks before and after. removeRandomBytes cuts by the larger size, drops the first and
 * last pieces and keeps the front of each other piece. Both join pieces through
 * createByteArrayByArrayListOfByteArrays, and if anything throws, both log and return an empty
 * array.
 */
package com.mivolin.imcontrollers.model.security;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.utils.Converter;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SecurityUtils {
    private static final String TAG = "1m_cSecurityUtils";

    private static final String TAG_LOG = "cSecurityUtils ";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Example: 5 bytes with chunk 4 and block 6 give a 6-byte random lead, then 4 data plus 2
     * random bytes, then 1 data plus 5 random bytes, then a 4-byte random tail, 22 bytes in all. A
     * chunk larger than the block makes arraycopy throw, which gives an empty result.
     */
    public static byte[] addRandomBytes(byte[] bytes, int intBytesLength, int intBytesLengthWithoutRandom) {

        try {
            ArrayList<byte[]> resultByteList = new ArrayList<>();

            byte[] byteArrayBlock = new byte[intBytesLengthWithoutRandom];
            RANDOM.nextBytes(byteArrayBlock);
            resultByteList.add(byteArrayBlock);

            for (int i = 0; i < bytes.length; i += intBytesLength) {
                byteArrayBlock = new byte[intBytesLengthWithoutRandom];
                RANDOM.nextBytes(byteArrayBlock);

                System.arraycopy(bytes, i, byteArrayBlock, 0, i + intBytesLength < bytes.length ? intBytesLength : bytes.length - i);
                resultByteList.add(byteArrayBlock);
            }

            // This block is only intBytesLength long, so removeRandomBytes sees it as a last,
            // shorter piece and drops it.
            byteArrayBlock = new byte[intBytesLength];
            RANDOM.nextBytes(byteArrayBlock);
            resultByteList.add(byteArrayBlock);

            return createByteArrayByArrayListOfByteArrays(resultByteList);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addRandomBytes() Exception = " + e + ", blockSizeWithoutRandom = " + intBytesLength + ", blockSizeWithRandom = " + intBytesLengthWithoutRandom + ", source = " + Converter.bytesToHex(bytes));
            return new byte[0];
        }

    }

    /**
     * The 22-byte example splits into pieces of 6, 6, 6 and 4 bytes. The two middle pieces give 8
     * bytes, the 5 data bytes plus 3 random ones, because padding inside the last chunk is kept.
     */
    public static byte[] removeRandomBytes(byte[] bytes, int intBytesLength, int intBytesLengthWithoutRandom) {

        try {
            ArrayList<byte[]> incomeByteList = new ArrayList<>();

            for (int i = 0; i < bytes.length; i += intBytesLengthWithoutRandom) {
                int resultLength = i + intBytesLengthWithoutRandom < bytes.length ? intBytesLengthWithoutRandom : bytes.length - i;

                byte[] block = new byte[resultLength];
                System.arraycopy(bytes, i, block, 0, resultLength);

                incomeByteList.add(block);
            }

            // Fewer than three pieces, as made for an empty payload, leave nothing to keep and
            // give an empty array.
            ArrayList<byte[]> resultByteArray = new ArrayList<>();

            // First and last blocks are pure random padding
            for (int i = 1; i < incomeByteList.size() - 1; i++) {
                byte[] incomeByteBlock = incomeByteList.get(i);
                byte[] resultBlock = new byte[intBytesLength];
                System.arraycopy(incomeByteBlock, 0, resultBlock, 0, resultBlock.length);
                resultByteArray.add(resultBlock);
            }

            return createByteArrayByArrayListOfByteArrays(resultByteArray);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeRandomBytes() Exception = " + e + ", blockSizeWithoutRandom = " + intBytesLength + ", blockSizeWithRandom = " + intBytesLengthWithoutRandom + ", source = " + Converter.bytesToHex(bytes));
            return new byte[0];
        }

    }

    /**
     * Sums the lengths first so the output is allocated once, then copies each array in list order
     * at a running offset; an empty list gives an empty array.
     */
    public static byte[] createByteArrayByArrayListOfByteArrays(ArrayList<byte[]> resultByteList) {
        int resultListLength = resultByteList.size();

        int resultLength = 0;

        for (int i = 0; i < resultListLength; i++) {
            resultLength += resultByteList.get(i).length;
        }

        byte[] resultByteArray = new byte[resultLength];

        int resultBytesArrayPosition = 0;

        for (int i = 0; i < resultListLength; i++) {
            byte[] block = resultByteList.get(i);

            System.arraycopy(block, 0, resultByteArray, resultBytesArrayPosition, block.length);

            resultBytesArrayPosition += block.length;
        }

        return resultByteArray;
    }

}
