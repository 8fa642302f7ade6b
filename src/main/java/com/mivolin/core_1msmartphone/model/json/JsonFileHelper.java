package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import org.json.JSONObject;

/**
 * JSON-вспомогательный класс для файлов
 */
public class JsonFileHelper
{
    private static final String TAG = "1m_cJsonFileHelper";
    private static final String TAG_LOG = "cJsonFileHelper ";

    /**
     * Создание JSON-объекта файла
     * @param type - (String) тип файла
     * @param fileName - (String) название файла с расширением
     * @param fileBytes - (byte[]) файл в виде массива байт
     * @return (JSONObject) JSON-объект файла
     */
    public static JSONObject createJsonOfFile(String type, String fileName, byte[] fileBytes)
    {
        try
        {
            JSONObject fileJson = new JSONObject();

            fileJson.put("type", type);
            fileJson.put("file_name", fileName);
            // Bytes are stored as hex with no separators, two characters per byte. For example, a
            // 3-byte file becomes a 6-character string.
            fileJson.put("data", Converter.bytesToHexWithoutSpaces(fileBytes));

            return fileJson;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createJsonOfFile() Exception = " + e);

            // null on failure, so callers must check before adding the result to a parent JSON.
            return null;
        }
    }
}
