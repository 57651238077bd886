package ru.p5277.cip.xiaomi;

import c5277_interfaces.Packet;

import java.util.Arrays;

/**
 * The miIO hello request: magic 0x2131, length 0x0020 and 28 bytes of 0xFF.
 */
public class MiHelloPacket extends Packet {

    public MiHelloPacket() {
        super(new byte[32], null, null);
        // Filled first, so that bytes 4 to 31 stay 0xFF once the four header bytes are written.
        Arrays.fill(data, (byte) 0xFF);
        data[0] = 0x21;
        data[1] = 0x31;
        data[2] = 0x00;
        data[3] = 0x20;
    }

}
