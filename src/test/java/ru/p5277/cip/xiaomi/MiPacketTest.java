/*
 * Builds a hello reply by hand and checks that MiPacket reads the device id at bytes 8 to 11 as
 * unsigned and takes bytes 16 to 31 as the token.
 */
package ru.p5277.cip.xiaomi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EProcResult;

import java.nio.ByteBuffer;

import org.junit.Test;

public class MiPacketTest {

    @Test
    public void helloReplyGivesUnsignedDeviceIdAndToken() {
        byte[] token = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        ByteBuffer reply = ByteBuffer.allocate(32).putShort((short) 0x2131).putShort((short) 32).putInt(0)
                .putInt(0xF0000001).putInt(7).put(token);
        MiPacket packet = new MiPacket(null, new Packet(reply.array(), "127.0.0.1", EProcResult.OK));
        // 0xF0000001 has its top bit set, so a signed read would be negative; 4026531841 is its
        // unsigned value.
        assertEquals(4026531841L, packet.getDeviceId());
        assertArrayEquals(token, packet.getCRC());
    }

}
