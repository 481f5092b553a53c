package com.galmetia.smartclient.btservice.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The frame checksum every command to and from the scooter carries: minus the sum of the bytes
 * before it, computed while the checksum slot still holds 0.
 */
public class BaseCommandTest {

    private static byte checksumOf(int... frame) {
        byte[] packet = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) packet[i] = (byte) frame[i];
        packet[packet.length - 1] = 0;
        return BaseCommand.computeChecksum(packet, 0, packet.length - 1);
    }

    @Test
    public void checksumOfKnownFrames() {
        assertEquals((byte) 0xB3, checksumOf(0x90, 0xB4, 0x08, 0, 0, 0, 0x01, 0xB3));
        assertEquals((byte) 0xC1, checksumOf(0x90, 0xA2, 0x08, 0, 0, 0, 0x05, 0xC1));
        assertEquals((byte) 0xBC, checksumOf(0x90, 0xA6, 0x09, 0, 0, 0, 0x05, 0x00, 0xBC));
    }
}
