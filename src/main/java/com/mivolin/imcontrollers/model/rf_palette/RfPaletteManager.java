/*
 * Lazily created singleton that holds the ordered set of RF palette group types. It filters that
 * set for a given partner and channel limit, using PartnerFeaturesUtils for the partner rule.
 */
package com.mivolin.imcontrollers.model.rf_palette;

import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.imcontrollers.model.partners.PartnerFeaturesUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class RfPaletteManager {
    private final LinkedHashSet<ChannelsGroupType> PALETTE = new LinkedHashSet<>(Arrays.asList(
            ChannelsGroupType.SunnyT25D,
            ChannelsGroupType.SunnyNew,
            ChannelsGroupType.SunnyBesta));

    private static RfPaletteManager mInstance;

    private RfPaletteManager() {

    }

    public static synchronized RfPaletteManager getInstance() {
        if (mInstance == null) {
            mInstance = new RfPaletteManager();
        }

        return mInstance;
    }

    /**
     * Returns a copy in PALETTE's insertion order, so callers can modify it without touching
     * PALETTE.
     */
    public LinkedHashSet<ChannelsGroupType> getPalette() {
        return new LinkedHashSet<>(this.PALETTE);
    }

    /**
     * Keeps a type only when the partner may use it and its channel count is at most
     * maxChannelsCount, preserving PALETTE order.
     */
    public LinkedHashSet<ChannelsGroupType> getPaletteItemsByMaxCountOfChannelsAndPartnerId(int maxChannelsCount, long partnerId) {
        LinkedHashSet<ChannelsGroupType> res = new LinkedHashSet<>();

        for (ChannelsGroupType type : PALETTE) {
            if (PartnerFeaturesUtils.canUseRfPallet(partnerId, type)) {
                if (type.getChannelsCount() <= maxChannelsCount) {
                    res.add(type);
                }
            }
        }

        return res;
    }
}
