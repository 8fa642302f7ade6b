/*
 * Reads and builds the packed channel and parameter values of one gate controller model, whose
 * channel and parameter numbers are fixed in the constructor; NUMBER_ENTITY_ABSENT marks any the
 * model lacks. Each query takes a collection of channels or parameters, finds the entry by its
 * stored number through ChannelsHelper or ControllersParametersHelper, then reads one bit or byte
 * of the value split by Converter.intToByteArray_2. The input-settings parameter holds a used flag
 * and an inverse flag per sensor, and the output-settings parameter holds a used flag per output.
 * Each out-channel settings parameter holds a mode code in byte 0 and an on-delay in byte 1, and
 * that mode code picks the titles, delay title, icon, click value and static/impulse answer. The
 * add* methods and getValueOfParamSettingsOutChannel work the other way, returning new integers
 * for the caller to store.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * An instance keeps only the ten numbers given to the constructor and changes none of them later,
 * so one instance can serve any number of controllers of the same model.
 */
public class GatewayHelper {
	/**
	 * Bit positions inside the per-sensor byte of the input-settings parameter, as HexHelper
	 * counts them; the used flag and the inverse flag share the same byte.
	 */
	private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_USED = 0;
	private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE = 1;
	private static final int BIT_VALUE_USED_FALSE = 0;
	private static final int BIT_VALUE_USED_TRUE = 1;
	private static final int BIT_VALUE_INVERSE_FALSE = 0;
	private static final int BIT_VALUE_INVERSE_TRUE = 1;
	private static final int BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED = 0;
	/**
	 * Byte indices inside an out-channel settings value: byte 0 carries the mode code and byte 1
	 * the on-delay, in the order produced by Converter.intToByteArray_2(value, true).
	 */
	private static final int BYTE_NUMBER_OUT_CHANNEL_MODE_CODE = 0;
	private static final int BYTE_NUMBER_OUT_CHANNEL_DELAY_ON = 1;
	/**
	 * Mode codes as stored in byte 0 of an out-channel settings parameter; getModeIndexByModeCode
	 * and getModeCodeByModeIndex are the only place they are converted to and from the mode
	 * indices below.
	 */
	private static final int MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK = 0;
	private static final int MODE_CODE_OUT_CHANNEL_RELAY = 1;
	private static final int MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED = 2;
	private static final int MODE_CODE_OUT_CHANNEL_ALARM_DRIVING = 3;

	/**
	 * Mode indices handed to and returned from callers; -1 is returned when the parameter is
	 * absent or its mode code is not one of the four known codes.
	 */
	private static final int MODE_INDEX_OUT_CHANNEL_UNDEFINED = -1;
	private static final int MODE_INDEX_OUT_CHANNEL_ELECTRIC_LOCK = 0;
	private static final int MODE_INDEX_OUT_CHANNEL_RELAY = 1;
	private static final int MODE_INDEX_OUT_CHANNEL_LIGHT_NOT_CLOSED = 2;
	private static final int MODE_INDEX_OUT_CHANNEL_ALARM_DRIVING = 3;

	/**
	 * Channel value meaning "not triggered"; any other value, not only 1, counts as active in
	 * isOpened, isClosed and the sensor value getters.
	 */
	private static final int SENSOR_VALUE_INACTIVE = 0;

	/**
	 * Values sent to an out channel on a click; getOutChannelValueForSendByClickByModeCode
	 * compares against VALUE_OUT_OFF, so any non-zero channel value counts as on.
	 */
	public static final int VALUE_OUT_ON = 1;
	public static final int VALUE_OUT_OFF = 0;
	

	//общие константы для разных моделей
	public static final int NUMBER_ENTITY_ABSENT = Integer.MIN_VALUE;
	
	private static final String TAG = "1m_cGatewayHelper";
	private static final String TAG_LOG = "cGatewayHelper ";
	
	
	/**
	 * Channel numbers of the three outputs and two sensor inputs, and parameter numbers of the
	 * settings parameters; each may be NUMBER_ENTITY_ABSENT, which every getter checks before it
	 * searches a collection.
	 */
	private int mChannelNumberOut1;
	private int mChannelNumberOut2;
	private int mChannelNumberOut3;
	private int mChannelNumberIn1;
	private int mChannelNumberIn2;
	private int mParamNumberInSettings;
	private int mParamNumberDisplayMode;
	private int mParamNumberOutSettings;
	private int mParamNumberOut2Settings;
	private int mParamNumberOut3Settings;

