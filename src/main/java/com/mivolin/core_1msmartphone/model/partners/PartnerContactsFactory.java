/*
 * Chooses PartnerContacts for a partner id by comparing it with each known id in turn, with exact
 * long equality. Any id without a branch falls through to default contacts, including the -1
 * fallback id. Each builder reads one web string resource through AppCore's context and wraps it
 * in a new PartnerContacts, so every call returns a fresh object. Partner's constructor calls
 * createContacts, so this runs during Partner's class initialisation.
 */
package com.mivolin.core_1msmartphone.model.partners;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

class PartnerContactsFactory {

    /**
     * The order of the checks does not matter while the ids stay distinct, since each branch
     * returns at once.
     */
    static PartnerContacts createContacts(long partnerId){

        if (partnerId == PartnerIdUtils.ID_1M){

            return createContacts_1M();
        }

        if (partnerId == PartnerIdUtils.ID_1M_SONOFF){

            return createContacts_1M_Sonoff();
        }


        if (partnerId == PartnerIdUtils.ID_ALUROL){

            return createContacts_Alurol();
        }

        if (partnerId == PartnerIdUtils.ID_AISS){

            return createContacts_Aiss();
        }

        if (partnerId == PartnerIdUtils.ID_NEWELT){

            return createContacts_Newelt();
        }

        if (partnerId == PartnerIdUtils.ID_DEACIS){

            return createContacts_Deacis();
        }

        if (partnerId == PartnerIdUtils.ID_VASHI){

            return createContacts_Vashi();
        }

        if (partnerId == PartnerIdUtils.ID_BOGDANMINEV){

            return createContacts_BogdanMinev();
        }

        // Example: createContacts(-1) matches none of the eight checks above and returns contacts
        // built from partner_default_web.
        return createContacts_default();
    }


    /**
     * Fallback builder, reached for Undefined and for any id not listed above.
     */
    private static PartnerContacts createContacts_default(){

        // Needs a usable AppCore context, as does each builder below.
        String web = AppCore.getContext().getString(R.string.partner_default_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_1M(){

        String web = AppCore.getContext().getString(R.string.partner_1m_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_1M_Sonoff(){

        String web = AppCore.getContext().getString(R.string.partner_1m_sonoff_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Alurol(){

        String web = AppCore.getContext().getString(R.string.partner_alurol_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Aiss(){

        String web = AppCore.getContext().getString(R.string.partner_aiss_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Newelt(){

        String web = AppCore.getContext().getString(R.string.partner_newelt_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Deacis(){

        String web = AppCore.getContext().getString(R.string.partner_descis_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_Vashi(){

        String web = AppCore.getContext().getString(R.string.partner_vashi_web);

        return new PartnerContacts(web);
    }

    private static PartnerContacts createContacts_BogdanMinev(){

        String web = AppCore.getContext().getString(R.string.partner_mibogdan_web);

        return new PartnerContacts(web);
    }

}
