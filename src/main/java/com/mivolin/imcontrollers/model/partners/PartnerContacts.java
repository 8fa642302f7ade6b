/*
 * Holds a partner's web contact string; built only within this package.
 */
package com.mivolin.imcontrollers.model.partners;

import java.io.Serializable;

public class PartnerContacts implements Serializable {
    public String web;

    PartnerContacts(String web) {
        this.web = web;
    }
}
