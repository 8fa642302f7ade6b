/*
 * Enumerates partner brands, each binding a long id to a localized title, a logo drawable and web
 * contacts. All three values are resolved once, in the constructor, when the enum class is first
 * initialised, so AppCore.getContext() must already return a usable context by then.
 * getPartnerById maps a stored id back to a constant, and PartnerFeaturesUtils and callers use the
 * result to pick branding and allowed features.
 */
package com.mivolin.core_1msmartphone.model.partners;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

public enum Partner implements Serializable {

    /**
     * Uses the -1 fallback id, so both an id of -1 and any unmatched id resolve to this constant.
     */
    Undefined(
            PartnerIdUtils.createDefault(),
            R.string.partner_default_title,
            R.drawable.logo_1m_bg_white),

    Native_1M(
            PartnerIdUtils.ID_1M,
            R.string.partner_1m_title,
            R.drawable.logo_1m_bg_white),

    Sonoff_1M(
            PartnerIdUtils.ID_1M_SONOFF,
            R.string.partner_1m_sonoff_title,
            R.drawable.logo_1m_bg_white),

    Alurol(
            PartnerIdUtils.ID_ALUROL,
            R.string.partner_alurol_title,
            R.drawable.sunny),

    Aiss(
            PartnerIdUtils.ID_AISS,
            R.string.partner_aiss_title,
            R.drawable.aiss),

    Newelt(
            PartnerIdUtils.ID_NEWELT,
            R.string.partner_newelt_title,
            R.drawable.newelt),

    Deacis(
            PartnerIdUtils.ID_DEACIS,
            R.string.partner_deacis_title,
            R.drawable.deacis),

    Vashi(
            PartnerIdUtils.ID_VASHI,
            R.string.partner_vashi_title,
            R.drawable.vashi),

    BogdanMinev(
            PartnerIdUtils.ID_BOGDANMINEV,
            R.string.partner_mibogdan_title,
            R.drawable.logo_1m_bg_white);


    /**
     * Title and logo hold resolved values, not resource ids, so they keep the locale and resources
     * in effect at class initialisation.
     */
    private String title;
    private Drawable logo;
    private long id;
    private PartnerContacts contacts;


    /// CONSTRUCTORS
    private Partner(long id, int titleResId, int logoResId){

        this.id = id;
        this.title = AppCore.getContext().getResources().getString(titleResId);
        this.logo = ResourcesCompat.getDrawable(AppCore.getContext().getResources(), logoResId, null);

        // Contacts are chosen by id, so a partner id that has no branch in the factory gets the
        // default web contacts.
        contacts = PartnerContactsFactory.createContacts(id);
    }

    /// STATIC methods
    public static Partner getPartnerById(long id){

        // Scans values() in declaration order and the first match wins, so a duplicated id would
        // resolve to the earlier constant.
        for (Partner p : values()){
            if (p.getId() == id) return p;
        }

        // Unknown ids never return null; for example, getPartnerById(42) falls through to
        // Undefined.
        return Undefined;

    };

    /// PUBLIC methods
    public String getTitle(){

        return this.title;
    }

    public Drawable getLogo(){

        return this.logo;
    }

    public long getId(){

        return this.id;
    }

    public PartnerContacts getContacts(){
        return contacts;
    }



}
