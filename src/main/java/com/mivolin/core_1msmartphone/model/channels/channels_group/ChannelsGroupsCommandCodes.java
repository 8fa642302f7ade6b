/*
 * Command byte values per group type. T25D uses 1, 2 and 3 for up, stop and down, while New and
 * Besta share P2 0x33 and up, stop and down 0x88, 0xaa and 0xcc.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

 class ChannelsGroupsCommandCodes {
    static final int COMMAND_CODE_SUNNY_T25D_UP = 0x01;
    static final int COMMAND_CODE_SUNNY_T25D_STOP = 0x02;
    static final int COMMAND_CODE_SUNNY_T25D_DOWN = 0x03;

    static final int COMMAND_CODE_SUNNY_NEW_P2 = 0x33;
    static final int COMMAND_CODE_SUNNY_NEW_UP = 0x88;
    static final int COMMAND_CODE_SUNNY_NEW_STOP = 0xaa;
    static final int COMMAND_CODE_SUNNY_NEW_DOWN = 0xcc;

    static final int COMMAND_CODE_SUNNY_BESTA_P2 = 0x33;
    static final int COMMAND_CODE_SUNNY_BESTA_UP = 0x88;
    static final int COMMAND_CODE_SUNNY_BESTA_STOP = 0xaa;
    static final int COMMAND_CODE_SUNNY_BESTA_DOWN = 0xcc;
}
