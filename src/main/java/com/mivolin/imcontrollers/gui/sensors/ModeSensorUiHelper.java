/*
 * Builds spinner adapters listing sensor titles for a given visual mode, using the titles
 * ModeSensorHelper derives from the sensor map. When no title comes back, the adapter instead
 * holds the single entry SENSOR_ABSENT_TITLE, so the spinner is never empty.
 */
package com.mivolin.imcontrollers.gui.sensors;

import android.widget.ArrayAdapter;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class ModeSensorUiHelper {

  //========================================================================================
  // создать адаптер для списка Сенсоров
  //========================================================================================
  public static ArrayAdapter<String> getAdapterForSensorTypeByVisualMode(int visualMode,
                                                                         LinkedHashMap<String, Byte> sensors,
                                                                         boolean addAll) {
    // 1
    ArrayList<String> types = ModeSensorHelper.getTitlesOfSensorsByVisualMode(visualMode, sensors, addAll);
    // 2
    ArrayAdapter<String> adapter = getAdapter(types);
    // 3
    if (adapter.getCount() <= 0) {
      // An empty result is replaced by a one-row adapter, so the spinner always has exactly one
      // selectable item in that case.
      adapter = getAdapter_SensorAbsent();
    }

    return adapter;

  }

  private static ArrayAdapter<String> getAdapter_SensorAbsent() {
    // 1
    return getAdapter(new ArrayList<String>(Collections.singletonList(ModeSensorHelper.SENSOR_ABSENT_TITLE)));
  }

  private static ArrayAdapter<String> getAdapter(ArrayList<String> types) {
    // 1
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, types);
    // One layout for the closed spinner row and another for drop-down rows; the adapter is built
    // on the application context, not an activity.
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    return adapter;
  }

}
