/*
 * Holds the package-visible ids that Partner and PartnerContactsFactory compare against. It also
 * keeps a private fallback id, exposed only through createDefault.
 */
package com.mivolin.core_1msmartphone.model.partners;

public class PartnerIdUtils {

    /// IDs of available Partners enumeration values
    static final long ID_1M = -6792057919173224378L;
    static final long ID_1M_SONOFF = -2671465074217547417L;
    static final long ID_ALUROL = 6563491701718469870L;
    static final long ID_AISS = 6647090739115901498L;
    static final long ID_NEWELT = 6602455665092609077L;
    static final long ID_VASHI = 6659984393292051930L;
    static final long ID_DEACIS = 6563493398570483060L;
    static final long ID_BOGDANMINEV = 6766214132934697530L;

    /**
     * -1 differs from every id listed above, so getPartnerById(-1) returns Undefined.
     */
    private static final long ID_DEFAULT = -1;


    /// PUBLIC static methods

    public static long createDefault(){

        return ID_DEFAULT;

    }

}
