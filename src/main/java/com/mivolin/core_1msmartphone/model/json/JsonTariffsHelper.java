/*
 * Converts the tariffs of one system to a JSON array and rebuilds tariffs from a whole systems
 * array. The written tariff objects carry no system key. On reading,
 * getTariffsFromSystemsJsonArray walks every system object and takes its key through
 * JsonSystemsHelper.getSystemKeyFromJson. That key is passed down, so each Tariff is built with
 * the key of the system whose "tariffs" array held it. A failure at any level is logged, and only
 * the affected system or tariff is dropped.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTariffsHelper {

    private static final String TAG = "1m_cJsonTariffsHelper";
    private static final String TAG_LOG = "cJsonTariffsHelper ";

    /*
    - номер
    - множитель // нужно ли вообще?
    - стоимость
    - имя тарифа
    - единица измерения // нужно ли вообще?
    - цвет // тут две фичи - в голдер отображать и в статистике - нужно ли - этого цвета????
     */

    static JSONArray getJsonArrayOfTariffs(Collection<Tariff> tariffsList){
        // A null collection gives an empty array. A tariff whose serialization throws is left out
        // instead of failing the whole array.
        if (tariffsList == null) return new JSONArray();
        JSONArray jsonArray = new JSONArray();
        for (Tariff tariff : tariffsList){
            JSONObject trafficJsonObject = getJsonOfTariff(tariff);
            if (trafficJsonObject != null) jsonArray.put(trafficJsonObject);
        }
        return jsonArray;
    }

    static JSONObject getJsonOfTariff(Tariff tariff){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", tariff.getNumber());
            jsonObject.put("factor", tariff.getFactor());
            jsonObject.put("value", tariff.getValue());
            jsonObject.put("name", tariff.getName());
            jsonObject.put("value_mea", tariff.getValueMea());
            jsonObject.put("color", tariff.getColor());

            return jsonObject;
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfNotifications() Exception = " + e);
            return null;
        }
    }

    public static LinkedHashSet<Tariff> getTariffsFromSystemsJsonArray(JSONArray systemsJsonArray){
        // Merges the tariffs of all systems into one set that keeps insertion order. A system
        // whose tariffs cannot be read adds nothing.
        LinkedHashSet<Tariff> tariffs = new LinkedHashSet<>();
        for (int i = 0; i < systemsJsonArray.length(); i++){
            try {
                JSONObject systemJsonObj = systemsJsonArray.getJSONObject(i);
                Collection<Tariff> tariffsOfSystem = getTariffsFromSystemJson(systemJsonObj);
                if (tariffsOfSystem != null) tariffs.addAll(tariffsOfSystem);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsFromJsonArray() Exception = " + e);
            }
        }
        return tariffs;
    }

    private static Collection<Tariff> getTariffsFromSystemJson(JSONObject systemJson){
        try {
            String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJson);
            // Without a key the tariffs could not be tied to a system, so they are skipped. An
            // entry with no "key" field ends up here because getSystemKeyFromJson returns "" in
            // that case.
            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariffsFromSystemJson() RETURN NULL, systemKey is empty");
                return null;
            }
            // org.json's getJSONArray throws on a missing or non-array "tariffs" value, and the
            // catch below turns that into null.
            JSONArray tariffsJsonArray = systemJson.getJSONArray("tariffs");
            if (tariffsJsonArray == null) return null;
            return getTariffsFromTariffsJsonArrays(systemKey, tariffsJsonArray);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariffsFromSystemJson() RETURN NULL, Exception = " + e);
            return null;
        }
    }

    private static Collection<Tariff> getTariffsFromTariffsJsonArrays(String systemKey, JSONArray tariffsJsonArray){
        Collection<Tariff> tariffs = new LinkedHashSet<>();
        for (int i = 0; i < tariffsJsonArray.length(); i++){
            try {
                JSONObject tariffJsonObj = tariffsJsonArray.getJSONObject(i);
                Tariff tariff = getTariffFromJson(systemKey, tariffJsonObj);
                if (tariff != null) tariffs.add(tariff);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariffsFromTariffsJsonArrays() Exception = " + e);
            }
        }
        return tariffs;
    }

    private static Tariff getTariffFromJson(String systemKey, JSONObject tariffJson){
        int number;
        float factor;
        float value;
        String name;
        String valueMea;
        int color;
        try {
            // All six fields are required, and any missing one drops only this tariff. factor and
            // value are read as double and narrowed to float, so 0.1 becomes 0.1f.
            number = tariffJson.getInt("number");
            factor = (float) tariffJson.getDouble("factor");
            value = (float) tariffJson.getDouble("value");
            name = tariffJson.getString("name");
            valueMea = tariffJson.getString("value_mea");
            color = tariffJson.getInt("color");
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariffFromJson() RETURN NULL, tariffJson = " + tariffJson + ", Exception = " + e);
            return null;
        }

        return new Tariff(systemKey, number, factor, value, name, valueMea, color);
    }


}
