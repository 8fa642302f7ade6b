/*
 * Decides which RF palette group types a partner may use, resolving the partner from its id first.
 */
package com.mivolin.imcontrollers.model.partners;

import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroupType;

import java.util.Collection;

public class PartnerFeaturesUtils {
    /**
     * Returns true as soon as one type in checkTypes is allowed; an empty collection gives false.
     */
    public static boolean canUseAnyRfPallet(long partnerId, Collection<ChannelsGroupType> checkTypes) {
        Partner partner = Partner.getPartnerById(partnerId);
        for (ChannelsGroupType checkType : checkTypes) {
            if (canUseRfPallet(partner, checkType)) {
                return true;
            }
        }

        return false;
    }

    public static boolean canUseRfPallet(long partnerId, ChannelsGroupType checkType) {
        return canUseRfPallet(Partner.getPartnerById(partnerId), checkType);
    }

    /**
     * The three Sunny types are limited to Alurol and Undefined, and unknown ids map to Undefined,
     * so they pass too. Every other type is allowed for any partner.
     */
    private static boolean canUseRfPallet(Partner partner, ChannelsGroupType checkType) {
        switch (checkType) {
            case SunnyT25D:
            case SunnyNew:
            case SunnyBesta:
                return partner == Partner.Alurol || partner == Partner.Undefined;
            default:
                return true;
        }
    }
}
