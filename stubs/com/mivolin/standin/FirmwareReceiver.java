package com.mivolin.standin;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in, written for this project, for a controller's firmware loader: takes the 0xE9 blocks the
 * app's FirmwareUpdater sends (packet number and count in the header, one block as command data),
 * checks that each is whole and comes in order, and after the last one reboots into the image: the
 * firmware it then reports (0xE0, 0xE2) is the version the app's own table gives that image for the
 * controller's hardware. Answers: 0xFF block taken, 0x04 block not whole or out of order, 0x02 an
 * image that is not one of this hardware's.
 */
class FirmwareReceiver implements StandInController.CommandHandler {

    /** The block size the app cuts images into and sends (FirmwareFactory). */
    static final int BLOCK_SIZE = 1024;
    private static final byte ANSWER_OK = (byte) 0xFF;
    private static final byte ANSWER_ERROR_WRITE = 0x02;
    private static final byte ANSWER_ERROR_PACKET = 0x04;

    private final List<byte[]> blocks = new ArrayList<>();
    private int count;

    @Override
    public synchronized byte[] handle(StandInController controller, StandInController.Request request) {
        int number = request.packetNumber;
        if (number < blocks.size() && Arrays.equals(blocks.get(number), request.data)) {
            return new byte[]{ANSWER_OK}; // a block taken already, sent again
        }
        if (number == 0) { // an image starts
            blocks.clear();
            count = request.packetsCount;
        }
        if (request.data.length != BLOCK_SIZE || number != blocks.size() || request.packetsCount != count || number >= count) {
            return new byte[]{ANSWER_ERROR_PACKET};
        }
        blocks.add(request.data.clone());
        if (blocks.size() < count) {
            return new byte[]{ANSWER_OK};
        }
        String version = versionOf(controller.getType());
        blocks.clear();
        if (version == null) {
            return new byte[]{ANSWER_ERROR_WRITE};
        }
        controller.setFirmware(version); // reboots with the new image
        return new byte[]{ANSWER_OK};
    }

    /** The version the app's table gives the image taken: the available or the reserve one of this hardware. */
    private String versionOf(ControllerType type) {
        if (isImage(FirmwareHelper.getAvailableFirmware(type))) {
            return FirmwareHelper.getAvailableFirmwareVersion(type);
        }
        if (isImage(FirmwareHelper.getReserveFirmware(type))) {
            return FirmwareHelper.getReserveFirmwareVersion(type);
        }
        return null;
    }

    private boolean isImage(List<byte[]> image) {
        if (image.size() != blocks.size()) {
            return false;
        }
        for (int i = 0; i < image.size(); i++) {
            if (!Arrays.equals(image.get(i), blocks.get(i))) {
                return false;
            }
        }
        return true;
    }
}
