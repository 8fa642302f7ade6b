/*
 * Reads and writes two RF/IR controller settings, a visual type and a temperature-channel-active
 * flag, each held in a parameter whose number is given at construction. Lookups go through
 * ControllersParametersHelper.getParamByNumber on the collection the caller passes in, and the
 * setter changes the found parameter object in place. A helper from createUndefined holds
 * Integer.MIN_VALUE for both numbers, which isUndefined and the temperature methods check. Visual
 * types and list positions convert both ways, with unknown values falling back to list (0).
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RfIrHelper {

    public static final int VISUAL_TYPE_LIST = 0;
    private static final int VISUAL_TYPE_GRID = 1;

    /**
     * Marks a parameter number that is not configured; see createUndefined.
     */
    public static final int PARAM_NUMBER_UNDEFINED = Integer.MIN_VALUE;

    /**
     * Unknown visual types fall to position 0, the same as list; e.g. type 1 gives 1, type 5 gives
     * 0.
     */
    private int getPositionByVisualType(int visualType) {
        int position = 0;

        switch (visualType) {
            case VISUAL_TYPE_LIST: position = 0; break;
            case VISUAL_TYPE_GRID: position = 1;
        }

        return position;
    }
    /**
     * Inverse of getPositionByVisualType; any position other than 0 or 1 maps to list.
     */
    public int getVisualTypeByPosition(int position) {
        int visualType = 0;

        switch (position) {
            case 0: visualType = VISUAL_TYPE_LIST; break;
            case 1: visualType = VISUAL_TYPE_GRID; break;
        }

        return visualType;
    }

    private int mParamNumberVisualType;
    public static final int PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_FALSE = 0;
    private static final int PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_TRUE = 1;
    private int mParamNumberTemperatureChannelActive;

    public static RfIrHelper createUndefined() {
        return new RfIrHelper(PARAM_NUMBER_UNDEFINED, PARAM_NUMBER_UNDEFINED);
    }

    public RfIrHelper(int paramNumberVisualType, int paramNumberTemperatureChannelActive) {
        mParamNumberVisualType = paramNumberVisualType;

        mParamNumberTemperatureChannelActive = paramNumberTemperatureChannelActive;
    }

    /**
     * Only the visual type number is checked, so a helper with a real visual type number and an
     * undefined temperature number counts as defined.
     */
    public boolean isUndefined() {
        return (mParamNumberVisualType == PARAM_NUMBER_UNDEFINED);
    }

    public ControllersParameter getParamVisualType(Collection<ControllersParameter> params) {
        if (params == null) return null;

        return ControllersParametersHelper.getParamByNumber(mParamNumberVisualType, params);
    }

    public int getNumberParamVisualType() {
        return mParamNumberVisualType;
    }

    public boolean isVisualTypeList(Collection<ControllersParameter> params) {
        return isVisualType(ControllersParametersHelper.getParamByNumber(mParamNumberVisualType, params), VISUAL_TYPE_LIST);
    }
    public boolean isVisualTypeGrid(Collection<ControllersParameter> params) {
        return isVisualType(ControllersParametersHelper.getParamByNumber(mParamNumberVisualType, params), VISUAL_TYPE_GRID);
    }

    /**
     * A missing parameter never matches, so isVisualTypeList and isVisualTypeGrid can both be
     * false.
     */
    private static boolean isVisualType(ControllersParameter visualTypeParam, int visualType) {
        if (visualTypeParam == null) return false;

        return (visualTypeParam.getValue() == visualType);
    }

    public ArrayList<String> getTitlesOfVisualTypes() {
        return new ArrayList<>(Arrays.asList(App.getContext().getResources().getStringArray(R.array.visual_types_rf_ir)));
    }

    /**
     * A missing visual type parameter, including a null params collection, counts as list and
     * gives position 0; a stored value of 1 gives position 1.
     */
    public int getPositionVisualType(Collection<ControllersParameter> params) {
        ControllersParameter visualTypeParam = getParamVisualType(params);
        int visualType = visualTypeParam == null ? VISUAL_TYPE_LIST : visualTypeParam.getValue();

        return getPositionByVisualType(visualType);
    }

    /**
     * Only the channel's current value decides here, not the parameter; a channel not found in the
     * collection counts as inactive.
     */
    public boolean isTemperatureChannelActiveByChannelValue(Collection<Channel> channels, int channelNumber) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (channel == null) return false;

        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        // значение канала при неопределенной температуре
        int channelValueTemperatureUndefined = -10000;
        return (channelValue != channelValueTemperatureUndefined);
    }

    /**
     * True only when the parameter exists and holds exactly 1; any other stored value reads as
     * inactive.
     */
    public boolean isTemperatureChannelActive(Collection<ControllersParameter> params) {
        if (mParamNumberTemperatureChannelActive == PARAM_NUMBER_UNDEFINED) return false;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(mParamNumberTemperatureChannelActive, params);
        if (param == null) return false;

        return (param.getValue() == PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_TRUE);
    }

    /**
     * Writes 1 or 0 into the parameter object found in params, so the caller sees the change
     * through its own collection; with no configured number or no such parameter, nothing changes.
     */
    public void setTemperatureChannelActive(Collection<ControllersParameter> params, boolean isActive) {
        if (mParamNumberTemperatureChannelActive == PARAM_NUMBER_UNDEFINED) return;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(mParamNumberTemperatureChannelActive, params);
        if (param == null) return;

        int value = isActive ? PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_TRUE : PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_FALSE;
        param.setValue(value);
    }
}
