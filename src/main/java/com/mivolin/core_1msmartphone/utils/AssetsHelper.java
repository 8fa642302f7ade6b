/*
 * Reads an app asset into a list of fixed-size byte chunks. Both readers fill chunks through
 * readChunk, which zero-fills the shared buffer and reads until it has the requested count or
 * reaches the end of the stream. Each chunk is copied out because the buffer is reused. The
 * firmware variant also reads one extra byte for the fifth chunk and drops it, and an IOException
 * returns whatever chunks were gathered so far.
 */
package com.mivolin.core_1msmartphone.utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetsHelper {

    private static final String TAG = "1m_cAssetsHelper";
    private static final String TAG_LOG = "c" + AssetsHelper.class.getSimpleName() + " ";

    /**
     * Example: a 10-byte asset with len 4 gives three 4-byte chunks, and the last holds two data
     * bytes followed by two zero bytes.
     */
    public static ArrayList<byte[]> readAsListAfByteArrays(String name, int len) {
        ArrayList<byte[]> list = new ArrayList<>();

        try {
            InputStream in = AppCore.getContext().getAssets().open(name);

            byte[] buffer = new byte[len];

            while (readChunk(in, buffer, len) > 0) {
                byte[] op = Arrays.copyOf(buffer, len); //copy array
                list.add(op);
            }

            in.close();
        } catch (IOException e) {
            MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
            mivoLinLogWriter.addLog(TAG_LOG + "readAsListAfByteArrays() " + "IOException = " + e);
        }

        return list;
    }

    public static ArrayList<byte[]> readAsListAfByteArrays_Firmware(String name, int len) {
        ArrayList<byte[]> list = new ArrayList<>();

        try {
            InputStream in = AppCore.getContext().getAssets().open(name);

            // One spare byte so that a chunk read with its extra leading byte still fits in the
            // buffer.
            int ss = len + 1;
            byte[] buffer = new byte[ss];

            int readLength = len;

            while (readChunk(in, buffer, readLength) > 0) {
                byte[] op;

                if (readLength == len) {
                    op = Arrays.copyOf(buffer, len); //copy array
                    list.add(op);
                } else {
                    op = new byte[len];
                    // Skips buffer[0], the extra leading byte, so the stored chunk is still len
                    // bytes long.
                    System.arraycopy(buffer, 1, op, 0, len);
                    list.add(op);
                }

                // right after the fourth chunk one extra leading byte is read and skipped
                if (list.size() == 4) {
                    // list.size() equals 4 only once, so only the fifth read uses ss bytes; every
                    // later read goes back to len.
                    readLength = ss;
                } else {
                    readLength = len;
                }
            }

            in.close();
        } catch (IOException e) {
            MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
            mivoLinLogWriter.addLog(TAG_LOG + "readAsListAfByteArrays() " + "IOException = " + e);
        }

        return list;
    }

    /**
     * in.read may return fewer bytes than requested, hence the loop. It returns 0 at the end of
     * the stream, which ends the callers' loops.
     */
    private static int readChunk(InputStream in, byte[] buffer, int len) throws IOException {
        Arrays.fill(buffer, (byte) 0);
        int total = 0;
        while (total < len) {
            int n = in.read(buffer, total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
