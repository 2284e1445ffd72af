/*
 * Tests the Stdlibc byte-array helpers, which work on an offset and a length instead of C
 * pointers. They cover atoi parsing, memcpy and memset, byte swapping, and little-endian struct
 * writes that return the number of bytes written.
 */
package jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StdlibcTest {

    @Test
    public void atoiReadsSignedDigitsAfterSpacesUpToTheFirstOther() {
        // Leading spaces are skipped, then the sign and digits are read until 'x' stops the parse,
        // giving -42.
        assertEquals(-42, Stdlibc.atoi("  -42x7".getBytes(), 0, 7));
        // Offset 1 and length 3 cover "+12", which gives 12.
        assertEquals(12, Stdlibc.atoi("a+123".getBytes(), 1, 3));
        // a field of spaces only, at the buffer's end, gives 0
        assertEquals(0, Stdlibc.atoi("a   ".getBytes(), 1, 3));
    }

    @Test
    public void memcpyAndMemsetWorkFromTheirOffsets() {
        byte[] dest = new byte[5];
        // Two bytes are copied from source index 1 (8, 7) to destination index 1.
        Stdlibc.memcpy(dest, 1, new byte[]{9, 8, 7, 6}, 1, 2);
        assertArrayEquals(new byte[]{0, 8, 7, 0, 0}, dest);
        // Value 5 is written three times from index 2.
        Stdlibc.memset(dest, 2, 5, 3);
        assertArrayEquals(new byte[]{0, 8, 5, 5, 5}, dest);
    }

    @Test
    public void byteOrderIsReversed() {
        // The bytes are reversed whatever the host's byte order is.
        assertEquals(0x44332211, Stdlibc.htonl(0x11223344));
        assertEquals(0x000000F0, Stdlibc.htonl(0xF0000000));
        assertEquals((short) 0x3412, Stdlibc.htons((short) 0x1234));
    }

    @Test
    public void structWritesLittleEndian() {
        byte[] buffer = new byte[7];
        Stdlibc.Struct struct = new Stdlibc.Struct();
        int at = struct.short2byte(buffer, 0, (short) 0x1234);
        // Each write returns its byte count: 2 + 4 + 1 gives 7. Each value is stored low byte
        // first.
        at += struct.int2byte(buffer, at, 0x01020304);
        at += struct.byte2byte(buffer, at, (byte) 9);
        assertEquals(7, at);
        assertArrayEquals(new byte[]{0x34, 0x12, 4, 3, 2, 1, 9}, buffer);
    }
}
