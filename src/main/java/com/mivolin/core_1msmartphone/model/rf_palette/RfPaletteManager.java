/*
 * Keeps one lazily created, process-wide set of device group types for the RF palette and hands
 * out copies or filtered copies of it. The set is filled once in the constructor in the order
 * SunnyT25D, SunnyNew, SunnyBesta, and no method changes it afterwards, so callers always receive
 * new sets.
 */
package com.mivolin.core_1msmartphone.model.rf_palette;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.partners.PartnerFeaturesUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class RfPaletteManager {

    private static RfPaletteManager mInstance;

    private final LinkedHashSet<ChannelsGroupType> PALETTE;

    public static synchronized RfPaletteManager getInstance() {
        if (mInstance == null) {
            mInstance = new RfPaletteManager();
        }
        return mInstance;
    }

    private RfPaletteManager(){
        PALETTE = new LinkedHashSet<>(Arrays.asList(new ChannelsGroupType[]{
                ChannelsGroupType.SunnyT25D,
                ChannelsGroupType.SunnyNew,
                ChannelsGroupType.SunnyBesta
        }));
    }

    /**
     * Returns a copy, so callers can edit the result without touching the shared palette.
     */
    public LinkedHashSet<ChannelsGroupType> getPalette() {
        return new LinkedHashSet<>(PALETTE);
    }

    /*maxCountOfChannels - максимальное количество каналов, любой вид устройства
     * лепается к палитре из любого количества, но только тот, у которого количество
     * каналов <= maxCountOfChannels*/
    public LinkedHashSet<ChannelsGroupType> getPaletteItemsByMaxCountOfChannelsAndPartnerId(int maxCountOfChannels, long partnerId){
        // Palette order is kept, and an item needs both the partner permission and a channel count
        // not above the limit, so a type with exactly maxCountOfChannels channels is included.
        LinkedHashSet<ChannelsGroupType> resPaletteItems = new LinkedHashSet<>();
        for(ChannelsGroupType paletteItem : PALETTE) {
            if (PartnerFeaturesUtils.canUseRfPallet(partnerId, paletteItem)) {
                if (paletteItem.getChannelsCount() <= maxCountOfChannels) {
                    resPaletteItems.add(paletteItem);
                }
            }
        }
        return resPaletteItems;
    }
}
