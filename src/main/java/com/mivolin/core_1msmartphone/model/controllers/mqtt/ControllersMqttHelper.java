/*
 * Static helpers for the controllers' MQTT exchange. They classify topic strings and read a
 * channel or parameter number from the last topic segment. They map a topic number to the block of
 * channel or parameter numbers it carries, decode hardware, firmware and UID fields from a raw
 * info payload, and shift received entity numbers down by one. Parse and decode failures are
 * logged and become sentinel values instead of exceptions.
 */
package com.mivolin.core_1msmartphone.model.controllers.mqtt;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControllersMqttHelper
{
    private static final String TAG_LOG = "ControllersMqttHelper ";

    public static final String MQTT_TOPIC_MAIN = "1MDEVICE";
    public static final String MQTT_TOPIC_CONTROL_CHANNELS = "ctrl";
    public static final String MQTT_TOPIC_PARAMS_FROM_CONTROLLER = "prm";
    public static final String MQTT_TOPIC_CONTROL_PARAMS = "ctrlp";
    /**
     * Topics numbered in this range carry several channels or parameters; each topic's block is
     * counted down from the maximum, see getChannelMinNumber.
     */
    public static final int MIN_TOPIC_NUMBER_WITH_SEVERAL_CHANNELS = 200;
    public static final int MAX_TOPIC_NUMBER_WITH_SEVERAL_CHANNELS = 255;
    public static final int MIN_TOPIC_NUMBER_WITH_SEVERAL_PARAMS = 200;
    public static final int MAX_TOPIC_NUMBER_WITH_SEVERAL_PARAMS = 255;

    public  static final int PING_CHANNEL_NUMBER = 0;


    static final int TOPIC_NUMBER_INFO_HARDWARE_FIRMWARE_IDENTIFIER = 0;

    static final int PING_DATA_JUST_PING = 1;
    public static final int PING_DATA_GET_CHANNELS_AND_PARAMS = 2;
    static final int DATA_RESET_COMMAND = 3;
    static final int DATA_INFO_HARDWARE_FIRMWARE_IDENTIFIER = 4;
    static final int TIME_DATA = 5;
    /**
     * Raw info payload layout: hardware in bytes 0–3, firmware in bytes 4–7, identifier in bytes
     * 8–23, so a full payload needs at least 24 bytes.
     */
    private static int BYTE_NUMBER_HARDWARE = 0;
    private static int BYTE_NUMBER_FIRMWARE = 4;
    private static int BYTE_NUMBER_IDENTIFIER = 8;
    private static int BYTES_COUNT_HARDWARE = 4;
    private static int BYTES_COUNT_FIRMWARE = 4;
    private static int BYTES_COUNT_IDENTIFIER = 16;
    public static final String BROKER_CLOUD_1MSMART_COM = "mqtt.broker.example";
    public static final int PORT = 1883;

    public static final int UNDEFINED_VALUE = Integer.MIN_VALUE;
    // Используется при получении номера канала или параметра из topic-а
    public static final byte UNDEFINED_NUMBER = Byte.MIN_VALUE;
    private static final int MAX_COUNT_OF_PARAMS_IN_TOPIC = 10;
    private static final int MAX_COUNT_OF_CHANNELS_IN_TOPIC = 10;
    static final String MQTT_TOPIC_INFO = "info";

    /**
     * Picks from allControllerChannels the entries whose numbers fall in this topic's block.
     * Example: topic 254 with controllerChannelsCount 5 gives min (255-254)*10+5 = 15 and max
     * 15+10-1 = 24.
     */
    public static Map<Integer, Integer> getChannelsForTopic(int topicNumber, Map<Integer, Integer> allControllerChannels, int controllerChannelsCount)
    {
        return ControllersParametersHelper.getChannelsOrParamsByMinMaxNumbers(getChannelMinNumber(topicNumber, controllerChannelsCount),
                                                                            getChannelMaxNumber(topicNumber, controllerChannelsCount),
                                                                            allControllerChannels);
    }

    private static int getChannelMaxNumber(int topicNumber, int controllerChannelsCount)
    {
        return getChannelMinNumber(topicNumber, controllerChannelsCount) + MAX_COUNT_OF_CHANNELS_IN_TOPIC - 1;
    }

    private static int getChannelMinNumber(int topicNumber, int controllerChannelsCount)
    {
        // Topic 255 starts at controllerChannelsCount, and each lower topic number moves the block
        // up by ten; topic 255 with count 0 covers 0–9.
        return  (MAX_TOPIC_NUMBER_WITH_SEVERAL_CHANNELS - topicNumber) * MAX_COUNT_OF_CHANNELS_IN_TOPIC + controllerChannelsCount;
    }

    /**
     * Same block scheme as getChannelsForTopic with controllerParamsCount as the offset, so topic
     * 255 with count 3 covers parameter numbers 3–12.
     */
    public static Map<Integer, Integer> getParamsForTopic(int topicNumber, Map<Integer, Integer> allControllerChannels, int controllerParamsCount)
    {
        return ControllersParametersHelper.getChannelsOrParamsByMinMaxNumbers(getParamMinNumber(topicNumber, controllerParamsCount),
                                                                            getParamMaxNumber(topicNumber, controllerParamsCount),
                                                                            allControllerChannels);
    }

    private static int getParamMaxNumber(int topicNumber, int controllerParamsCount)
    {
        return getParamMinNumber(topicNumber, controllerParamsCount) + MAX_COUNT_OF_PARAMS_IN_TOPIC - 1;
    }

    private static int getParamMinNumber(int topicNumber, int controllerParamsCount)
    {
        return (MAX_TOPIC_NUMBER_WITH_SEVERAL_PARAMS - topicNumber) * MAX_COUNT_OF_PARAMS_IN_TOPIC + controllerParamsCount;
    }

    public static boolean isParamTopic(String topic)
    {
        // Plain substring test: prm must have a slash on both sides, so a topic ending in /prm
        // does not match.
        return topic.contains("/prm/");
    }

    public static boolean isInfoTopic(String topic)
    {
        // Matches /info anywhere, including as the start of a longer segment, and needs no
        // trailing slash.
        return topic.contains("/info");
    }

    /**
     * Parses the text after the last slash; a topic with no slash is parsed whole because
     * lastIndexOf returns -1. A non-numeric or empty last segment, or a null topic, is caught and
     * yields UNDEFINED_NUMBER, which is -128.
     */
    public static int getParamNumberFromTopic(String topic)
    {
        try
        {
            return Integer.parseInt(topic.substring(topic.lastIndexOf("/") + 1));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumberFromTopic() topic = " + topic + ", Exception = " + e);
            return UNDEFINED_NUMBER;
        }
    }

    /**
     * Same parsing as getParamNumberFromTopic: a topic ending in /ctrl/12 gives 12, while one
     * ending in /ctrl/ gives -128.
     */
    public static int getChannelNumberFromTopic(String topic)
    {
        try
        {
            return Integer.parseInt(topic.substring(topic.lastIndexOf("/") + 1));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumberFromTopic() topic = " + topic + ", Exception = " + e);
            return UNDEFINED_NUMBER;
        }
    }

    /**
     * Decodes bytes 0–3 with Converter.byteArrayToInt. A null or too-short array makes arraycopy
     * throw; this is logged with the payload in hex and returns -1.
     */
    static int getHardwareFromRawData(byte[] controllersMqttData)
    {
        try
        {
            byte[] buffer = new byte[BYTES_COUNT_HARDWARE];
            System.arraycopy(controllersMqttData, BYTE_NUMBER_HARDWARE, buffer, 0, BYTES_COUNT_HARDWARE);
            return Converter.byteArrayToInt(buffer, false);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHardwareFromRawData() Exception = " + e + ", rawData = " +
                    (controllersMqttData == null ? "NULL" : Converter.bytesToHex(controllersMqttData)));
            return -1;
        }
    }

    /**
     * Same as getHardwareFromRawData but reads bytes 4–7, so the payload needs at least 8 bytes;
     * failure returns -1.
     */
    static int getFirmwareFromRawData(byte[] controllersMqttData)
    {
        try
        {
            byte[] buffer = new byte[BYTES_COUNT_FIRMWARE];
            System.arraycopy(controllersMqttData, BYTE_NUMBER_FIRMWARE, buffer, 0, BYTES_COUNT_FIRMWARE);
            return Converter.byteArrayToInt(buffer, false);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getFirmwareFromRawData() Exception = " + e + ", rawData = " +
                    (controllersMqttData == null ? "NULL" : Converter.bytesToHex(controllersMqttData)));
            return -1;
        }
    }

    /**
     * Wraps bytes 8–23 in a ControllerUid. Callers must handle null, which is returned when the
     * payload is null or shorter than 24 bytes.
     */
    static ControllerUid getControllerUidFromRawData(byte[] controllersMqttData)
    {
        try
        {
            byte[] buffer = new byte[BYTES_COUNT_IDENTIFIER];
            System.arraycopy(controllersMqttData, BYTE_NUMBER_IDENTIFIER, buffer, 0, BYTES_COUNT_IDENTIFIER);
            return new ControllerUid(buffer);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerUidFromRawData() Exception = " + e + ", rawData = " +
                    (controllersMqttData == null ? "NULL" : Converter.bytesToHex(controllersMqttData)));
            return null;
        }
    }


    /**
     * Builds a new map in the input's order with every key lowered by one and values kept,
     * skipping null keys; {1=5, 2=7} becomes {0=5, 1=7}. The input map itself must not be null.
     */
    public static LinkedHashMap<Integer, Integer> convertEntityNumbersFromMqtt(LinkedHashMap<Integer, Integer> mapFromTopic)
    {
        // Реально номера раниального элемента на 1м меньше
        LinkedHashMap<Integer, Integer> res = new LinkedHashMap<>();
        for(Integer key : mapFromTopic.keySet())
        {
            if(key == null)
                continue;
            res.put(key - 1, mapFromTopic.get(key));
        }
        return res;
    }

    static String getBroker()
    {
        return BROKER_CLOUD_1MSMART_COM;
    }
}
