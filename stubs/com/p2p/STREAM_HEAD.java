package com.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the P2P SDK's 24-byte stream header (little endian): codec id (int), parameter and frame
 * type (bytes), 2 reserved, timestamp (int), stream data length (int), 8 reserved. A constant-recording
 * download chunk is a header followed by its payload; there the timestamp field carries the file's total
 * length.
 */
public class STREAM_HEAD {
    public static final int SIZE = 24;

    private final int nCodecId;
    private final int nTimestamp;
    private final int nStreamDataLen;

    public STREAM_HEAD(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, SIZE).order(ByteOrder.LITTLE_ENDIAN);
        nCodecId = buffer.getInt(0);
        nTimestamp = buffer.getInt(8);
        nStreamDataLen = buffer.getInt(12);
    }

    /** A header and payload as the camera sends them. */
    public static byte[] pack(int codecId, int timestamp, byte[] payload, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, codecId).putInt(8, timestamp).putInt(12, length);
        buffer.position(SIZE);
        buffer.put(payload, offset, length);
        return buffer.array();
    }

    public int getCodecId() {
        return nCodecId;
    }

    public int getTimestamp() {
        return nTimestamp;
    }

    public int getStreamDataLen() {
        return nStreamDataLen;
    }
}
