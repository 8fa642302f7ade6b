/*
 * Locates two controller parameters by number, one choosing between a list and a grid view and one
 * switching a temperature channel on or off, and reads or writes them inside a parameter
 * collection passed in by the caller. Stored visual-type values map to positions 0 and 1 and back,
 * with any unknown value treated as list. Integer.MIN_VALUE as a parameter number means the
 * controller lacks that parameter; the temperature-parameter methods then answer false or do
 * nothing.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RfIrHelper {
    /**
     * Integer.MIN_VALUE marks a parameter this controller does not have.
     */
    public static final int PARAM_NUMBER_UNDEFINED      = Integer.MIN_VALUE;
    public static final int VISUAL_TYPE_LIST = 0;
    private static final int VISUAL_TYPE_GRID = 1;

    public static final int PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_FALSE    = 0;
    private static final int PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_TRUE    = 1;
    
    private int mParamNumberVisualType                  = PARAM_NUMBER_UNDEFINED;
    
    private int mParamNumberTemperatureChannelActive    = PARAM_NUMBER_UNDEFINED;

    public static RfIrHelper createUndefined(){
        return new RfIrHelper(PARAM_NUMBER_UNDEFINED, PARAM_NUMBER_UNDEFINED);
    }
    
    public RfIrHelper(int numberParamVisualType, int numberParamTemperatureIsOn){
        mParamNumberVisualType = numberParamVisualType;
        mParamNumberTemperatureChannelActive = numberParamTemperatureIsOn;
        
    }
    
    /**
     * Only the visual-type number is checked, so a helper with a defined visual type but an
     * undefined temperature parameter counts as defined.
     */
    public boolean isUndefined(){return mParamNumberVisualType == PARAM_NUMBER_UNDEFINED;}

    public ControllersParameter getParamVisualType(Collection<ControllersParameter> params){
        // A null collection short-circuits to null before the lookup.
        if (params == null) return null;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(mParamNumberVisualType, params);
        return param;
    }

    public int getNumberParamVisualType(){return mParamNumberVisualType;}
    
    public boolean isVisualTypeList(Collection<ControllersParameter> params){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(mParamNumberVisualType, params);
        return isVisualType(param, VISUAL_TYPE_LIST);
    }

    public boolean isVisualTypeGrid(Collection<ControllersParameter> params){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(mParamNumberVisualType, params);
        return isVisualType(param, VISUAL_TYPE_GRID);
    }

    /**
     * A missing parameter matches neither type, so the list and grid checks both return false.
     */
    private static boolean isVisualType(ControllersParameter param, int checkType){
        if (param == null) return false;
        return param.getValue() == checkType;
    }
    
    public ArrayList<String> getTitlesOfVisualTypes(){
        ArrayList<String> titles = new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.visual_types_rf_ir)));
        return titles;
    }

    /**
     * Without a visual-type parameter the position is 0; otherwise grid maps to 1 and every other
     * stored value, such as 7, to 0.
     */
    public int getPositionVisualType(Collection<ControllersParameter> params){
        ControllersParameter paramType = getParamVisualType(params);
        if (paramType == null) return VISUAL_TYPE_LIST;

        int type = paramType.getValue();
        int positionOfType = getPositionByVisualType(type);

        return positionOfType;
    }

    /**
     * True for any channel value except -10000, and false when no channel has that number.
     */
    public boolean isTemperatureChannelActiveByChannelValue(Collection<Channel> channels, int chTemperatureNumber){
        Channel channel = ChannelsHelper.getChannelByNumb(channels, chTemperatureNumber);
        if (channel == null) return false;
        Integer iVal = ChannelsHelper.getChannelValueAsInteger(channel);
        return iVal != -10000;
    }

    /**
     * Active only when the parameter holds 1; a value of 0 or any other value, an undefined
     * parameter number or a missing parameter all give false.
     */
    public boolean isTemperatureChannelActive(Collection<ControllersParameter> params){
        if (mParamNumberTemperatureChannelActive == PARAM_NUMBER_UNDEFINED) return false;

        ControllersParameter paramIsOn = ControllersParametersHelper.getParamByNumber(mParamNumberTemperatureChannelActive, params);
        if (paramIsOn == null) return false;

        return paramIsOn.getValue() == PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_TRUE;
    }

    /**
     * Writes 1 or 0 into the parameter object found in the collection, so holders of that
     * collection see the change; does nothing when the parameter number is undefined or the
     * parameter is absent.
     */
    public void setTemperatureChannelActive(Collection<ControllersParameter> params, boolean isTemperatureChannelActive){
        if (mParamNumberTemperatureChannelActive == PARAM_NUMBER_UNDEFINED) return;
        ControllersParameter paramIsOn = ControllersParametersHelper.getParamByNumber(mParamNumberTemperatureChannelActive, params);
        if (paramIsOn == null) return;

        int iNewValue = isTemperatureChannelActive ? PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_TRUE:PARAM_VALUE_TEMPERATURE_CHANNEL_ACTIVE_FALSE;
        paramIsOn.setValue(iNewValue);
    }

    private int getPositionByVisualType(int type){
        if (type == VISUAL_TYPE_GRID) return 1;
        return 0;
    }

    /**
     * Inverse of getPositionByVisualType: 1 gives grid, and any other position, negatives
     * included, gives list.
     */
    public int getVisualTypeByPosition(int position){
        if (position == 1) return VISUAL_TYPE_GRID;
        else return VISUAL_TYPE_LIST;
    }
}
