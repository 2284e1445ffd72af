/*
 * Stand-in for the IOCtrl packet builders of the camera maker's P2P SDK (com.tutk.IOTC), which no
 * registry serves. A packet is the channel and the value, each a little-endian int; TUTKCamera
 * reads the value back from it.
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RBAVIOCTRLDEFs {

    public enum ImageQuality {LOW, MEDIUM, HIGH}

    public enum ChimeVolume {LOW, MEDIUM, HIGH}

    public enum ChimeRingtone {RINGTONE_1, RINGTONE_2, RINGTONE_3, RINGTONE_4}

    public enum SpeakerVolume {LOW, MEDIUM, HIGH}

    public enum MotionSensitivity {LOW, MEDIUM, HIGH}

    public enum LedBrightness {LOW, MEDIUM, HIGH}

    public enum ExternalChimeType {MECHANICAL, DIGITAL}

    public static class CameraSettingPacker {

        /**
         * Each packet holds these 8 bytes whatever the setting, so TUTKCamera tells settings apart
         * only by the IOCtrl type sent with them; value reads the int at offset 4 and throws on an
         * array shorter than 8.
         */
        static byte[] packet(int channel, int value) {
            return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(value).array();
        }

        static int value(byte[] packet) {
            return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        }

        public static byte[] packetTimestamp(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetLedEnable(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetAvatar(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetMotionEnable(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetChime(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetSiren(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetExternalChime(int channel, boolean enable) {
            return packet(channel, enable ? 1 : 0);
        }

        public static byte[] packetImageQuality(int channel, ImageQuality quality) {
            return packet(channel, quality.ordinal());
        }

        public static byte[] packetChimeVolume(int channel, ChimeVolume volume) {
            return packet(channel, volume.ordinal());
        }

        public static byte[] packetChimeRingtone(int channel, ChimeRingtone ringtone) {
            return packet(channel, ringtone.ordinal());
        }

        public static byte[] packetSpeakerVolume(int channel, SpeakerVolume volume) {
            return packet(channel, volume.ordinal());
        }

        public static byte[] packetMotionSensitivity(int channel, MotionSensitivity sensitivity) {
            return packet(channel, sensitivity.ordinal());
        }

        public static byte[] packetLedBrightness(int channel, LedBrightness brightness) {
            return packet(channel, brightness.ordinal());
        }

        public static byte[] packetExternalChimeType(int channel, ExternalChimeType type) {
            return packet(channel, type.ordinal());
        }

        public static byte[] packetMore(int channel, int msg) {
            return packet(channel, msg);
        }
    }
}
