/*
 * Decides whether a partner may use an RF group type. Three group types are limited to four
 * partner constants, and every other type is allowed for everyone. The public overloads turn a
 * partner id into a Partner first.
 */
package com.mivolin.core_1msmartphone.model.partners;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;

import java.util.Collection;

public class PartnerFeaturesUtils {

    public static boolean canUseRfPallet(long partnerId, ChannelsGroupType rfGroupType){

        Partner partner = Partner.getPartnerById(partnerId);

        return canUseRfPallet(partner, rfGroupType);
    }

    /**
     * Returns true at the first allowed type; an empty collection gives false.
     */
    public static boolean canUseAnyRfPallet(long partnerId, Collection<ChannelsGroupType> rfGroupsTypes){

        Partner partner = Partner.getPartnerById(partnerId);

        for (ChannelsGroupType rgt :rfGroupsTypes) {

            if (canUseRfPallet(partner, rgt)) return true;
        }

        return false;
    }

    private static boolean canUseRfPallet(Partner partner, ChannelsGroupType rfGroupType){

        // Starts true, so any group type without a case is allowed.
        boolean can = true;

        // A null rfGroupType throws NullPointerException at this switch.
        switch(rfGroupType){

            case SunnyT25D:
            case SunnyNew:
            case SunnyBesta: {

                // Undefined is included, so an unrecognised partner id, which resolves to
                // Undefined, still passes.
                can = (
                        partner == Partner.Alurol ||
                        partner == Partner.Native_1M ||
                        partner == Partner.BogdanMinev ||
                        partner == Partner.Undefined
                );

                break;
            }
        }

        return can;
    }


}
