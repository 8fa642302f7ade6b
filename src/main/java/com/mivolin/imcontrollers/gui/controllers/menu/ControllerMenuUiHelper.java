/*
 * Builds the menu items shown for a controller. A static table, filled once when the class loads,
 * maps each action code to a localized title in a fixed order. createItems walks that table, skips
 * hidden codes, attaches an icon from createIcon and marks an item disabled when its code is in
 * the disabled set. Menu order follows the order of the puts in the static block, not the numeric
 * codes. App.getContext() must already return a context when the class first loads, because the
 * titles are resolved at that moment.
 */
package com.mivolin.imcontrollers.gui.controllers.menu;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuHelper;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuItemData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class ControllerMenuUiHelper {

    /**************************************** Private fields ************************************/

    private static final String TAG = "1m_cControllerMenuUIHelper";
    /**
     * Prefix added to messages that createIcon sends to MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cControllerMenuUIHelper ";

    /**
     * LinkedHashMap keeps insertion order, and that order is the menu order; a HashMap would
     * shuffle the items. Titles are resolved once, at class load, and then stay the same.
     */
    private static final LinkedHashMap<Integer, String> ACTION_TITLES_BY_CODES = new LinkedHashMap<>();

    /********************************************************************************************/

    /**************************************** Initialize ****************************************/

    static {
        // If two ACTION_CODE constants shared a value, the later put would replace the title but
        // keep the earlier position, because LinkedHashMap does not reorder existing keys.
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_SETTINGS, App.getContext().getString(R.string.action_settings));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_INFO, App.getContext().getString(R.string.but_info));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_SCENARIOS, App.getContext().getString(R.string.but_scenarios));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_TIMERS, App.getContext().getString(R.string.action_timers));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_STATISTICS, App.getContext().getString(R.string.but_statistics));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_SET_TIME, App.getContext().getString(R.string.but_set_time));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_CONNECT, App.getContext().getString(R.string.but_connect));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_RESET, App.getContext().getString(R.string.controller_reboot_but));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_REACTIVATE, App.getContext().getString(R.string.but_reactivate));
        ACTION_TITLES_BY_CODES.put(ControllerMenuHelper.ACTION_CODE_DELETE, App.getContext().getString(R.string.action_remove));
    }

    /********************************************************************************************/

    /**************************************** Public methods ************************************/

    public static ArrayList<ControllerMenuItemData> createItems(ControllerIdentifier ctrIdent,
                                                                Collection<Integer> hiddenCodes,
                                                                Collection<Integer> disabledCodes){
        // A new list is built on each call, so callers may change it freely. Both code collections
        // must be non-null, since contains is called on them for every action.
        ArrayList<ControllerMenuItemData> out = new ArrayList<>();

        //Перебираем все возможные действия
        for (int actionCode : ACTION_TITLES_BY_CODES.keySet()){
            //Если код необходимо скрыть
            if (hiddenCodes.contains(actionCode)){
                // Hiding wins over disabling: a code found in both collections produces no item at
                // all.
                continue;
            }

            String title = ACTION_TITLES_BY_CODES.get(actionCode);
            Drawable icon = createIcon(actionCode);

            // For example, with hiddenCodes {ACTION_CODE_DELETE} and disabledCodes
            // {ACTION_CODE_RESET}, nine items are returned and only the reboot item is disabled.
            boolean mustBeEnabled = !disabledCodes.contains(actionCode);

            out.add(new ControllerMenuItemData(ctrIdent, actionCode, title, icon, mustBeEnabled));
        }

        return out;
    }

    /********************************************************************************************/

    /**************************************** Private methods ***********************************/

    private static Drawable createIcon(int actionCode){
        // Drawable creation errors are caught, logged and turned into a null icon, so one bad
        // resource cannot break the whole menu.
        try {
            // ACTION_CODE_CONNECT has no case, so its item always gets a null icon through the
            // return after the switch.
            switch (actionCode){
                case ControllerMenuHelper.ACTION_CODE_SETTINGS: //settings
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.settings_outline, null);
                case ControllerMenuHelper.ACTION_CODE_TIMERS: //timers
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.timetable, null);
                case ControllerMenuHelper.ACTION_CODE_SCENARIOS: //scenarios
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.iframe_outline, null);
                case ControllerMenuHelper.ACTION_CODE_DELETE: //remove
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.delete, null);
                case ControllerMenuHelper.ACTION_CODE_INFO: //info
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.information_outline, null);
                case ControllerMenuHelper.ACTION_CODE_REACTIVATE: //reactivate
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.shape_circle_plus, null);
                case ControllerMenuHelper.ACTION_CODE_RESET: //reboot
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.restart, null);
                case ControllerMenuHelper.ACTION_CODE_SET_TIME: //set time
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.clock_check_outline, null);
                case ControllerMenuHelper.ACTION_CODE_STATISTICS: //statistics
                    return VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.clipboard_list_outline, null);
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createIcon() Exception = " + e);
            return null;
        }

        // Reached for any code without a case in the switch, such as ACTION_CODE_CONNECT.
        return null;
    }

    /********************************************************************************************/
}
