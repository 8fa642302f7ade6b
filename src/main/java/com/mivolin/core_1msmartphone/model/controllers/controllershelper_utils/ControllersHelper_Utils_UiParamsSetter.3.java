package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies user-edited UI settings from a map keyed by negative numbers onto a controller's channels
 * and parameters. Keys -1 to -10 carry channel names, -98 to -100 the speech settings, and -101
 * upward the per-channel speech titles. Each controller variant reads only its own subset of these
 * keys.
 */
public class ControllersHelper_Utils_UiParamsSetter {

	/**
	 * Names channels 0 to 9 from keys -1 to -10, so key -(n+1) names channel n, then applies the
	 * speech settings. A missing key falls back to the helper's default name. An empty string is
	 * not null, so it is kept as the name rather than replaced by the default. The map itself must
	 * not be null.
	 */
	private static void setUiParametersThermo6(Controller controller,Map<Integer,String> controllerParamsDataZip){
		//set new channels names!
		String channel0Name = (controllerParamsDataZip.get(-1)==null) ? Thermo6Helper.getDefaultChannelName(0) : controllerParamsDataZip.get(-1);
		String channel1Name = (controllerParamsDataZip.get(-2)==null) ? Thermo6Helper.getDefaultChannelName(1) : controllerParamsDataZip.get(-2);
		String channel2Name = (controllerParamsDataZip.get(-3)==null) ? Thermo6Helper.getDefaultChannelName(2) : controllerParamsDataZip.get(-3);
		String channel3Name = (controllerParamsDataZip.get(-4)==null) ? Thermo6Helper.getDefaultChannelName(3) : controllerParamsDataZip.get(-4);
		String channel4Name = (controllerParamsDataZip.get(-5)==null) ? Thermo6Helper.getDefaultChannelName(4) : controllerParamsDataZip.get(-5);
		String channel5Name = (controllerParamsDataZip.get(-6)==null) ? Thermo6Helper.getDefaultChannelName(5) : controllerParamsDataZip.get(-6);
		String channel6Name = (controllerParamsDataZip.get(-7)==null) ? Thermo6Helper.getDefaultChannelName(6) : controllerParamsDataZip.get(-7);
		String channel7Name = (controllerParamsDataZip.get(-8)==null) ? Thermo6Helper.getDefaultChannelName(7) : controllerParamsDataZip.get(-8);
		String channel8Name = (controllerParamsDataZip.get(-9)==null) ? Thermo6Helper.getDefaultChannelName(8) : controllerParamsDataZip.get(-9);
		String channel9Name = (controllerParamsDataZip.get(-10)==null) ? Thermo6Helper.getDefaultChannelName(9) : controllerParamsDataZip.get(-10);




		// A channel number the controller lacks is skipped without error. Its resolved name still
		// goes into the voice tag map below.
		Channel testchannel0 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 0 );
		if(testchannel0!=null)
			testchannel0.setName(channel0Name);

