/*
 * Maps a partner id to a PartnerContacts that holds that partner's web string from app resources.
 * It has one private builder per known id and a default builder for everything else. Partner's
 * constructor calls it for each enum constant.
 */
package com.mivolin.imcontrollers.model.partners;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

class PartnerContactsFactory {

    /**
     * Compares against each PartnerIdUtils constant in turn, and the first match picks its
     * builder. Ids with no match, such as the -1 default used by Partner.Undefined, fall through
     * to createContacts_default.
     */
    static PartnerContacts createContacts(long id) {
        if (id == PartnerIdUtils.ID_1M) {
            return createContacts_1M();
        }
        if (id == PartnerIdUtils.ID_1M_SONOFF) {
            return createContacts_1M_Sonoff();
        }
        else if (id == PartnerIdUtils.ID_ALUROL) {
            return createContacts_Alurol();
        }
        else if (id == PartnerIdUtils.ID_AISS) {
            return createContacts_Aiss();
        }
        else if (id == PartnerIdUtils.ID_NEWELT) {
            return createContacts_Newelt();
        }
        else if (id == PartnerIdUtils.ID_DEACIS) {
            return createContacts_Deacis();
        }
        else if (id == PartnerIdUtils.ID_VASHI) {
            return createContacts_Vashi();
        }

        return createContacts_default();
    }

    /**
     * Fallback used for Undefined and any unrecognized id.
     */
    private static PartnerContacts createContacts_default() {
        String web = App.getContext().getString(R.string.partner_default_web);

        return new PartnerContacts(web);
    }

    /**
     * Each builder reads its string from App's context at call time and wraps it in a new
     * PartnerContacts.
     */
    private static PartnerContacts createContacts_1M() {
        String web = App.getContext().getString(R.string.partner_1m_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_1M_Sonoff() {
        String web = App.getContext().getString(R.string.partner_1m_sonoff_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Alurol() {
        String web = App.getContext().getString(R.string.partner_alurol_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Aiss() {
        String web = App.getContext().getString(R.string.partner_aiss_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Newelt() {
        String web = App.getContext().getString(R.string.partner_newelt_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Deacis() {
        String web = App.getContext().getString(R.string.partner_descis_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Vashi() {
        String web = App.getContext().getString(R.string.partner_vashi_web);

        return new PartnerContacts(web);
    }
}
