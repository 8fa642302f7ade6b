/*
 * Numeric command codes that are cast to single bytes when activation data is built. The SunnyNew
 * and SunnyBesta codes repeat one hex digit in both nibbles: 8 + 8 * 16 = 136 (0x88), which a byte
 * cast stores as -120 with the same bits.
 */
package com.mivolin.imcontrollers.model.channels.channels_group;

class ChannelsGroupsCommandCodes {

    static final int COMMAND_CODE_SUNNY_T25D_UP = 1;
    static final int COMMAND_CODE_SUNNY_T25D_STOP = 2;
    static final int COMMAND_CODE_SUNNY_T25D_DOWN = 3;

    static final int COMMAND_CODE_SUNNY_NEW_UP = 8 + 8 * 16;
    static final int COMMAND_CODE_SUNNY_NEW_STOP = 10 + 10 * 16;
    static final int COMMAND_CODE_SUNNY_NEW_DOWN = 12 + 12 * 16;
    static final int COMMAND_CODE_SUNNY_NEW_P2 = 3 + 3 * 16;

    /**
     * SunnyBesta reuses exactly the SunnyNew values: 136, 170, 204 and 51.
     */
    static final int COMMAND_CODE_SUNNY_BESTA_UP = 8 + 8 * 16;
    static final int COMMAND_CODE_SUNNY_BESTA_STOP = 10 + 10 * 16;
    static final int COMMAND_CODE_SUNNY_BESTA_DOWN = 12 + 12 * 16;
    static final int COMMAND_CODE_SUNNY_BESTA_P2 = 3 + 3 * 16;
}
