/*
 * Enumerates control group types, each with a localized title and a drawable that are loaded from
 * app resources when the enum is first initialized. Titles can be listed for display and mapped
 * back to a type.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ControlGroupType implements Serializable {

    Undefined(R.string.undefined, R.drawable.logo_1m_bg_white),
    RelayTrigger(R.string.control_group_trigger, R.drawable.logo_1m_bg_white),
    RelayImpulse(R.string.control_group_impulse, R.drawable.logo_1m_bg_white),
    RelayRollet(R.string.control_group_rollet, R.drawable.logo_1m_bg_white),
    RelayJalousie(R.string.control_group_jalousie, R.drawable.logo_1m_bg_white),
    RfSunny(R.string.channels_group_type_sunny_t25d, R.drawable.sunny);

    private String title;
    private Drawable image;

    /**
     * Both resources are resolved once, while the enum class initializes, so AppCore's context
     * must be available before the type is first used. The titles keep the locale in effect at
     * that moment.
     */
    ControlGroupType(int titleId, int imageId) {
        this.title = AppCore.getContext().getResources().getString(titleId);
        this.image = ResourcesCompat.getDrawable(AppCore.getContext().getResources(), imageId, null);
    }

    public String getTitle()
    {
        return title;
    }

    public Drawable getImage() {
        return image;
    }

    /**
     * Titles come out in declaration order, matching the order of values().
     */
    public static ArrayList<String> getAllTypesTitles(){

        ArrayList<String> titles = new ArrayList<>();

        for (ControlGroupType type : ControlGroupType.values()) {

            titles.add(type.getTitle());
        }

        return titles;
    }

    /**
     * Matches titles exactly; an unmatched title gives Undefined. If two types ever share a title,
     * the one declared first wins.
     */
    public static ControlGroupType getTypeByTitle(String title)
    {
        for (ControlGroupType controlGroupType : ControlGroupType.values()){

            if (controlGroupType.getTitle().equals(title)){

                return controlGroupType;
            }
        }

        return Undefined;
    }
}
