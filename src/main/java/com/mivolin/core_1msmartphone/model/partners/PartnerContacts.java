/*
 * Serializable holder of one mutable web string, built only within this package.
 */
package com.mivolin.core_1msmartphone.model.partners;

import java.io.Serializable;

public class PartnerContacts implements Serializable {

    public String web;

    /// CONSTRUCTORS
    PartnerContacts(String web){
        this.web = web;
    }

}
