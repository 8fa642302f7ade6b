/*
 * Hides a byte array among random filler and strips it again. addRandomBytes places data into
 * fixed-size blocks whose tails are random, between a leading and a trailing random block;
 * removeRandomBytes undoes this given the same two sizes. Both collect block arrays in a list and
 * flatten it with createByteArrayByArrayListOfByteArrays, and both log and return an empty array
 * on any exception.
 */
package com.mivolin.core_1msmartphone.model.security;

import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue", "Convert2Diamond"})
public class SecurityUtils {
    private static final String TAG = "1m_cSecurityUtils";
    private static final String TAG_LOG = "cSecurityUtils ";

    // Добавить к пакету по одному блоку рандомных данных в начало и в конец, каждый такой блок - это отдельный сам по себе массив байтов
    public static byte[] addRandomBytes(byte[] source, int blockSizeWithoutRandom, int blockSizeWithRandom) {
        // Example with 20 source bytes, sizes 16 and 32: a 32-byte random head, blocks of 16 data
        // + 16 random and 4 data + 28 random, then a 16-byte random tail, 112 bytes in all.
        try {
            ArrayList<byte[]> arrayList = new ArrayList<byte[]>();

            byte[] randoms_start = new byte[blockSizeWithRandom];
            new Random().nextBytes(randoms_start);

            arrayList.add(randoms_start);

            int index = 0;
            while (index < source.length) {
                byte[] bytes = new byte[blockSizeWithRandom];
                new Random().nextBytes(bytes);

                // Copies a full chunk or just the remainder; the rest of the block keeps its
                // random bytes.
                System.arraycopy(source, index, bytes, 0, ((index + blockSizeWithoutRandom) < source.length) ? blockSizeWithoutRandom : (source.length - index));
                index += blockSizeWithoutRandom;

                arrayList.add(bytes);
            }

            // Sized with blockSizeWithoutRandom, unlike the head, so it forms the short final
            // piece that removeRandomBytes drops.
            byte[] randoms_end = new byte[blockSizeWithoutRandom];
            new Random().nextBytes(randoms_end);

            arrayList.add(randoms_end);

            byte[] ret = createByteArrayByArrayListOfByteArrays(arrayList);

            return ret;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addRandomBytes() Exception = " + e +
                    ", blockSizeWithoutRandom = " + blockSizeWithoutRandom +
                    ", blockSizeWithRandom = " + blockSizeWithRandom +
                    ", source = " + Converter.bytesToHex(source));
            return new byte[0];
        }
    }

    // Убрать целиком первый и последний блок данных (это рандом) и убрать рандом во всех остальных блоках
    public static byte[] removeRandomBytes(byte[] source, int blockSizeWithoutRandom, int blockSizeWithRandom) {
        try {
            ArrayList<byte[]> arrayList = new ArrayList<byte[]>();

            int index = 0;

            while (index < source.length) {
                int blockLength;

                // Cuts blocks of blockSizeWithRandom; the last piece takes whatever remains, 16
                // bytes at offset 96 in the 112-byte example.
                if ((index + blockSizeWithRandom) < source.length) {
                    blockLength = blockSizeWithRandom;
                } else {
                    blockLength = source.length - index;
                }

                byte[] temp_byte_array = new byte[blockLength];
                System.arraycopy(source, index, temp_byte_array, 0, blockLength);

                index += blockLength;

                arrayList.add(temp_byte_array);
            }

            ArrayList<byte[]> ret_ArrayList = new ArrayList<byte[]>();

            // Starting at 1 and stopping before the last piece skips the random head and tail.
            index = 1;

            while (index < arrayList.size() - 1) {
                byte[] temp_byte_array = arrayList.get(index);
                byte[] ret_byte_array = new byte[blockSizeWithoutRandom];

                // Keeps each block's leading bytes; the last data block also yields its random
                // tail, so 20 original bytes come back as 32.
                System.arraycopy(temp_byte_array, 0, ret_byte_array, 0, blockSizeWithoutRandom);

                ret_ArrayList.add(ret_byte_array);

                index++;
            }

            byte[] ret = createByteArrayByArrayListOfByteArrays(ret_ArrayList);

            return ret;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeRandomBytes() Exception = " + e +
                    ", blockSizeWithoutRandom = " + blockSizeWithoutRandom +
                    ", blockSizeWithRandom = " + blockSizeWithRandom +
                    ", source = " + Converter.bytesToHex(source));
            return new byte[0];
        }
    }

    // Функция для преобразования arraylist в byte array
    public static byte[] createByteArrayByArrayListOfByteArrays(ArrayList<byte[]> arrayList) {
        byte[] ret;
        final int size = arrayList.size();
        int messageLength = 0;

        // First pass sums lengths to size the result; second copies the arrays in list order. An
        // empty list gives an empty array.
        for (int i = 0; i < size; i++) {
            messageLength += arrayList.get(i).length;
        }

        ret = new byte[messageLength];

        int index = 0;

        for (int i = 0; i < size; i++) {
            byte[] temp_byte_array = arrayList.get(i);

            System.arraycopy(temp_byte_array, 0, ret, index, temp_byte_array.length);
            index += temp_byte_array.length;
        }

        return ret;
    }


}
