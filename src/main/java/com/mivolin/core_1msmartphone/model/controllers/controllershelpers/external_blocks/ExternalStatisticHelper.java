package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.external_statistics.ExternalStatisticUtils;

import java.util.Collection;

/**
 * Looks up one parameter by number to decide whether external statistics apply.
 */
public class ExternalStatisticHelper
{
    /**
     * Integer.MIN_VALUE means "no parameter number"; both checks return false for it without
     * searching the collection.
     */
    public static final int PARAM_NUMBER_UNDEFINED = Integer.MIN_VALUE;

    private int mParamNumber;

    public ExternalStatisticHelper(int paramNumber)
    {
        mParamNumber = paramNumber;
    }

    public int getParamNumber()
    {
        return  mParamNumber;
    }

    /**
     * Функция проверяет, отсутствует ли параметр с номером {@link #mParamNumber} в коллекции.
     * @param collection
     * @return true - если в коллекции отсутствует параметр с номером {@link #mParamNumber};
     * false - если номер параметра не определен ({@link #PARAM_NUMBER_UNDEFINED}) или параметр найден
     */
    public boolean isAbsentParamExternalStatistics(Collection<ControllersParameter> collection)
    {
        // An undefined number counts as "not absent", so callers do not treat it as a missing
        // parameter.
        if(mParamNumber == PARAM_NUMBER_UNDEFINED)
            return  false;

        ControllersParameter parameterWithExternalStatistics = ControllersParametersHelper.getParamByNumber(mParamNumber, collection);
        return parameterWithExternalStatistics == null;
    }

    /**
     * Функция проверяет, включена ли внешняя статистика по значению параметра с номером {@link #mParamNumber}.
     * @return true - если номер параметра {@link #mParamNumber} определен, параметр найден в коллекции
     * и {@link ExternalStatisticUtils#isEnableExternalStatistics} для его значения возвращает true
     */
    public boolean isEnableExternalStatistics(Collection<ControllersParameter> collection)
    {
        if(mParamNumber == PARAM_NUMBER_UNDEFINED)
            return  false;

        ControllersParameter parameterWithExternalStatistics = ControllersParametersHelper.getParamByNumber(mParamNumber, collection);
        // A parameter missing from the collection means statistics are off rather than an error.
        if(parameterWithExternalStatistics == null)
            return false;
        return ExternalStatisticUtils.isEnableExternalStatistics(parameterWithExternalStatistics.getValue());
    }
}
