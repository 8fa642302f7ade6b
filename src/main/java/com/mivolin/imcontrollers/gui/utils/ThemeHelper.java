package com.mivolin.imcontrollers.gui.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MessageActivity;
import com.mivolin.imcontrollers.gui.activities.VoiceActivity;

/**
 * Resolves themes, styles and colors from the dark-theme preference in PreferencesHelper. Each
 * method reads the preference on every call, so results follow the current setting. Colors are
 * resolved against the AppCore context.
 */
public class ThemeHelper
{

    public static boolean isDarkTheme()
    {
        return PreferencesHelper.isDarkTheme();
    }

    /**
     * Must run before the activity inflates its views, because setTheme only affects views created
     * afterwards. VoiceActivity and MessageActivity get the dialog-style variants.
     */
    public static void onActivityCreateSetTheme(Activity activity) {

        if (isDialogThemeActivity(activity)) {
            activity.setTheme(PreferencesHelper.isDarkTheme() ? R.style.AppThemeDarkDialog : R.style.AppThemeLightDialog);
        } else {
            activity.setTheme(PreferencesHelper.isDarkTheme() ? R.style.AppThemeDark : R.style.AppThemeLight);
        }

    }

    private static boolean isDialogThemeActivity(Activity activity) {
        return activity instanceof VoiceActivity || activity instanceof MessageActivity;
    }

    public static int getActivityBgColor()
    {

        return PreferencesHelper.isDarkTheme() ?  ContextCompat.getColor(AppCore.getContext(), R.color.colorBackgroundActivityDark)  :
                                                  ContextCompat.getColor(AppCore.getContext(), R.color.colorBackgroundActivityLight);
    }

    public static int getMainTextColor()
    {
        // The pairing is crossed: dark theme returns text_main_light and light theme returns
        // text_main_dark.
        return PreferencesHelper.isDarkTheme()  ?  ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light)  :
                                                   ContextCompat.getColor(AppCore.getContext(), R.color.text_main_dark);

    }

    public static int getAdditionalTextColor()
    {
        return PreferencesHelper.isDarkTheme()  ?  ContextCompat.getColor(AppCore.getContext(), R.color.text_additional)  :
                                                   ContextCompat.getColor(AppCore.getContext(), R.color.text_additional_dark);
    }

    /**
     * Returns a style resource id for building alert dialogs, not a color.
     */
    public static int getIdInResourceAlertDialogTheme()
    {
        return PreferencesHelper.isDarkTheme()  ?  R.style.AlertDialogDark  :  R.style.AlertDialogLight;
    }

}
