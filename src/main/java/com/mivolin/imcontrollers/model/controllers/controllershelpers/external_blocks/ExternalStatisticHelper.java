/*
 * Holds one parameter number and answers two questions about it against a controller's parameter
 * collection. It answers whether that parameter is missing, and whether its value enables external
 * statistics. It looks the parameter up by number through ControllersParametersHelper and leaves
 * the value check to ExternalStatisticUtils. When the number equals PARAM_NUMBER_UNDEFINED, both
 * checks return false without a lookup.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.model.external_statistics.ExternalStatisticUtils;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;

import java.util.Collection;

public class ExternalStatisticHelper {
    /**
     * Sentinel meaning this helper has no parameter assigned.
     */
    public static final int PARAM_NUMBER_UNDEFINED = Integer.MIN_VALUE;

    private int mParamNumber;

    public ExternalStatisticHelper(int paramNumber) {
        mParamNumber = paramNumber;
    }

    public int getParamNumber() {
        return mParamNumber;
    }

    public boolean isAbsentParamExternalStatistics(Collection<ControllersParameter> allParameters) {
        // An undefined number is not reported as absent, so callers do not treat missing support
        // as missing data.
        if (mParamNumber == PARAM_NUMBER_UNDEFINED) {
            return false;
        }
        return ControllersParametersHelper.getParamByNumber(mParamNumber, allParameters) == null;
    }

    public boolean isEnableExternalStatistics(Collection<ControllersParameter> parameters) {
        if (mParamNumber == PARAM_NUMBER_UNDEFINED) {
            return false;
        }
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(mParamNumber, parameters);
        // A parameter missing from the collection counts as statistics disabled.
        if (param == null) {
            return false;
        }
        return ExternalStatisticUtils.isEnableExternalStatistics(param.getValue());
    }
}
