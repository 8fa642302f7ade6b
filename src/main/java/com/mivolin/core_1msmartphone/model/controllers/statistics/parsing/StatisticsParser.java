/*
 * Splits each payload into statistics blocks and reads each block's timestamp, param values,
 * channel values and optional flags byte into a StatisticsParsedBlock. A payload starts with three
 * one-byte counts: blocks, params per block and channels per block. The blocks follow, each led by
 * a two-byte length that includes the length field itself. parse() walks the blocks by these
 * lengths and hands each one to parseBlock(), which reads fields at fixed offsets derived from the
 * counts. An exception in any payload aborts the whole parse with StatisticsParsingException.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics.parsing;

import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

public class StatisticsParser {

    private static final String TAG = "1m_cStatisticsParser";
    private static final String TAG_LOG = "cStatisticsParser ";

    /**
     * Field widths in bytes; every offset in the packet and block layout is a sum of these.
     */
    private static final int BYTES_COUNT_FOR_BLOCKS_COUNT_IN_PACKET = 1;
    private static final int BYTES_COUNT_FOR_PARAMS_COUNT_IN_BLOCK = 1;
    private static final int BYTES_COUNT_FOR_CHANNELS_COUNT_IN_BLOCK = 1;

    private static final int BYTES_COUNT_FOR_BLOCK_LENGTH = 2;
    private static final int BYTES_COUNT_FOR_PARAM_VALUE = 2;
    private static final int BYTES_COUNT_FOR_CHANNEL_VALUE = 2;
    private static final int BYTES_COUNT_FOR_TIMESTAMP = 8;
    private static final int BYTES_COUNT_FOR_ADD_PARAMS_VERSION = 1;

    private static final int BYTES_COUNT_FOR_FLAGS = 1;

    //Для этой версии в каждом блоке параметры добавляются версия, и за ней флаги, сейчас поддержывается только 0 и 1 биты.
    private static final int ADD_PARAM_VERSION_INTERNET_AND_SITE_CONNECTION = 0xAA; //версия 10101010


    /**
     * Blocks from all payloads go into one list in payload order. Counts below 1 are only logged,
     * and a block count of 0 simply yields no blocks from that payload.
     */
    public static StatisticsParsedData parse(ArrayList<byte[]> dataBytes) throws StatisticsParsingException {
        StatisticsParsedData res;
        ArrayList<StatisticsParsedBlock> parsedBlocks = new ArrayList<>();

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "parse() dataBytes.size = "+dataBytes.size());

        for (byte[] curDataBytes : dataBytes) {
            try {

                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "parse() curDataBytes = " + Converter.bytesToHex(curDataBytes));

                int blocksCount = getBlocksCount(curDataBytes);
                int paramsCount = getParamsCount(curDataBytes);
                int channelsCount = getChannelsCount(curDataBytes);


                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "parse() blocksCount = " + blocksCount + ", paramsCount = " + paramsCount + ", channelsCount = " + channelsCount);

                if (blocksCount < 1 || paramsCount < 1 || channelsCount < 1)
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parse() blocksCount = " + blocksCount + ", paramsCount = " + paramsCount + ", channelsCount = " + channelsCount+", curDataBytes = " + Converter.bytesToHex(curDataBytes));


                // The first block starts right after the three count bytes, at offset 3.
                int curOffset = BYTES_COUNT_FOR_BLOCKS_COUNT_IN_PACKET + BYTES_COUNT_FOR_PARAMS_COUNT_IN_BLOCK + BYTES_COUNT_FOR_CHANNELS_COUNT_IN_BLOCK;
                for (int curBlockNumber = 0; curBlockNumber < blocksCount; curBlockNumber++) {
                    int blockLength = getBlockLength(curDataBytes, curOffset);
                    MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "parse() offset = " + curOffset + ", blockLength = " + blockLength);
                    // Lengths 0xFFFF and 0 carry no block: only the two length bytes are skipped,
                    // and the next length is read right after them.
                    if (blockLength == 0xFFFF) {
                        curOffset += BYTES_COUNT_FOR_BLOCK_LENGTH;
                        continue;
                    }

                    if (blockLength == 0) {
                        curOffset += BYTES_COUNT_FOR_BLOCK_LENGTH;
                        continue;
                    }


                    // The copy starts at the length field, so parseBlock skips those two bytes
                    // itself. With 2 params and 3 channels, a block needs 2+8+4+6+1 = 21 bytes, or
                    // 22 with the flags byte. A first block of length 22 at offset 3 puts the next
                    // block at 25. Trailing bytes that parseBlock does not read are passed over,
                    // because the offset advances by the declared length.
                    byte[] blockBytes = new byte[blockLength - 0];
                    System.arraycopy(curDataBytes, curOffset, blockBytes, 0, blockBytes.length);


                    StatisticsParsedBlock curParsedBlock = parseBlock(blockBytes, paramsCount, channelsCount);
                    parsedBlocks.add(curParsedBlock);

                    curOffset += blockBytes.length;
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"parse() Exception = "+e);
                throw new StatisticsParsingException();
            }
        }

        res = new StatisticsParsedData();
        res.parsedBlocks = parsedBlocks;
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "parse() finish");
        return res;
    }

    /**
     * The header counts are single bytes at offsets 0, 1 and 2 of each payload.
     */
    private static int getBlocksCount(byte[] dataBytes) {
        byte[] blocksCountBytes = new byte[BYTES_COUNT_FOR_BLOCKS_COUNT_IN_PACKET];
        System.arraycopy(dataBytes, 0, blocksCountBytes, 0, BYTES_COUNT_FOR_BLOCKS_COUNT_IN_PACKET);
        return Converter.byteArrayToInt(blocksCountBytes, false);
    }

    private static int getParamsCount(byte[] dataBytes) {
        byte[] paramsCountBytes = new byte[BYTES_COUNT_FOR_PARAMS_COUNT_IN_BLOCK];
        System.arraycopy(dataBytes, BYTES_COUNT_FOR_BLOCKS_COUNT_IN_PACKET, paramsCountBytes, 0, BYTES_COUNT_FOR_PARAMS_COUNT_IN_BLOCK);
        return Converter.byteArrayToInt(paramsCountBytes, false);
    }

    private static int getChannelsCount(byte[] dataBytes) {
        byte[] channelsCountBytes = new byte[BYTES_COUNT_FOR_CHANNELS_COUNT_IN_BLOCK];
        System.arraycopy(dataBytes, BYTES_COUNT_FOR_BLOCKS_COUNT_IN_PACKET+BYTES_COUNT_FOR_PARAMS_COUNT_IN_BLOCK, channelsCountBytes, 0, BYTES_COUNT_FOR_CHANNELS_COUNT_IN_BLOCK);
        return Converter.byteArrayToInt(channelsCountBytes, false);
    }

    private static int getBlockLength(byte[] dataBytes, int curOffset) {
        byte[] blockLengthBytes = new byte[BYTES_COUNT_FOR_BLOCK_LENGTH];
        System.arraycopy(dataBytes, curOffset, blockLengthBytes, 0, BYTES_COUNT_FOR_BLOCK_LENGTH);
        return Converter.byteArrayToInt(blockLengthBytes, false);
    }

    /**
     * Values are stored in read order without their numbers; StatisticsUnpacker maps them to
     * numbers later.
     */
    private static StatisticsParsedBlock parseBlock(byte[] blockBytes, int paramsCount, int channelsCount) throws StatisticsParsingException {
        StatisticsParsedBlock res;

        long timestamp;



        res = new StatisticsParsedBlock();


        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "parseBlock() blockBytes = " + blockBytes + ", paramsCount = " + paramsCount + ", channelsCount = " + channelsCount);


        try {

            byte[] longData = new byte[BYTES_COUNT_FOR_TIMESTAMP];
            System.arraycopy(blockBytes, 0 + BYTES_COUNT_FOR_BLOCK_LENGTH, longData, 0, longData.length);

            timestamp = Converter.byteArrayToLong(longData, false);

            res.timestamp = timestamp;

            // Params start at offset 10, after the length and the timestamp; channels start at 10
            // + 2 × paramsCount.
            int curOffset = 0 + BYTES_COUNT_FOR_BLOCK_LENGTH + BYTES_COUNT_FOR_TIMESTAMP;


            ArrayList<Integer> paramsValues = new ArrayList<>();
            for (int curNumber = 0; curNumber < paramsCount; curNumber++) {
                byte[] valueBytes = new byte[BYTES_COUNT_FOR_PARAM_VALUE];
                System.arraycopy(blockBytes, curOffset, valueBytes, 0, BYTES_COUNT_FOR_PARAM_VALUE);
                int resValue = Converter.byteArrayToInt(valueBytes, true);
                paramsValues.add(resValue);

                curOffset += BYTES_COUNT_FOR_PARAM_VALUE;
            }

            res.paramsValues = paramsValues;



            ArrayList<Integer> channelsValues = new ArrayList<>();
            for (int curNumber = 0; curNumber < channelsCount; curNumber++) {
                byte[] valueBytes = new byte[BYTES_COUNT_FOR_CHANNEL_VALUE];
                System.arraycopy(blockBytes, curOffset, valueBytes, 0, BYTES_COUNT_FOR_CHANNEL_VALUE);
                int resValue = Converter.byteArrayToInt(valueBytes, true);
                channelsValues.add(resValue);

                curOffset += BYTES_COUNT_FOR_CHANNEL_VALUE;
            }

            res.channelsValues = channelsValues;

            // The version byte must be present even when no add-params follow, so a block that
            // ends right after the channels throws here.
            int addParamsVersionVal = blockBytes[curOffset]&0xFF; //для 0xAA Integer == -86 , & 0xFF, позволяет получить такое же байтовое значение без минуса и с прибавкой 256

            curOffset += BYTES_COUNT_FOR_ADD_PARAMS_VERSION;


            curOffset = parseAddParamsAndFillToRes(blockBytes, curOffset, addParamsVersionVal, res);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"parseBlock() Exception = "+e);
            throw new StatisticsParsingException();
        }

        return res;
    }


    //Выполняется зависит от версии
    private static int parseAddParamsAndFillToRes(byte[] blockBytes, int curOffset, int addParamsVersionVal, StatisticsParsedBlock res) {

        // Any version other than 0xAA leaves addParams empty and consumes no further bytes, so the
        // unpacker reports both connection flags as absent.
        if(addParamsVersionVal != ADD_PARAM_VERSION_INTERNET_AND_SITE_CONNECTION) {
            res.addParams = new ArrayList<>();
            return curOffset;
        } else {
            return parseAddParamsAndFillToRes_InternetAndCloudConnection(blockBytes, curOffset, res);
        }


    }

    /**
     * Reads one flags byte after the version. It is not masked, so a byte with bit 7 set is stored
     * as a negative int, while bits 0 and 1, which the unpacker tests, keep their byte values.
     */
    private static int parseAddParamsAndFillToRes_InternetAndCloudConnection(byte[] blockBytes, int curOffset, StatisticsParsedBlock res) {
        int offset = curOffset;

        int flags = blockBytes[offset];

        offset += BYTES_COUNT_FOR_FLAGS;

        ArrayList<Integer> addParams = new ArrayList<>();

        addParams.add(flags);

        res.addParams = addParams;

        return offset;
    }

}
