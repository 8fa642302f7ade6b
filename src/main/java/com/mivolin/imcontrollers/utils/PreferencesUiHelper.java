/*
 * Remembers the controllers list's vertical scroll position in private shared preferences, keeping
 * one int per client suffix appended to a fixed key.
 */
package com.mivolin.imcontrollers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivolin.core_1msmartphone.AppCore;

public class PreferencesUiHelper {

  private  static final String PREFERENCES_APP = "pref_ui";
  private static final String CONTROLLERS_LIST_SCROLL_Y = "controllers_list_scroll_y";

  /**
   * Read once when the class loads, so AppCore's context must already exist at first use.
   */
  private static SharedPreferences prefs = AppCore.getContext().getSharedPreferences(PREFERENCES_APP, Context.MODE_PRIVATE);

    public static int getControllersListScrollY(String clientsSuffix, int defaultValue){
      return prefs.getInt(CONTROLLERS_LIST_SCROLL_Y+clientsSuffix, defaultValue);
    }
    public static void setControllersListScrollY(String clientsSuffix, int newValue){
      // apply commits in memory at once and writes to disk asynchronously.
      prefs
          .edit()
          .putInt(CONTROLLERS_LIST_SCROLL_Y + clientsSuffix, newValue)
          .apply();
	}

}