		Channel testchannel1 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 1 );
		if(testchannel1!=null)
			testchannel1.setName(channel1Name);

		Channel testchannel2 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 2 );
		if(testchannel2!=null)
			testchannel2.setName(channel2Name);

		Channel testchannel3 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 3 );
		if(testchannel3!=null)
			testchannel3.setName(channel3Name);

		Channel testchannel4 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 4 );
		if(testchannel4!=null)
			testchannel4.setName(channel4Name);

		Channel testchannel5 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
		if(testchannel5!=null)
			testchannel5.setName(channel5Name);

		Channel testchannel6 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 6 );
		if(testchannel6!=null)
			testchannel6.setName(channel6Name);

		Channel testchannel7 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 7 );
		if(testchannel7!=null)
			testchannel7.setName(channel7Name);

		Channel testchannel8 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 8 );
		if(testchannel8!=null)
			testchannel8.setName(channel8Name);

		Channel testchannel9 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 9 );
		if(testchannel9!=null)
			testchannel9.setName(channel9Name);



		// Holds the resolved names, defaults included, for all ten numbers, whether or not a
		// matching channel was found above.
		Map<Integer,String> newChannelsNamesByNumbers = new HashMap<Integer, String>();
		newChannelsNamesByNumbers.put(0,channel0Name);
		newChannelsNamesByNumbers.put(1,channel1Name);
		newChannelsNamesByNumbers.put(2,channel2Name);
		newChannelsNamesByNumbers.put(3,channel3Name);
		newChannelsNamesByNumbers.put(4,channel4Name);
		newChannelsNamesByNumbers.put(5,channel5Name);
		newChannelsNamesByNumbers.put(6,channel6Name);
		newChannelsNamesByNumbers.put(7,channel7Name);
		newChannelsNamesByNumbers.put(8,channel8Name);
		newChannelsNamesByNumbers.put(9,channel9Name);



		// HashMap iteration order is not insertion order, so the logged entries may appear in any
		// order.
		MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams","setUiParametersThermo6() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers  );

		// Runs after the channel names are set, so the tags are built from the same names the
		// channels now carry.
		addNewVoiceTagsForChannels(controller.getIdentifier(),newChannelsNamesByNumbers);

		// Speech settings come last and use their own keys, so they never overwrite the channel
		// names set above.
		setSpeechParamsThermo6(controller,controllerParamsDataZip);


	}
	/**
	 * Reads the speech keys -100, -99 and -98, then the per-channel titles -101 to -110, ten in
	 * all. A parameter the controller lacks is skipped.
	 */
	private static void setSpeechParamsThermo6(Controller controller,Map<Integer,String> controllerParamsDataZip){
		ControllersParameter testspeech_enable = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
		// Unlike the titles below, this flag is always rewritten when the parameter exists. It
		// becomes 1 only for the exact, case-sensitive text "speech_enable". A missing key or any
		// other text sets 0.
		if(testspeech_enable!=null){
			String value = controllerParamsDataZip.get(-100);
			testspeech_enable.setValue((value!=null && value.equals("speech_enable"))?1:0);
		}

		// Titles change only when their key is present. A missing key leaves the previous title in
		// place, while an empty string replaces it.
		ControllersParameter testspeech_word = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
		if(testspeech_word!=null){
			String value = controllerParamsDataZip.get(-99);
			if(value!=null)
				testspeech_word.setTitle(value);
		}

		ControllersParameter testspeech_say = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
		if(testspeech_say!=null){
			String value = controllerParamsDataZip.get(-98);
			if(value!=null)
				testspeech_say.setTitle(value);
		}

		// Keys -101 to -110 set titles only. They do not affect the channel names set from keys -1
		// to -10.
		ControllersParameter testspeech_chan_name_ch1 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
		if(testspeech_chan_name_ch1!=null){
			String value = controllerParamsDataZip.get(-101);
			if(value!=null)
				testspeech_chan_name_ch1.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch2 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		if(testspeech_chan_name_ch2!=null) {
			String value = controllerParamsDataZip.get(-102);
			if (value != null)
				testspeech_chan_name_ch2.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch3 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		if(testspeech_chan_name_ch3!=null) {
			String value = controllerParamsDataZip.get(-103);
			if (value != null)
				testspeech_chan_name_ch3.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch4 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
		if(testspeech_chan_name_ch4!=null) {
			String value = controllerParamsDataZip.get(-104);
			if (value != null)
				testspeech_chan_name_ch4.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch5 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if(testspeech_chan_name_ch5!=null) {
			String value = controllerParamsDataZip.get(-105);
			if (value != null)
				testspeech_chan_name_ch5.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch6 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if(testspeech_chan_name_ch6!=null) {
			String value = controllerParamsDataZip.get(-106);
			if (value != null)
				testspeech_chan_name_ch6.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch7 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if(testspeech_chan_name_ch7!=null) {
			String value = controllerParamsDataZip.get(-107);
			if (value != null)
				testspeech_chan_name_ch7.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch8 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if(testspeech_chan_name_ch8!=null) {
			String value = controllerParamsDataZip.get(-108);
			if (value != null)
				testspeech_chan_name_ch8.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch9 = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
		if(testspeech_chan_name_ch9!=null) {
			String value = controllerParamsDataZip.get(-109);
			if (value != null)
				testspeech_chan_name_ch9.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch10 = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
		if(testspeech_chan_name_ch10!=null) {
			String value = controllerParamsDataZip.get(-110);
			if (value != null)
				testspeech_chan_name_ch10.setTitle(value);
		}
	}

	/**
	 * Names channels 0 to 7 from keys -1 to -8, falling back to the Hover100 default name when a
	 * key is missing. Keys -9 and -10 are never read here.
	 */
	private static void setUiParametersHover100(Controller controller,Map<Integer,String> controllerParamsDataZip){
		//set new channels names!
		String channel0Name = (controllerParamsDataZip.get(-1)==null) ? Hover100Helper.getDefaultChannelName(0) : controllerParamsDataZip.get(-1);
		String channel1Name = (controllerParamsDataZip.get(-2)==null) ? Hover100Helper.getDefaultChannelName(1) : controllerParamsDataZip.get(-2);
		String channel2Name = (controllerParamsDataZip.get(-3)==null) ? Hover100Helper.getDefaultChannelName(2) : controllerParamsDataZip.get(-3);
		String channel3Name = (controllerParamsDataZip.get(-4)==null) ? Hover100Helper.getDefaultChannelName(3) : controllerParamsDataZip.get(-4);
		// Unlike the Thermo variants, key -5 names channel 5 and key -6 names channel 4. Each
		// default is still looked up by the channel number, not by the key.
		String channel5Name = (controllerParamsDataZip.get(-5)==null) ? Hover100Helper.getDefaultChannelName(5) : controllerParamsDataZip.get(-5);
		String channel4Name = (controllerParamsDataZip.get(-6)==null) ? Hover100Helper.getDefaultChannelName(4) : controllerParamsDataZip.get(-6);
		String channel6Name = (controllerParamsDataZip.get(-7)==null) ? Hover100Helper.getDefaultChannelName(6) : controllerParamsDataZip.get(-7);
		String channel7Name = (controllerParamsDataZip.get(-8)==null) ? Hover100Helper.getDefaultChannelName(7) : controllerParamsDataZip.get(-8);



		Channel testchannel0 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 0 );
		if(testchannel0!=null)
			testchannel0.setName(channel0Name);

		Channel testchannel1 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 1 );
		if(testchannel1!=null)
			testchannel1.setName(channel1Name);

		Channel testchannel2 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 2 );
		if(testchannel2!=null)
			testchannel2.setName(channel2Name);

		Channel testchannel3 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 3 );
		if(testchannel3!=null)
			testchannel3.setName(channel3Name);

		// Each channel is named exactly once, so setting channel 5 before channel 4 has no effect
		// on the result.
		Channel testchannel5 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
		if(testchannel5!=null)
			testchannel5.setName(channel5Name);

		Channel testchannel4 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 4 );
		if(testchannel4!=null)
			testchannel4.setName(channel4Name);

		Channel testchannel6 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 6 );
		if(testchannel6!=null)
			testchannel6.setName(channel6Name);

		Channel testchannel7 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 7 );
		if(testchannel7!=null)
			testchannel7.setName(channel7Name);


		Map<Integer,String> newChannelsNamesByNumbers = new HashMap<Integer, String>();
		newChannelsNamesByNumbers.put(0,channel0Name);
		newChannelsNamesByNumbers.put(1,channel1Name);
		newChannelsNamesByNumbers.put(2,channel2Name);
		newChannelsNamesByNumbers.put(3,channel3Name);
		// The map is keyed by channel number, so the key swap above carries through to the voice
		// tags unchanged.
		newChannelsNamesByNumbers.put(5,channel5Name);
		newChannelsNamesByNumbers.put(4,channel4Name);
		newChannelsNamesByNumbers.put(6,channel6Name);
		newChannelsNamesByNumbers.put(7,channel7Name);


		MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams","setUiParametersHover100() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers  );

		addNewVoiceTagsForChannels(controller.getIdentifier(),newChannelsNamesByNumbers);

		setSpeechParamsHover100(controller,controllerParamsDataZip);


	}

	/**
	 * Reads only the speech flag and the two titles at -99 and -98. No per-channel speech titles
	 * are read for this variant. The same null and exact-match rules apply as for the Thermo
	 * variants.
	 */
	private static void setSpeechParamsHover100(Controller controller,Map<Integer,String> controllerParamsDataZip){
		ControllersParameter testspeech_enable = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
		if(testspeech_enable!=null){
			String value = controllerParamsDataZip.get(-100);
			testspeech_enable.setValue((value!=null && value.equals("speech_enable"))?1:0);
		}

		ControllersParameter testspeech_word = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
		if(testspeech_word!=null){
			String value = controllerParamsDataZip.get(-99);
			if(value!=null)
				testspeech_word.setTitle(value);
		}

		ControllersParameter testspeech_say = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
		if(testspeech_say!=null){
			String value = controllerParamsDataZip.get(-98);
			if(value!=null)
				testspeech_say.setTitle(value);
		}


	}


	/**
	 * Names channels 0 to 7 from keys -1 to -8 in straight order, so key -(n+1) names channel n. A
	 * missing key falls back to the Thermo8 default name.
	 */
	private static void setUiParametersThermo8(Controller controller,Map<Integer,String> controllerParamsDataZip){
		//set new channels names!
		String channel0Name = (controllerParamsDataZip.get(-1)==null) ? Thermo8Helper.getDefaultChannelName(0) : controllerParamsDataZip.get(-1);
		String channel1Name = (controllerParamsDataZip.get(-2)==null) ? Thermo8Helper.getDefaultChannelName(1) : controllerParamsDataZip.get(-2);
		String channel2Name = (controllerParamsDataZip.get(-3)==null) ? Thermo8Helper.getDefaultChannelName(2) : controllerParamsDataZip.get(-3);
		String channel3Name = (controllerParamsDataZip.get(-4)==null) ? Thermo8Helper.getDefaultChannelName(3) : controllerParamsDataZip.get(-4);
		String channel4Name = (controllerParamsDataZip.get(-5)==null) ? Thermo8Helper.getDefaultChannelName(4) : controllerParamsDataZip.get(-5);
		String channel5Name = (controllerParamsDataZip.get(-6)==null) ? Thermo8Helper.getDefaultChannelName(5) : controllerParamsDataZip.get(-6);
		String channel6Name = (controllerParamsDataZip.get(-7)==null) ? Thermo8Helper.getDefaultChannelName(6) : controllerParamsDataZip.get(-7);
		String channel7Name = (controllerParamsDataZip.get(-8)==null) ? Thermo8Helper.getDefaultChannelName(7) : controllerParamsDataZip.get(-8);



		Channel testchannel0 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 0 );
		if(testchannel0!=null)
			testchannel0.setName(channel0Name);

		Channel testchannel1 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 1 );
		if(testchannel1!=null)
			testchannel1.setName(channel1Name);

		Channel testchannel2 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 2 );
		if(testchannel2!=null)
			testchannel2.setName(channel2Name);

		Channel testchannel3 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 3 );
		if(testchannel3!=null)
			testchannel3.setName(channel3Name);

		Channel testchannel4 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
		if(testchannel4!=null)
			testchannel4.setName(channel4Name);

		Channel testchannel5 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
		if(testchannel5!=null)
			testchannel5.setName(channel5Name);

		Channel testchannel6 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 6 );
		if(testchannel6!=null)
			testchannel6.setName(channel6Name);

		Channel testchannel7 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 7 );
		if(testchannel7!=null)
			testchannel7.setName(channel7Name);



		Map<Integer,String> newChannelsNamesByNumbers = new HashMap<Integer, String>();
		newChannelsNamesByNumbers.put(0,channel0Name);
		newChannelsNamesByNumbers.put(1,channel1Name);
		newChannelsNamesByNumbers.put(2,channel2Name);
		newChannelsNamesByNumbers.put(3,channel3Name);
		newChannelsNamesByNumbers.put(4,channel4Name);
		newChannelsNamesByNumbers.put(5,channel5Name);
		newChannelsNamesByNumbers.put(6,channel6Name);
		newChannelsNamesByNumbers.put(7,channel7Name);


		MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams","setUiParametersThermo8() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers  );

		addNewVoiceTagsForChannels(controller.getIdentifier(),newChannelsNamesByNumbers);

		setSpeechParamsThermo8(controller,controllerParamsDataZip);


	}

	/**
	 * Same rules as the Thermo6 speech settings, but only eight per-channel titles are read, keys
	 * -101 to -108. Keys -109 and -110 are ignored here.
	 */
	private static void setSpeechParamsThermo8(Controller controller,Map<Integer,String> controllerParamsDataZip){
		ControllersParameter testspeech_enable = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
		if(testspeech_enable!=null){
			String value = controllerParamsDataZip.get(-100);
			testspeech_enable.setValue((value!=null && value.equals("speech_enable"))?1:0);
		}

		ControllersParameter testspeech_word = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
		if(testspeech_word!=null){
			String value = controllerParamsDataZip.get(-99);
			if(value!=null)
				testspeech_word.setTitle(value);
		}

		ControllersParameter testspeech_say = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
		if(testspeech_say!=null){
			String value = controllerParamsDataZip.get(-98);
			if(value!=null)
				testspeech_say.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch1 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
		if(testspeech_chan_name_ch1!=null){
			String value = controllerParamsDataZip.get(-101);
			if(value!=null)
				testspeech_chan_name_ch1.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch2 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		if(testspeech_chan_name_ch2!=null) {
			String value = controllerParamsDataZip.get(-102);
			if (value != null)
				testspeech_chan_name_ch2.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch3 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		if(testspeech_chan_name_ch3!=null) {
			String value = controllerParamsDataZip.get(-103);
			if (value != null)
				testspeech_chan_name_ch3.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch4 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
		if(testspeech_chan_name_ch4!=null) {
			String value = controllerParamsDataZip.get(-104);
			if (value != null)
				testspeech_chan_name_ch4.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch5 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if(testspeech_chan_name_ch5!=null) {
			String value = controllerParamsDataZip.get(-105);
			if (value != null)
				testspeech_chan_name_ch5.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch6 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if(testspeech_chan_name_ch6!=null) {
			String value = controllerParamsDataZip.get(-106);
			if (value != null)
				testspeech_chan_name_ch6.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch7 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if(testspeech_chan_name_ch7!=null) {
			String value = controllerParamsDataZip.get(-107);
			if (value != null)
				testspeech_chan_name_ch7.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch8 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if(testspeech_chan_name_ch8!=null) {
			String value = controllerParamsDataZip.get(-108);
			if (value != null)
				testspeech_chan_name_ch8.setTitle(value);
		}


	}


}
