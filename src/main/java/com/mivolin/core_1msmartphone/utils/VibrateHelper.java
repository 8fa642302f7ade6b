/*
 * Gives a short vibration only when PreferencesHelper.isVibrate() is true, fetching the system
 * Vibrator from AppCore's context and logging instead of throwing on failure. It also reports that
 * preference and hands out copies of a fixed timing pattern for notifications.
 */
package com.mivolin.core_1msmartphone.utils;

import android.content.Context;
import android.os.Vibrator;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;

public class VibrateHelper
{
	private static final String TAG = "1m_cVibrateHelper";
	private static final String TAG_LOG = "cVibrateHelper ";

	/**
	 * Durations in milliseconds, which Vibrator patterns read as alternating off and on spans.
	 */
	private static final long[] NOTIFICATION_PATTERN_STANDARD = new long[] {300, 300, 300, 300};

  public static void vibrateIfNecessary()
  {
	  if (!PreferencesHelper.isVibrate()) return;

	  try
	  {
	    Vibrator v = (Vibrator) AppCore.getContext().getSystemService(Context.VIBRATOR_SERVICE);
  	    if (v!=null)
  	    {
  	    	// A single 100 millisecond pulse.
  	    	v.vibrate(100);
  	    }
	  }
	  catch (Exception e)
	  {
		  MivoLinLogWriter.getInstance().addLog(TAG_LOG + "vibrateIfNecessary() Exception = " + e);
	  }
  }

  public static boolean isVibrateMode()
  {
	  return PreferencesHelper.isVibrate();
  }

  public static long[] getNotificationPatternStandard()
  {
	  // Returns a copy, so callers cannot change the shared pattern.
	  return Arrays.copyOf(NOTIFICATION_PATTERN_STANDARD, NOTIFICATION_PATTERN_STANDARD.length);
  }
}
