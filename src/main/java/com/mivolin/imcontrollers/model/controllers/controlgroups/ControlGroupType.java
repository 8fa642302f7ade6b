/*
 * Enumerates the kinds of control group; each carries a localized title and a drawable, both
 * resolved once from App's context when the enum is first loaded. The titles serve both for
 * listing all types and for mapping a chosen title back to its type.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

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
     * Resources are read in the constructor, so App.getContext() must return a usable context
     * before any constant is first touched.
     */
    ControlGroupType(int titleId, int imageId) {
        this.title = App.getContext().getResources().getString(titleId);
        this.image = ResourcesCompat.getDrawable(App.getContext().getResources(), imageId, null);
    }

    /**
     * Titles come in declaration order, with Undefined first.
     */
    public static ArrayList<String> getAllTypesTitles() {
        ArrayList<String> res = new ArrayList<>();

        for (ControlGroupType type : ControlGroupType.values()) {
            res.add(type.getTitle());
        }

        return res;
    }

    /**
     * Compares against the titles resolved at load time; any title that matches none, including
     * null, gives Undefined.
     */
    public static ControlGroupType getTypeByTitle(String title) {
        for (ControlGroupType type : ControlGroupType.values()) {
            if (type.getTitle().equals(title)) {
                return type;
            }
        }

        return ControlGroupType.Undefined;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getImage() {
        return image;
    }

}
