/*
 * Answers barrier-state questions from two input sensor channels, three output channels and three
 * controller parameters, whose numbers are fixed in the constructor. Each query takes the current
 * channel and parameter collections and resolves numbers to objects through ChannelsHelper and
 * ControllersParametersHelper. A number equal to NUMBER_ENTITY_ABSENT, or a lookup that finds
 * nothing, is treated as absent. The input-settings and output-settings parameters pack
 * per-channel flags into separate bytes. isOpened and isClosed combine those used flags with live
 * sensor readings, and the addFlag methods build new packed parameter values that the caller
 * writes back.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.Collection;

public class BarrierHelper {

	/**
	 * Bit indexes inside one channel's byte of the settings parameter: bit 0 is the used flag for
	 * inputs and outputs, and bit 1 is the inverse flag for inputs.
	 */
	private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_USED = 0;
	private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE = 1;
	private static final int BIT_VALUE_USED_FALSE = 0;
	private static final int BIT_VALUE_USED_TRUE = 1;	
	private static final int BIT_VALUE_INVERSE_TRUE = 1;
	private static final int BIT_VALUE_INVERSE_FALSE = 0;	
	
	/**
	 * A sensor reading equal to this counts as inactive and any other value as active. It is also
	 * what getValueSensorOpened and getValueSensorClosed return when the channel is missing.
	 */
	private static final int SENSOR_VALUE_INACTIVE = 0;
	
	//запись в настройках, значение не используется
	public static final int NUMBER_ENTITY_ABSENT = Integer.MIN_VALUE;
	
	private static final int BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED = 0;
	
	/**
	 * isOutChannelOn treats any value other than VALUE_OUT_OFF as on, so readings above
	 * VALUE_OUT_ON also count as on.
	 */
	public static final int VALUE_OUT_OFF = 0;
	public static final int VALUE_OUT_ON = 1;
	
	/**
	 * Any of these may be NUMBER_ENTITY_ABSENT; each get method below checks for it and returns
	 * null instead of searching for that number.
	 */
	private int mChannelNumberOut1;
	private int mChannelNumberOut2;
	private int mChannelNumberOut3;
	private int mChannelNumberIn1;
	private int mChannelNumberIn2;
	private int mParamNumberInSettings;
	private int mParamNumberDisplayMode;
	private int mParamNumberOutSettings;

	public BarrierHelper(int channelNumberOut1, int channelNumberOut2,
			int channelNumberOut3, int channelNumberIn1,
			int channelNumberIn2, int paramNumberInSettings, int paramNumberDisplayMode, int paramNumberOutSettings) {
		super();
		this.mChannelNumberOut1 = channelNumberOut1;
		this.mChannelNumberOut2 = channelNumberOut2;
		this.mChannelNumberOut3 = channelNumberOut3;
		this.mChannelNumberIn1 = channelNumberIn1;
		this.mChannelNumberIn2 = channelNumberIn2;
		this.mParamNumberInSettings = paramNumberInSettings;
		this.mParamNumberDisplayMode = paramNumberDisplayMode;
		this.mParamNumberOutSettings = paramNumberOutSettings;
	}

	/**
	 * Returns null for an absent number, otherwise whatever ChannelsHelper.getChannelByNumb finds;
	 * callers in this class null-check the result.
	 */
	public Channel getChannelOut1(Collection<Channel> allChannels) {
		if (mChannelNumberOut1 == NUMBER_ENTITY_ABSENT) return null;	
		return ChannelsHelper.getChannelByNumb(allChannels, mChannelNumberOut1);
	}
	
	public Channel getChannelOut2(Collection<Channel> allChannels) {
		if (mChannelNumberOut2 == NUMBER_ENTITY_ABSENT) return null;	
		return ChannelsHelper.getChannelByNumb(allChannels, mChannelNumberOut2);
	}
	
	public Channel getChannelOut3(Collection<Channel> allChannels) {
		if (mChannelNumberOut3 == NUMBER_ENTITY_ABSENT) return null;		
		return ChannelsHelper.getChannelByNumb(allChannels, mChannelNumberOut3);
	}
	
	public Channel getChannelIn1(Collection<Channel> allChannels) {
		if (mChannelNumberIn1 == NUMBER_ENTITY_ABSENT) return null;		
		return ChannelsHelper.getChannelByNumb(allChannels, mChannelNumberIn1);
	}
	
	public Channel getChannelIn2(Collection<Channel> allChannels) {
		if (mChannelNumberIn2 == NUMBER_ENTITY_ABSENT) return null;		
		return ChannelsHelper.getChannelByNumb(allChannels, mChannelNumberIn2);
	}

	public ControllersParameter getParamInSettings(Collection<ControllersParameter> allParams) {
		if (mParamNumberInSettings == NUMBER_ENTITY_ABSENT) return null;
		return ControllersParametersHelper.getParamByNumber(mParamNumberInSettings, allParams);
	}

	public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> allParams) {
		if (mParamNumberDisplayMode == NUMBER_ENTITY_ABSENT) return null;
		return ControllersParametersHelper.getParamByNumber(mParamNumberDisplayMode, allParams);
	}
	
	/**
	 * Falls back to mode 1 when no display-mode parameter is configured or found, otherwise
	 * returns the parameter's stored value as is.
	 */
	public int getDisplayMode(Collection<ControllersParameter> allParams) {
		ControllersParameter paramDisplayMode = getParamDisplayMode(allParams);
		if (paramDisplayMode == null) return 1;
		return paramDisplayMode.getValue();
	}

		
	
	/**
	 * Логика расчета:
	 * Если IN1 используется
	 * а)если IN2 не используется Открыт = IN1 активен
	   б)если IN2 используется Открыт = IN2 неактивен и IN1 активен
	 */
	public boolean isOpened(Collection<Channel> allChannels, Collection<ControllersParameter> allParams) {
		// IN1 must be flagged used and be present, otherwise the barrier is never reported opened.
		if (!isSensorOpenedUsed(allParams)) return false;
		
		Channel chSensorOpened = getChannelSensorOpened(allChannels);
		if (chSensorOpened == null) return false;

		Channel chSensorClosed = getChannelSensorClosed(allChannels);
		
		// IN2 only vetoes "opened" when it exists, is flagged used and reads active. For example,
		// IN1=1 with a used IN2=1 gives false here and also false in isClosed, so two active
		// sensors report neither state.
		boolean isSensorClosed_Opened = chSensorClosed == null 
				|| !isSensorClosedUsed(allParams) 
				|| ChannelsHelper.getChannelValueAsInteger(chSensorClosed) == SENSOR_VALUE_INACTIVE;
		
		// The inverse flag from isInChannelInverse plays no part here; the raw reading is compared
		// with SENSOR_VALUE_INACTIVE.
		boolean isSensorBarrierOpened = ChannelsHelper.getChannelValueAsInteger(chSensorOpened) != SENSOR_VALUE_INACTIVE;
		
		boolean isBarrierOpened = isSensorClosed_Opened && isSensorBarrierOpened;		
		
		return isBarrierOpened;
	}

	/**
	 * датчик 1 (тот который "открыт") используется ли
	 */
	public boolean isSensorOpenedUsed(Collection<ControllersParameter> allParams) {
		return isInChannelUsed(allParams, mChannelNumberIn1);
	}	

	public boolean isClosed(Collection<Channel> allChannels, Collection<ControllersParameter> allParams) {
		// Mirrors isOpened with the roles swapped: IN2 must be used, present and active, and IN1
		// blocks the result only when it is present, used and active.
		if (!isSensorClosedUsed(allParams)) return false;
		
		Channel chSensorClosed = getChannelSensorClosed(allChannels);
		
		if (chSensorClosed == null) return false;

		Channel chSensorOpened = getChannelSensorOpened(allChannels);
		
		boolean isSensorOpened_Closed = chSensorOpened == null 
				|| !isSensorOpenedUsed(allParams) 
				|| ChannelsHelper.getChannelValueAsInteger(chSensorOpened) == SENSOR_VALUE_INACTIVE;
		
		boolean isSensorBarrierClosed = ChannelsHelper.getChannelValueAsInteger(chSensorClosed) != SENSOR_VALUE_INACTIVE;
		
		boolean isBarrierClosed = isSensorOpened_Closed && isSensorBarrierClosed;		
		
		return isBarrierClosed;
	}

	/**
	 * IN1 is the "opened" sensor and IN2 the "closed" one; these two aliases keep that mapping in
	 * one place.
	 */
	private Channel getChannelSensorOpened(Collection<Channel> allChannels) {
		return getChannelIn1(allChannels);
	}
	
	private Channel getChannelSensorClosed(Collection<Channel> allChannels) {
		return getChannelIn2(allChannels);
	}
	
	/**
	 * датчик 2 (тот который "закрыт") используется ли
	 */
	public boolean isSensorClosedUsed(Collection<ControllersParameter> allParams) {
		return isInChannelUsed(allParams, mChannelNumberIn2);
	}
	
	public boolean isInChannelUsed(Collection<ControllersParameter> allParams, int channelNumbIn) {
		// Numbers matching neither IN1 nor IN2 are reported as used without consulting settings,
		// while a missing input-settings parameter makes IN1 and IN2 report unused.
		if (channelNumbIn != mChannelNumberIn1 && channelNumbIn != mChannelNumberIn2) return true;
		
		ControllersParameter paramInSettings = getParamInSettings(allParams);
		
		if (paramInSettings == null) return false;
		
		byte[] arr = Converter.intToByteArray_2(paramInSettings.getValue(), true);
		
		// For example, with IN1=5 and IN2=6, asking about 6 picks byte 1 of the converted array
		// and reads its bit 0.
		int nByte = getByteNumberOfParamInSettingsByChannelNumber(channelNumbIn);
		
		int bitValue = HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, arr[nByte]);
		
		return bitValue == BIT_VALUE_USED_TRUE;		
	}
	
	public boolean isInChannelInverse(Collection<ControllersParameter> allParams, int channelNumbIn) {
		// Same guards as isInChannelUsed, so an unknown channel number reads as inverse and a
		// missing parameter reads as not inverse.
		if (channelNumbIn != mChannelNumberIn1 && channelNumbIn != mChannelNumberIn2) return true;
		
		ControllersParameter paramInSettings = getParamInSettings(allParams);
		
		if (paramInSettings == null) return false;		

		byte[] arr = Converter.intToByteArray_2(paramInSettings.getValue(), true);
		
		int nByte = getByteNumberOfParamInSettingsByChannelNumber(channelNumbIn);
		
		int bitValue = HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, arr[nByte]);
		
		return bitValue == BIT_VALUE_INVERSE_TRUE;		
	}

	private int getByteNumberOfParamInSettingsByChannelNumber(int channelNumbIn) {
		// Any number not equal to IN1, including numbers that are neither input, maps to byte 1.
		return (channelNumbIn == mChannelNumberIn1) ? 0 : 1;
	}
	
	/**
	 * The caller passes the current parameter value and stores the result, in which only the
	 * chosen channel's used bit has changed. To set both flags of a channel, feed this result into
	 * addFlagInChannelInverse.
	 */
	public int addFlagInChannelUsed(int paramInSettingsValue, boolean isInChannelUsed, int channelNumbIn) {
		byte[] arr = Converter.intToByteArray_2(paramInSettingsValue, true);
		int nByte = getByteNumberOfParamInSettingsByChannelNumber(channelNumbIn);
		int bitValue = (isInChannelUsed) ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE;
		byte newByte = (byte) HexHelper.setBitValue(arr[nByte], BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, bitValue);
		arr[nByte] = newByte;
		return Converter.byteArrayToInt(arr, false);		
	}	
	
	/**
	 * Same packing as addFlagInChannelUsed but on bit 1 of the channel's byte.
	 */
	public int addFlagInChannelInverse(int paramInSettingsValue, boolean isInChannelInverse, int channelNumbIn) {
		byte[] arr = Converter.intToByteArray_2(paramInSettingsValue, true);
		int nByte = getByteNumberOfParamInSettingsByChannelNumber(channelNumbIn);
		int bitValue = (isInChannelInverse) ? BIT_VALUE_INVERSE_TRUE : BIT_VALUE_INVERSE_FALSE;
		byte newByte = (byte) HexHelper.setBitValue(arr[nByte], BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, bitValue);
		arr[nByte] = newByte;
		return Converter.byteArrayToInt(arr, false);
	}

	/**
	 * Only OUT2 and OUT3 have used-flag queries; OUT2 reads byte 0 of the output settings and OUT3
	 * reads byte 1.
	 */
	public boolean isOut2Used(Collection<ControllersParameter> allParams) {
		return isOutChannelUsed(allParams, mChannelNumberOut2);
	}
	
	public boolean isOut3Used(Collection<ControllersParameter> allParams) {
		return isOutChannelUsed(allParams, mChannelNumberOut3);
	}
	
	/**
	 * A missing output-settings parameter reports the output as unused, and isOutChannelOn then
	 * reports it as off.
	 */
	private boolean isOutChannelUsed(Collection<ControllersParameter> allParams, int channelNumberOut) {
		ControllersParameter paramOutSettings = getParamOutSettings(allParams);
		
		if (paramOutSettings == null) return false;
		
		byte[] arr = Converter.intToByteArray_2(paramOutSettings.getValue(), true);
		
		int nByte = getByteNumberOfParamOutSettingsByChannelNumber(channelNumberOut);
		
		int bitValue = HexHelper.getBit(BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, arr[nByte]);
		
		return bitValue == BIT_VALUE_USED_TRUE;	
	}
	
	public boolean isOut2On(Collection<Channel> allChannels, Collection<ControllersParameter> allParams) {
		return isOutChannelOn(allChannels, allParams, mChannelNumberOut2);
	}
	
	public boolean isOut3On(Collection<Channel> allChannels, Collection<ControllersParameter> allParams) {
		return isOutChannelOn(allChannels, allParams, mChannelNumberOut3);
	}
	
	/**
	 * The used flag is checked before the channel lookup, so an output flagged unused reads as off
	 * whatever its channel value.
	 */
	private boolean isOutChannelOn(Collection<Channel> allChannels, Collection<ControllersParameter> allParams, int numbChannel) {
		boolean isOutChannelUsed = isOutChannelUsed(allParams, numbChannel);
		
		if (!isOutChannelUsed) return false;
		
		Channel channel = ChannelsHelper.getChannelByNumb(allChannels, numbChannel);
		
		if (channel == null) return false;
		
		return ChannelsHelper.getChannelValueAsInteger(channel) != VALUE_OUT_OFF;	
	}	
	
	/**
	 * Sets or clears bit 0 in OUT2's byte (0) or, for any other number, in byte 1; the boolean
	 * chooses between BIT_VALUE_USED_TRUE and BIT_VALUE_USED_FALSE.
	 */
	public int addFlagOutChannelUsed(int paramOutSettingsValue, boolean isInChannelUsed, int channelNumbOut) {
		byte[] arr = Converter.intToByteArray_2(paramOutSettingsValue, true);
		int nByte = getByteNumberOfParamOutSettingsByChannelNumber(channelNumbOut);
		int bitValue = (isInChannelUsed) ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE;
		byte newByte = (byte) HexHelper.setBitValue(arr[nByte], BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, bitValue);
		arr[nByte] = newByte;
		return Converter.byteArrayToInt(arr, false);		
	}	
	
	private int getByteNumberOfParamOutSettingsByChannelNumber(int channelNumberOut) {
		return (channelNumberOut == mChannelNumberOut2) ? 0 : 1;
	}
	
	private ControllersParameter getParamOutSettings(Collection<ControllersParameter> allParams) {
		if (mParamNumberOutSettings == NUMBER_ENTITY_ABSENT) return null;		
		return ControllersParametersHelper.getParamByNumber(mParamNumberOutSettings, allParams);
	}
	
	/**
	 * Returns the raw IN1 reading regardless of the used flag, or SENSOR_VALUE_INACTIVE when the
	 * channel is absent or not found; getValueSensorClosed does the same for IN2.
	 */
	public int getValueSensorOpened(Collection<Channel> allChannels) {
		Channel chSensorOpened = getChannelSensorOpened(allChannels);
		if (chSensorOpened == null) return SENSOR_VALUE_INACTIVE;
		else return ChannelsHelper.getChannelValueAsInteger(chSensorOpened);
	}	
	
	public int getValueSensorClosed(Collection<Channel> allChannels) {
		Channel chSensorClosed = getChannelSensorClosed(allChannels);
		if (chSensorClosed == null) return SENSOR_VALUE_INACTIVE;
		else return ChannelsHelper.getChannelValueAsInteger(chSensorClosed);
	}	
	
}
