/*
 * Fixed set of partner brands, each pairing a numeric id from PartnerIdUtils with a localized
 * title, a logo drawable and contacts built by PartnerContactsFactory from the same id. All four
 * values are resolved once, when the enum class is first loaded, so App.getContext() must already
 * return a usable context at that point.
 */
package com.mivolin.imcontrollers.model.partners;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;

public enum Partner implements Serializable {
    Undefined(PartnerIdUtils.createDefault(), R.string.partner_default_title, R.drawable.logo_1m_bg_white),
    Native_1M(PartnerIdUtils.ID_1M, R.string.partner_1m_title, R.drawable.logo_1m_bg_white),
    Sonoff_1M(PartnerIdUtils.ID_1M_SONOFF, R.string.partner_1m_sonoff_title, R.drawable.logo_1m_bg_white),
    Alurol(PartnerIdUtils.ID_ALUROL, R.string.partner_alurol_title, R.drawable.sunny),
    Aiss(PartnerIdUtils.ID_AISS, R.string.partner_aiss_title, R.drawable.aiss),
    Newelt(PartnerIdUtils.ID_NEWELT, R.string.partner_newelt_title, R.drawable.newelt),
    Deacis(PartnerIdUtils.ID_DEACIS, R.string.partner_deacis_title, R.drawable.deacis),
    Vashi(PartnerIdUtils.ID_VASHI, R.string.partner_vashi_title, R.drawable.vashi);

    private long id;
    private String title;
    private Drawable logo;
    private PartnerContacts contacts;

    /**
     * Resolves the resource ids once; title stores the string text, not the resource id.
     */
    Partner(long id, int title, int logo) {
        this.id = id;
        this.title = App.getContext().getResources().getString(title);
        this.logo = ResourcesCompat.getDrawable(App.getContext().getResources(), logo, null);
        this.contacts = PartnerContactsFactory.createContacts(id);
    }

    /**
     * Scans constants in declaration order, and an id matching none of them yields Undefined, so
     * callers never receive null.
     */
    public final static Partner getPartnerById(long id) {
        for (Partner p : values()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return Undefined;
    }

    public String getTitle() {
        return this.title;
    }

    public Drawable getLogo() {
        return this.logo;
    }

    public long getId() {
        return this.id;
    }

    public PartnerContacts getContacts() {
        return this.contacts;
    }
}
