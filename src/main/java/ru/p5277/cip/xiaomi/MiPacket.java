package ru.p5277.cip.xiaomi;

import c5277_interfaces.Packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A received miIO packet. Its 32-byte header, big-endian: magic (2), length (2), unknown (4),
 * device id (4), stamp (4) and checksum (16), which in a hello reply holds the device's token.
 * The token would decrypt a payload; a hello has none.
 */
public class MiPacket {

    private long deviceId;
    private byte[] crc;

    public MiPacket(byte[] _token, Packet _packet) {
        byte[] data = _packet.getData();
        // Masked into a long, so an id with the top bit set stays positive: 0xF0000001 gives
        // 4026531841.
        deviceId = ByteBuffer.wrap(data, 8, 4).getInt() & 0xFFFFFFFFL;
        crc = Arrays.copyOfRange(data, 16, 32);
    }

    public long getDeviceId() {
        return deviceId;
    }

    public byte[] getCRC() {
        return crc;
    }

}
