package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The lock protocol's frames: what LockBleClient writes must come back through PacketFactory.parseFrame. */
public class PacketFactoryTest {

    private static final byte[] SECRET = {0x11, 0x7E, 0x7D, 0x42};

    @Test
    public void aFrameWithMarkerBytesSurvivesEscapingEncryptionAndParsing() {
        byte[] payload = {0x7E, 0x7D, 0x01, 0x7E, 0x00, 0x7D, 0x5E};
        byte[] wire = new BlePacket(PacketFactory.CMD_LOCK_ACTION, payload).encode(SECRET);

        assertEquals(0x7E, wire[0]);
        for (int i = 1; i < wire.length - 2; i++) {
            assertEquals("unescaped 7E inside the frame at " + i, false, wire[i] == 0x7E);
        }
        BlePacket back = PacketFactory.parseFrame(wire, SECRET);
        assertEquals(0x93, back.getCommand());
        assertArrayEquals(payload, back.getPayload());
    }

    @Test
    public void damagedShortOrForeignFramesAreRefused() {
        byte[] wire = PacketFactory.buildQueryCount(SECRET, new byte[]{0, 0, 0, 1}).encode(SECRET);
        byte[] damaged = wire.clone();
        damaged[5] ^= 0x01;
        assertNull(PacketFactory.parseFrame(damaged, SECRET));
        assertNull(PacketFactory.parseFrame(new byte[]{0x7E, 0x00, 0x10, 0x7E, 0x7E}, SECRET));
        byte[] noStart = wire.clone();
        noStart[0] = 0x00;
        assertNull(PacketFactory.parseFrame(noStart, SECRET));
    }
}