	/**
	 * Stores the numbers unchanged and validates nothing, so two roles given the same number are
	 * resolved by whichever comparison a method makes first.
	 */
	public GatewayHelper(int channelNumberOut1, int channelNumberOut2,
			int channelNumberOut3, int channelNumberIn1, int channelNumberIn2,
			int paramNumberInSettings, int paramNumberDisplayMode,
			int paramNumberOutSettings, int paramNumberOut2Settings,
			int paramNumberOut3Settings) {
		super();
		mChannelNumberOut1 = channelNumberOut1;
		mChannelNumberOut2 = channelNumberOut2;
		mChannelNumberOut3 = channelNumberOut3;
		mChannelNumberIn1 = channelNumberIn1;
		mChannelNumberIn2 = channelNumberIn2;
		mParamNumberInSettings = paramNumberInSettings;
		mParamNumberDisplayMode = paramNumberDisplayMode;
		mParamNumberOutSettings = paramNumberOutSettings;
		mParamNumberOut2Settings = paramNumberOut2Settings;
		mParamNumberOut3Settings = paramNumberOut3Settings;
	}
	
	/**
	 * Returns null both when the model has no such channel and, through ChannelsHelper, when the
	 * collection lacks that number; the four getters below follow the same pattern.
	 */
	public Channel getChannelOut1(Collection<Channel> channels){
				
		if(mChannelNumberOut1 == NUMBER_ENTITY_ABSENT) return null;
		
		return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOut1);
	}
	
	public Channel getChannelOut2(Collection<Channel> channels){
		
		if(mChannelNumberOut2 == NUMBER_ENTITY_ABSENT) return null;
		
		return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOut2);
	}

	public Channel getChannelOut3(Collection<Channel> channels){
	
		if(mChannelNumberOut3 == NUMBER_ENTITY_ABSENT) return null;
		
		return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOut3);
	}

	public Channel getChannelIn1(Collection<Channel> channels){
		
		if(mChannelNumberIn1 == NUMBER_ENTITY_ABSENT) return null;

		return ChannelsHelper.getChannelByNumb(channels, mChannelNumberIn1);
	}

	public Channel getChannelIn2(Collection<Channel> channels){
		
		if(mChannelNumberIn2 == NUMBER_ENTITY_ABSENT) return null;
		
		return ChannelsHelper.getChannelByNumb(channels, mChannelNumberIn2);
	}

	public ControllersParameter getParamInSettings(Collection<ControllersParameter> params){
		
		if(mParamNumberInSettings == NUMBER_ENTITY_ABSENT) return null;
		
		return ControllersParametersHelper.getParamByNumber(mParamNumberInSettings, params);
	}

	public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
		
		if(mParamNumberDisplayMode == NUMBER_ENTITY_ABSENT) return null;
		
		return ControllersParametersHelper.getParamByNumber(mParamNumberDisplayMode, params);
	}

	/**
	 * Falls back to 1 when the model has no display-mode parameter or the collection lacks it, so
	 * callers always get a number.
	 */
	public int getDisplayMode(Collection<ControllersParameter> params) {
		
		ControllersParameter param = getParamDisplayMode(params);
		
		if(param == null){
			return 1;
		}
		
    	return param.getValue();
	}
	
	/**
	 * Gate counts as opened only when the opened sensor is enabled, present and active, and the
	 * closed sensor is not also reporting active. Example: opened=1, closed enabled with value 0
	 * gives true; closed enabled with value 1 gives false; closed disabled in settings is ignored
	 * and opened=1 gives true.
	 */
	public boolean isOpened(Collection<Channel> channels,
			Collection<ControllersParameter> params) {
		
		// Without the used flag for input 1 the opened sensor value is never consulted, even if
		// the channel exists.
		if(!isSensorOpenedUsed(params)) return false;

		//получить датчик открыто
		Channel channelOpened = getChannelSensorOpened(channels);
		if(channelOpened == null){
			return false;
		}
		
		// Starts as true so that a missing or disabled closed sensor does not block the opened
		// reading.
		boolean isConditionClose = true;
		
		//получить датчик закрыто
		Channel channelClosed = getChannelSensorClosed(channels);

		//если датчик закрыт используется
		if(channelClosed != null && isSensorClosedUsed(params) == true){

			//если сенсор закрыто = 1 то считаем что ворота закрыты по нему
			if(ChannelsHelper.getChannelValueAsInteger(channelClosed) != SENSOR_VALUE_INACTIVE)
				isConditionClose = false;			
		}
		
		// Reached only when the closed sensor did not contradict the opened one.
		if(isConditionClose){
			if(ChannelsHelper.getChannelValueAsInteger(channelOpened) != SENSOR_VALUE_INACTIVE)
				return true;
		}
		
		
		return false;
	}
	
	public boolean isSensorOpenedUsed(Collection<ControllersParameter> params){
	
		return isInChannelUsed(params, mChannelNumberIn1);
	}
	
	/**
	 * Mirror of isOpened with the sensor roles swapped: true only when the closed sensor is
	 * enabled, present and active and an enabled opened sensor is inactive. Both sensors active
	 * makes both isOpened and isClosed return false.
	 */
	public boolean isClosed(Collection<Channel> channels,
			Collection<ControllersParameter> params) {
		
		if(!isSensorClosedUsed(params)) return false;

		//получить датчик закрыто
		Channel channelClosed = getChannelSensorClosed(channels);
		if(channelClosed == null){
			return false;
		}
		
		// True by default so a missing or disabled opened sensor leaves the decision to the closed
		// sensor alone.
		boolean isConditionOpen = true;
		
		//получить датчик открыто
		Channel channelOpened = getChannelSensorOpened(channels);

		//если датчик открыто используется
		if(channelOpened != null && isSensorOpenedUsed(params) == true){

			//если сенсор открыто = 1 то считаем что ворота НЕ открыты по нему
			if(ChannelsHelper.getChannelValueAsInteger(channelOpened) != SENSOR_VALUE_INACTIVE)
				isConditionOpen = false;			
		}
		
		if(isConditionOpen){
			if(ChannelsHelper.getChannelValueAsInteger(channelClosed) != SENSOR_VALUE_INACTIVE)
				return true;
		}
		
		
		return false;
	}
	
	/**
	 * The opened sensor is input 1 and the closed sensor is input 2; every sensor query in this
	 * class goes through these two mappings.
	 */
	private Channel getChannelSensorOpened(Collection<Channel> channels) {
		return getChannelIn1(channels);
	}

	private Channel getChannelSensorClosed(Collection<Channel> channels) {
		return getChannelIn2(channels);
	}
	
	/**
	 * Returns false when the input-settings parameter is missing, which in turn makes isClosed
	 * false and cuts the mode title list to two entries.
	 */
	public boolean isSensorClosedUsed(Collection<ControllersParameter> params){
	
		return isInChannelUsed(params, mChannelNumberIn2);
	}

	//если это датчики открыто/закрыто то используется или нет определяется по
	//настройкам которые в параметре 
	//для других каналов возвращается true
	
	//params - в свойстве параметра всех параметров контроллера
	public boolean isInChannelUsed(Collection<ControllersParameter> params,
			int channelNumber) {
		//ОПРЕДЕЛЯЕТ: используется вход или нет
		
		if(channelNumber == mChannelNumberIn1 || channelNumber == mChannelNumberIn2){
			
			//получить параметр
			ControllersParameter param = getParamInSettings(params);
			if(param == null){
				return false;
			}
			// Splits the parameter value so each sensor's flags can be read from its own byte:
			// input 1 uses byte 0, input 2 byte 1.
			byte[] byteArray = Converter.intToByteArray_2(param.getValue(), true);
			
			// getByteNumberOfParamInSettingsByChannelNumber only tells input 1 apart, so input 2
			// always lands on byte 1.
			byte byteForChannel = byteArray[getByteNumberOfParamInSettingsByChannelNumber(channelNumber)];
			
			// The used flag is bit 0 of the sensor's byte; example: a byte of 0x03 has bit 0 set
			// and reads as used, 0x02 reads as unused.
			if(HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, byteForChannel) == BIT_VALUE_USED_TRUE)
				return true;
			else
        		return false;
		}
		
    	// Channels other than the two sensor inputs carry no used flag in settings and are always
    	// treated as used.
    	return true;
	}
	
	/**
	 * Same lookup as isInChannelUsed but reads bit 1; a missing settings parameter gives false,
	 * and a channel that is not a sensor input gives true.
	 */
	public boolean isInChannelInverse(Collection<ControllersParameter> params,
			int channelNumber) {
		//ОПРЕДЕЛЯЕТ: добавляется инверсия или нет для используемого входа
		
		if(channelNumber == mChannelNumberIn1 || channelNumber == mChannelNumberIn2){
			
			//получить параметр
			ControllersParameter param = getParamInSettings(params);
			if(param == null){
				return false;
			}
			byte[] byteArray = Converter.intToByteArray_2(param.getValue(), true);
			
			byte byteForChannel = byteArray[getByteNumberOfParamInSettingsByChannelNumber(channelNumber)];
			
			if(HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, byteForChannel) == BIT_VALUE_INVERSE_TRUE)
				return true;
			else
        		return false;
		}
		
    	return true;
	}
	
	/**
	 * Input 1 maps to byte 0; every other channel number, including input 2 and numbers that are
	 * not inputs, maps to byte 1.
	 */
	private int getByteNumberOfParamInSettingsByChannelNumber(int channelNumber) {
		
		if(channelNumber == mChannelNumberIn1) return 0;
		
		return 1;
	}

	public int addFlagInChannelUsed(int value, boolean isUsedNew, int channelNumber) {
		//toBytePosition с последним параметром true - приводит к тому что младшие разряды будут спрвоа. 
		//Тоесть Lo (low) (первый байт) это значение левее по системному счислению
		byte[] byteArray = Converter.intToByteArray_2(value, true);
		
		// Uses the same byte mapping as isInChannelUsed, so a value written here reads back from
		// the same byte.
		int byteNumber = getByteNumberOfParamInSettingsByChannelNumber(channelNumber);
		
		// Only bit 0 of the chosen byte changes; the inverse flag in bit 1 and the other sensor's
		// byte are carried over from the input value.
		byteArray[byteNumber] = (byte) HexHelper.setBitValue(byteArray[byteNumber], BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, isUsedNew ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);
		
		// Returns the rebuilt integer without storing it; the caller must write it into the
		// input-settings parameter.
		return Converter.byteArrayToInt(byteArray, false);
	}

	/**
	 * Same as addFlagInChannelUsed but sets or clears bit 1, the inverse flag, leaving the used
	 * flag as it was.
	 */
	public int addFlagInChannelInverse(int value, boolean isUsedNew, int channelNumber) {
		
		byte[] byteArray = Converter.intToByteArray_2(value, true);
		
		int byteNumber = getByteNumberOfParamInSettingsByChannelNumber(channelNumber);
		
		byteArray[byteNumber] = (byte) HexHelper.setBitValue(byteArray[byteNumber], BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, isUsedNew ? BIT_VALUE_INVERSE_TRUE : BIT_VALUE_INVERSE_FALSE);
		
		return Converter.byteArrayToInt(byteArray, false);
	}

	public boolean isOut2Used(Collection<ControllersParameter> params) {
		
		return isOutChannelUsed(params, mChannelNumberOut2);
	}

	public boolean isOut3Used(Collection<ControllersParameter> params) {
		
		return isOutChannelUsed(params, mChannelNumberOut3);
	}

	/**
	 * Reads the shared output-settings parameter, not the per-output mode parameters, so an output
	 * can be disabled whatever mode it has; a missing parameter reads as not used.
	 */
	private boolean isOutChannelUsed(Collection<ControllersParameter> params,
			int channelNumber) {
		//ОПРЕДЕЛЯЕТ используется или нет
		
		//получить параметр
		ControllersParameter param = getParamOutSettings(params);
		if(param == null){
			return false;
		}
		// Output 2's used flag is in byte 0 and every other output number uses byte 1, each at bit
		// 0.
		byte[] byteArray = Converter.intToByteArray_2(param.getValue(), true);
	
		byte byteForChannel = byteArray[getByteNumberOfParamOutSettingsByChannelNumber(channelNumber)];
	
		if(HexHelper.getBit(BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, byteForChannel) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Counterpart of isOutChannelUsed: sets or clears bit 0 of the byte picked for the output and
	 * returns the new integer for the caller to store in the output-settings parameter.
	 */
	public int addFlagOutChannelUsed(int value, boolean isUsedNew,
			int channelNumber) {
		byte[] byteArray = Converter.intToByteArray_2(value, true);
		
		int byteNumber = getByteNumberOfParamOutSettingsByChannelNumber(channelNumber);
		
		byteArray[byteNumber] = (byte) HexHelper.setBitValue(byteArray[byteNumber], BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, isUsedNew ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);

		return Converter.byteArrayToInt(byteArray, false);
	}
	
	/**
	 * Only output 2 is tested, so output 3 and any other number fall to byte 1.
	 */
	private int getByteNumberOfParamOutSettingsByChannelNumber(int channelNumber) {

		if(channelNumber == mChannelNumberOut2) return 0;
		
		return 1;
	}

	/**
	 * Null when the model has no output-settings parameter, which makes both isOut2Used and
	 * isOut3Used return false.
	 */
	private ControllersParameter getParamOutSettings(
			Collection<ControllersParameter> params) {
		if(mParamNumberOutSettings == NUMBER_ENTITY_ABSENT) return null;
		
		return ControllersParametersHelper.getParamByNumber(mParamNumberOutSettings, params);
	}

	/**
	 * A missing sensor channel reads as inactive (0) rather than null, so callers can compare the
	 * result directly.
	 */
	public int getValueSensorOpened(Collection<Channel> channels) {
		Channel chSensorOpened = getChannelSensorOpened(channels);
		
		if(chSensorOpened == null) return SENSOR_VALUE_INACTIVE;
		
		return ChannelsHelper.getChannelValueAsInteger(chSensorOpened);
	}

	public int getValueSensorClosed(Collection<Channel> channels) {
		Channel chSensorClosed = getChannelSensorClosed(channels);

		if(chSensorClosed == null) return SENSOR_VALUE_INACTIVE;

		return ChannelsHelper.getChannelValueAsInteger(chSensorClosed);
	}

	public ArrayList<String> getModesTitlesOfOut2(
			Collection<ControllersParameter> params) {
		return getModesTitlesOfOutChannel(mParamNumberOut2Settings, params);
	}

	public ArrayList<String> getModesTitlesOfOut3(
			Collection<ControllersParameter> params) {
		return getModesTitlesOfOutChannel(mParamNumberOut3Settings, params);
	}
	
	//по сути присутствие канала и присутствие его режима это разные вещи
	private ArrayList<String> getModesTitlesOfOutChannel(int parameterNumber,
			Collection<ControllersParameter> params) {
		
		if(parameterNumber == NUMBER_ENTITY_ABSENT) return new ArrayList<String>();
		
		return getModesTitlesOfOutChannelByParams(params);
	}
	
	/**
	 * Derives the used flags from the stored input-settings parameter; the public
	 * ...ByOpenedClosedSensorsUsed variants take the flags as arguments instead, for settings
	 * still being edited.
	 */
	private ArrayList<String> getModesTitlesOfOutChannelByParams(
			Collection<ControllersParameter> params) {
		boolean isOpened = isSensorOpenedUsed(params);
		boolean isClosed = isSensorClosedUsed(params);	

		return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(isOpened,
				isClosed);
	}
	
	//по сути присутствие канала и присутствие его режима это разные вещи
	
	//метод для редактировани параметра (а не канала, т.е. не сенсора и не эктроника)
	public ArrayList<String> getModesTitlesOfOut2ByOpenedClosedSensorsUsed(boolean isSensorOpenedUsed,
			boolean isSensorClosedUsed) {
		return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(mParamNumberOut2Settings, isSensorOpenedUsed, isSensorClosedUsed);
	}

	//метод для редактировани параметра (а не канала, т.е. не сенсора и не эктроника)
	public ArrayList<String> getModesTitlesOfOut3ByOpenedClosedSensorsUsed(boolean isSensorOpenedUsed,
			boolean isSensorClosedUsed) {
		return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(mParamNumberOut3Settings, isSensorOpenedUsed, isSensorClosedUsed);
	}
	
	//по сути присутствие канала и присутствие его режима это разные вещи
	
	//метод для редактировани параметра (а не канала, т.е. не сенсора и не эктроника)
	private ArrayList<String> getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(int parameterNumber,
			boolean isSensorOpenedUsed, boolean isSensorClosedUsed) {
		
		if(parameterNumber == NUMBER_ENTITY_ABSENT) return new ArrayList<String>();
		
		return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(isSensorOpenedUsed, isSensorClosedUsed);
	}
	
	/**
	 * Shortens the string array R.array.gateway_out_channel_modes by sensor setup: both sensors
	 * used gives all entries, only closed gives the first three, and any case without the closed
	 * sensor gives the first two. The array must hold at least three entries or get throws.
	 */
	private ArrayList<String> getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(boolean isOpened,
			boolean isClosed) {
		
        // The array is copied into a new list on each call, so callers may change the returned
        // list freely.
        ArrayList<String> modesTitles = 
				new ArrayList<String>(Arrays.asList(App.getContext().getResources().getStringArray(R.array.gateway_out_channel_modes)));

		//если датчики открыто и закрыто используются то выдаем все режимы        
        if(isOpened && isClosed)
    		return modesTitles;
        
        // Example: opened used, closed not used goes past this branch and returns two titles;
        // closed used, opened not used returns three.
        ArrayList<String> result = new ArrayList<String>();
        if(isClosed){
        	//если датчик закрыто используется, но не используется открыто то выдаем первые три режима
        	for(int i = 0; i < 3; i++) result.add(modesTitles.get(i));
        	return result;
        }
        
        //если датчик закрыто НЕ используется, то выдаем только F1 и F2 РЕЖИМЫ
        for(int i = 0; i < 2; i++) result.add(modesTitles.get(i));
        return result;
	}

	public int getModeIndexOut2(Collection<ControllersParameter> params) {
		
		return getModeIndexOutChannel(mParamNumberOut2Settings, params);
	}

	public int getModeIndexOut3(Collection<ControllersParameter> params) {
		
		return getModeIndexOutChannel(mParamNumberOut3Settings, params);
	}

	/**
	 * Reads the mode code from byte 0 of the given out-channel parameter and maps it to an index;
	 * -1 comes back when the model lacks the parameter, the collection lacks it, or the code is
	 * unknown.
	 */
	private int getModeIndexOutChannel(int parameterNumber,
			Collection<ControllersParameter> params) {
		if(parameterNumber == NUMBER_ENTITY_ABSENT) return MODE_INDEX_OUT_CHANNEL_UNDEFINED;
		
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber, params);
		if(param == null) return MODE_INDEX_OUT_CHANNEL_UNDEFINED;
		
		int modeCode = getModeCodeOutChannel(param.getValue());
		
		return getModeIndexByModeCode(modeCode);
	}

	/**
	 * The Java byte is sign-extended to int, so a stored byte with its high bit set gives a
	 * negative code that maps to the undefined index.
	 */
	private static int getModeCodeOutChannel(int paramValue) {
		byte[] byteArray = Converter.intToByteArray_2(paramValue, true);

		return byteArray[BYTE_NUMBER_OUT_CHANNEL_MODE_CODE];
	}

	public int getDelayOnOut2(Collection<ControllersParameter> params) {
		return getDelayOnOutChannel(mParamNumberOut2Settings, params);
	}

	public int getDelayOnOut3(Collection<ControllersParameter> params) {
		return getDelayOnOutChannel(mParamNumberOut3Settings, params);
	}

	private int getDelayOnOutChannel(int parameterNumber,
			Collection<ControllersParameter> params) {
		if(parameterNumber == NUMBER_ENTITY_ABSENT) return 0;
		
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber, params);
		if(param == null) return 0;

		return getDelayOnOutChannel(param.getValue());
	}

	/**
	 * Byte 1 is returned as a signed byte, so stored delays run from -128 to 127; a raw 200 comes
	 * back as -56. Missing parameters give 0 in the caller.
	 */
	private static int getDelayOnOutChannel(int paramValue) {
		byte[] byteArray = Converter.intToByteArray_2(paramValue, true);

		return byteArray[BYTE_NUMBER_OUT_CHANNEL_DELAY_ON];
	}

	/**
	 * Maps a stored code to the index used by callers; every code other than 0 to 3 gives -1.
	 */
	private int getModeIndexByModeCode(int modeCode) {
		
		switch (modeCode) {
		case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
			return MODE_INDEX_OUT_CHANNEL_ELECTRIC_LOCK;

		case MODE_CODE_OUT_CHANNEL_RELAY:
			return MODE_INDEX_OUT_CHANNEL_RELAY;

		case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			return MODE_INDEX_OUT_CHANNEL_LIGHT_NOT_CLOSED;
			
		case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
			return MODE_INDEX_OUT_CHANNEL_ALARM_DRIVING;
			
		default:
			return MODE_INDEX_OUT_CHANNEL_UNDEFINED;
		}
	}

	/**
	 * Reverse of getModeIndexByModeCode, except that an unknown index, including -1, becomes the
	 * electric-lock code rather than an error.
	 */
	private int getModeCodeByModeIndex(int modeIndex) {
		
		switch (modeIndex) {
		case MODE_INDEX_OUT_CHANNEL_ELECTRIC_LOCK:
			return MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK;

		case MODE_INDEX_OUT_CHANNEL_RELAY:
			return MODE_CODE_OUT_CHANNEL_RELAY;
			
		case MODE_INDEX_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			return MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED;

		case MODE_INDEX_OUT_CHANNEL_ALARM_DRIVING:
			return MODE_CODE_OUT_CHANNEL_ALARM_DRIVING;

		default:
			return MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK;
		}
	}

	/**
	 * Example: index 1 (relay) gives code 1 and false; index -1 falls back to the electric-lock
	 * code and gives true.
	 */
	public boolean isPresentDelayOnOfOutChannelByModeIndex(int modeIndex) {
		
		int modeCode = getModeCodeByModeIndex(modeIndex);
		
		return isDelayOnPresentByModeCode(modeCode);
	}

	/**
	 * Relay mode has no on-delay; the other three modes do, and unknown codes do not.
	 */
	private boolean isDelayOnPresentByModeCode(int modeCode) {
		
		switch (modeCode) {
		case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
			return true;

		case MODE_CODE_OUT_CHANNEL_RELAY:
			return false;
			
		case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			return true;

		case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Uses the same fallback as isPresentDelayOnOfOutChannelByModeIndex, so an unknown index gets
	 * the electric-lock delay title.
	 */
	public String getDelayOnTitleOfOutChannelByModeIndex(int modeIndex) {
		
		int modeCode = getModeCodeByModeIndex(modeIndex);
		
		return getDelayOnTitleOfOutChannelByModeCode(modeCode);
	}

	private String getDelayOnTitleOfOutChannelByModeCode(int modeCode) {
		switch (modeCode) {
		
		case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
			return App.getContext().getString(R.string.gateway_delay_on_title_electric_lock);

		case MODE_CODE_OUT_CHANNEL_RELAY:
			// Relay mode has no delay, so its title is empty, matching isDelayOnPresentByModeCode
			// returning false.
			return "";

		case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			return App.getContext().getString(R.string.gateway_delay_on_title_close);

		case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
			return App.getContext().getString(R.string.gateway_delay_on_title_alarm_driving);

		default:
			return "";
		}
	}

	/**
	 * Builds an out-channel settings value from a mode index and a delay. Example: index 2 and
	 * delay 5 give bytes {2, 5} joined by Converter.byteArrayToInt(…, true).
	 */
	public int getValueOfParamSettingsOutChannel(int modeIndex, int delayOn) {
		
		byte[] byteArray = new byte[2];
		// An unknown index is written as the electric-lock code through getModeCodeByModeIndex.
		byteArray[BYTE_NUMBER_OUT_CHANNEL_MODE_CODE] = (byte) getModeCodeByModeIndex(modeIndex);
		// The cast keeps only the low 8 bits, so a delay of 300 is stored as 44.
		byteArray[BYTE_NUMBER_OUT_CHANNEL_DELAY_ON] = (byte) delayOn;
		
		return Converter.byteArrayToInt(byteArray, true);
	}

	public Drawable getDrawableOfOut2(Collection<ControllersParameter> params) {
		return getDrawableOfOutChannel(mParamNumberOut2Settings, params);
	}

	public Drawable getDrawableOfOut3(Collection<ControllersParameter> params) {
		return getDrawableOfOutChannel(mParamNumberOut3Settings, params);
	}

	/**
	 * Returns null when the model lacks the parameter, the collection lacks it, or the mode has no
	 * icon.
	 */
	private Drawable getDrawableOfOutChannel(int parameterNumber,
			Collection<ControllersParameter> params) {
		if(parameterNumber == NUMBER_ENTITY_ABSENT) return null;
		
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber, params);
		if(param == null) return null;
		
		int modeCode = getModeCodeOutChannel(param.getValue());

		return getDrawableOfOutChannelByModeCode(modeCode);
	}

	/**
	 * Each call builds a new drawable from resources through VectorDrawableCompat; relay mode and
	 * unknown codes have no icon.
	 */
	private Drawable getDrawableOfOutChannelByModeCode(int modeCode) {
		
		switch (modeCode) {
		
		case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
			return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.lock_white, null);

		case MODE_CODE_OUT_CHANNEL_RELAY:
			return null;

		case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.lightbulb_white, null);

		case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
			return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.alarm_light, null);

		default:
			return null;
		}
	}

	public boolean isIconButtonOut2(Collection<ControllersParameter> params) {
		return isIconButtonOutChannel(mParamNumberOut2Settings, params);
	}

	public boolean isIconButtonOut3(Collection<ControllersParameter> params) {
		return isIconButtonOutChannel(mParamNumberOut3Settings, params);
	}

	/**
	 * Looks up the mode the same way as getDrawableOfOutChannel; false when the parameter is
	 * missing.
	 */
	private boolean isIconButtonOutChannel(int parameterNumber,
			Collection<ControllersParameter> params) {
		if(parameterNumber == NUMBER_ENTITY_ABSENT) return false;
		
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber, params);
		if(param == null) return false;
		
		int modeCode = getModeCodeOutChannel(param.getValue());
				
		return isIconButtonOutChannelByModeCode(modeCode);
	}

	/**
	 * Gives true for exactly the three codes that getDrawableOfOutChannelByModeCode gives a
	 * drawable for, so a true result means an icon exists.
	 */
	private boolean isIconButtonOutChannelByModeCode(int modeCode) {
		
		switch (modeCode) {
		
		case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
			return true;

		case MODE_CODE_OUT_CHANNEL_RELAY:
			return false;

		case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			return true;

		case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
			return true;

		default:
			return false;
		}
	}
	
	/**
	 * A model without output 2 still sends VALUE_OUT_ON, the same default as every missing-data
	 * case below.
	 */
	public int getChannelValueForSendByClick_Out2(Controller controller) {
		if(mChannelNumberOut2 == NUMBER_ENTITY_ABSENT) return VALUE_OUT_ON;
		
		return getOutChannelValueForSendByClick(controller, mChannelNumberOut2);

	}

	public int getChannelValueForSendByClick_Out3(Controller controller) {
		if(mChannelNumberOut3 == NUMBER_ENTITY_ABSENT) return VALUE_OUT_ON;
		
		return getOutChannelValueForSendByClick(controller, mChannelNumberOut3);
	}

	/**
	 * Falls back to VALUE_OUT_ON when the controller has no such channel, the number is not output
	 * 2 or 3, or the settings parameter is missing; the controller itself must not be null.
	 */
	private int getOutChannelValueForSendByClick(Controller controller,
			int channelNumber) {
		Channel channel = controller.getChannel(channelNumber);
		
		// The channel is read before the parameter because the toggle modes need its current
		// value.
		if(channel == null) return VALUE_OUT_ON;
		
		int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
		
		// Only outputs 2 and 3 have mode parameters, so output 1 or any other number gets
		// VALUE_OUT_ON here.
		int paramNumber = getParamNumberOutChannelSettings(channelNumber);
		
		if(paramNumber == NUMBER_ENTITY_ABSENT) return VALUE_OUT_ON;
		
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		if(param == null) return VALUE_OUT_ON;
		
		int modeCode = getModeCodeOutChannel(param.getValue());
				
		return getOutChannelValueForSendByClickByModeCode(modeCode, channelValue);
	}

	/**
	 * Output 2 is checked first, so if the two outputs share a number the output 2 parameter wins.
	 */
	private int getParamNumberOutChannelSettings(int channelNumber) {
		if(channelNumber == mChannelNumberOut2) return mParamNumberOut2Settings;
		else if(channelNumber == mChannelNumberOut3) return mParamNumberOut3Settings;
		
		return NUMBER_ENTITY_ABSENT;
	}

	//электрозамок всегда включается, остальные режимы переключают текущее значение
	private int getOutChannelValueForSendByClickByModeCode(int modeCode, int channelValue) {
		
		// Example: relay channel value 1 gives 0, value 0 gives 1, and any other non-zero value
		// such as 5 also gives 0; electric lock gives 1 whatever the current value.
		switch (modeCode) {
		
		case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
			return VALUE_OUT_ON;

		case MODE_CODE_OUT_CHANNEL_RELAY:
			if(channelValue != VALUE_OUT_OFF) return VALUE_OUT_OFF;
			else return VALUE_OUT_ON;

		case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
			if(channelValue != VALUE_OUT_OFF) return VALUE_OUT_OFF;
			else return VALUE_OUT_ON;

		case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
			if(channelValue != VALUE_OUT_OFF) return VALUE_OUT_OFF;
			else return VALUE_OUT_ON;

		default:
			// Unknown mode codes toggle like the relay rather than falling back to the
			// electric-lock behaviour.
			if(channelValue != VALUE_OUT_OFF) return VALUE_OUT_OFF;
			else return VALUE_OUT_ON;
		}
	}

	/**
	 * Impulse is simply the negation of isOutChannelStatic, so every missing-data case that gives
	 * false there counts as impulse here.
	 */
	public boolean isOutChannelImpulse(int channelNumber,
			Collection<ControllersParameter> params) {
		return !isOutChannelStatic(channelNumber, params);
	}

	/**
	 * Output 1 is always impulse; outputs 2 and 3 are static only in relay, light or alarm mode,
	 * so electric-lock mode, unknown codes and missing parameters make them impulse.
	 */
	public boolean isOutChannelStatic(int channelNumber,
			Collection<ControllersParameter> params) {
		// Checked before the parameter lookup, so output 1 needs no settings parameter.
		if(channelNumber == mChannelNumberOut1) return false;
		
		int paramNumber = getParamNumberOutChannelSettings(channelNumber);
		
		if(paramNumber == NUMBER_ENTITY_ABSENT) return false;
		
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
		if(param == null) return false;
		
		int modeCode = getModeCodeOutChannel(param.getValue());
		
		// Same set of codes that toggle on click in getOutChannelValueForSendByClickByModeCode;
		// electric lock, which always sends on, is the one known code left out.
		return modeCode == MODE_CODE_OUT_CHANNEL_RELAY
				|| modeCode == MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED
				|| modeCode == MODE_CODE_OUT_CHANNEL_ALARM_DRIVING;
	}

}
