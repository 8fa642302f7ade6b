/*
 * Reads and lists the statistics mode kept in one numbered controller parameter. Each
 * StatisticHelper holds only that parameter number and looks the parameter up in whatever
 * collection it is given. A static ordered map ties mode codes to resource titles. Titles, indexes
 * and name lookups all follow the map's insertion order. The map is filled when the class loads,
 * so AppCore's context must exist before the class is first used.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class StatisticHelper {
    public static final int PARAM_NUMBER_UNDEFINED = Integer.MIN_VALUE;
    public static final int TYPE_STAT_INT = 0;
    public static final int TYPE_STAT_INT_NAROD = 1;
    public static final int TYPE_STAT_NAROD = 2;
    public static final int TYPE_STAT_INT_1M = 3;
    public static final int TYPE_STAT_1M = 4;
    public static final int TYPE_STAT_OFF = 4095;

    /**
     * Insertion order sets the order of the titles list and the indexes from getIndexOfStatType.
     * Only four modes are put in it, so TYPE_STAT_INT_1M and TYPE_STAT_1M have no title.
     */
    public final static LinkedHashMap<Integer, String> STAT_TYPES = new LinkedHashMap<>();

    static {
        STAT_TYPES.put(TYPE_STAT_INT, AppCore.getContext().getString(R.string.param_title_statistics_int));
        STAT_TYPES.put(TYPE_STAT_INT_NAROD, AppCore.getContext().getString(R.string.param_title_statistics_int_narod));
        STAT_TYPES.put(TYPE_STAT_NAROD, AppCore.getContext().getString(R.string.param_title_statistics_narod));
        STAT_TYPES.put(TYPE_STAT_OFF, AppCore.getContext().getString(R.string.param_title_statistics_off));
    }

    private int mParamNumber;

    public StatisticHelper(int paramNumber) {
        mParamNumber = paramNumber;
    }

    public int getParamNumber() {
        return mParamNumber;
    }

    /**
     * An undefined parameter number counts as not absent. Only a defined number whose parameter is
     * missing from the collection returns true.
     */
    public boolean isAbsentParamStatistics(Collection<ControllersParameter> parameters) {
        if (mParamNumber == PARAM_NUMBER_UNDEFINED) {
            return false;
        }
        return ControllersParametersHelper.getParamByNumber(mParamNumber, parameters) == null;
    }

    /**
     * Returns TYPE_STAT_INT both when no parameter number is set and when the parameter is
     * missing. Otherwise it returns the stored value, which may be a code that is not in
     * STAT_TYPES.
     */
    public int getStatistics(Collection<ControllersParameter> parameters) {
        if (mParamNumber == PARAM_NUMBER_UNDEFINED) {
            return TYPE_STAT_INT;
        }
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(mParamNumber, parameters);
        if (parameter == null) {
            return TYPE_STAT_INT;
        }
        return parameter.getValue();
    }

    public static ArrayList<String> getTitlesOfStat() {
        return new ArrayList<>(StatisticHelper.STAT_TYPES.values());
    }

    /**
     * Gives the position of the code in STAT_TYPES order. For example, TYPE_STAT_OFF gives 3. A
     * code not in the map returns the map size, 4, one past the last title.
     */
    public static int getIndexOfStatType(int typeStat) {
        int index = 0;
        for (int type : STAT_TYPES.keySet()) {
            if (type == typeStat) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Matches titles exactly and returns the first key whose title is equal. An unknown name
     * returns 0, which is TYPE_STAT_INT.
     */
    public static int getTypebyName(String name) {
        for (int key : STAT_TYPES.keySet()) {
            if (STAT_TYPES.get(key).equals(name)) {
                return key;
            }
        }
        return 0;
    }
}
