/*
 * Provides C-style helpers for byte arrays and ints. Struct writes values into a caller's buffer,
 * low byte first, and each write returns its byte count so the caller can advance an offset. The
 * static methods parse decimal digits from bytes, copy and fill ranges, swap byte order, and
 * request one runtime permission.
 */
package jni;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class Stdlibc {
    private static final String TAG = "jni.AudioProcess";

    static public class Struct {
        protected int byte2byte(byte[] buffer, int offset, byte value) {
            buffer[offset] = value;
            return 1;
        }

        protected int short2byte(byte[] buffer, int offset, short value) {
            buffer[offset] = (byte) (value & 0xFFFF & 0xFF);
            // For value 0x1234, buffer[offset] gets 0x34 and buffer[offset + 1] gets 0x12.
            buffer[offset + 1] = (byte) ((value & 0xFFFF)>>8 & 0xFF);
            return 2;
        }

        protected int int2byte(byte[] buffer, int offset, int value) {
            // For value 0x11223344, bytes 0x44, 0x33, 0x22 and 0x11 go to offset through offset +
            // 3.
            buffer[offset] = (byte) (value & 0xFFFFFFFFL & 0xFF);
            buffer[offset + 1] = (byte) ((value & 0xFFFFFFFFL)>>8 & 0xFF);
            buffer[offset + 2] = (byte) ((value & 0xFFFFFFFFL)>>16 & 0xFF);
            buffer[offset + 3] = (byte) ((value & 0xFFFFFFFFL)>>24 & 0xFF);
            return 4;
        }

        protected int byte2byte(byte[] buffer, int offset, int len, byte[] value) {
            int limit = offset + len;
            // Copies value[0..len-1] into buffer starting at offset, so value must hold at least
            // len bytes.
            for(int i = 0; offset < limit; offset++, i++) {
                buffer[offset] = value[i];
            }
            return len;
        }
    }


    static public void requestPermissions(Activity activity,String permission) {
        String[] permissions = {permission};
        // The request is made only when the permission is not yet granted, using request code 1.
        if (ActivityCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Scanning stops at the first non-digit inside the range. With " -42x" and length 5 the result
     * is -42, and a zero length gives 0.
     */
    public static int atoi(byte[] src, int index, int length) {
        int result = 0;
        int sign = 1;
        int limit = index + length;

        // Skip leading spaces
        while (index < limit && src[index] == ' ') {
            index++;
        }

        // Handle optional sign
        if (index < limit && src[index] == '-') {
            sign = -1;
            index++;
        } else if (index < limit && src[index] == '+') {
            index++;
        }

        // Convert digits to integer
        while (index < limit && src[index] >= '0' && src[index] <= '9') {
            result = result * 10 + (src[index] - '0');
            index++;
        }

        return sign * result;
    }

    public static byte[] memcpy(byte[] dest, int destIndex, byte[] src, int srcIndex, int num) {
        if (dest != null && src != null) {
            int limit = srcIndex + num;
            for (int i = 0; i < num && srcIndex < limit; i++, srcIndex++, destIndex++) {
                dest[destIndex] = src[srcIndex];
            }
            return dest;
        }
        // Returns null if either array is null, without copying anything.
        Log.e(TAG, "memcpy point is null");
        return null;
    }

    public static void memset(byte[] dest, int destIndex, int value, int num) {
        for (int i = destIndex; i < destIndex + num; i++) {
            dest[i] = (byte) value;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }
    public static int abs(int value)
    {
        // Integer.MIN_VALUE has no positive counterpart, so it is returned unchanged.
        if(value>=0) return value;
        else return -value;
    }
    public static int htonl(int value)
    {
        // Reverses all four bytes, turning 0x11223344 into 0x44332211. The masks do not overlap,
        // so the additions act as bitwise OR.
        return ((value&0xFF000000)>>>24)+((value&0xFF0000)>>8)+((value&0xFF00)<<8)+((value&0xFF)<<24);
    }
    public static short htons(short value) {
        // Swaps the two bytes, turning 0x1234 into 0x3412.
        return (short) (((value & 0xFF00) >> 8) + ((value & 0xFF) << 8));
    }
}
