/*
 * Integer constant groups, each in its own nested class, shared by the player classes.
 * TYPE_AV_DECODER values are matched against HxCxDecoderParam.decoderType in
 * HxCxPlayer.hxcx_stream_callback: 1 pushes video, 2 and 3 push audio, and 0 pushes nothing.
 * TYPE_AUDIO_ENCODER and AUDIO_SAMPLE_FORMAT are the value sets that HxCxAudioEncodeParam's field
 * comments point to.
 */
package com.pridadex.player;

public class HxCxDefine {

    public static class PLAYER_HANDLE_TYPE {
        public static final int HANDLE_RTSP_PLAYER = 0x1000;
        public static final int HANDLE_RTSP_STREAM = 0x1001;
        public static final int HANDLE_DECODE = 0x1002;
    }

    public static class RTSPPlAYER_ONLINESTATUS {
        public static final int STATUS_OFFLINE = 0;
        public static final int STATUS_ONLINE = 1;
        public static final int STATUS_WAITOFFLINE = 2;
    }

    public static class TYPE_AUDIO_ENCODER {
        public static final int TYPE_G711_ENCODER = 0;
        public static final int TYPE_AAC_ENCODER = 1;
        public static final int TYPE_PCM_ENCODER = 2;
    }

    public static class TYPE_AV_DECODER {
        public static final int TYPE_UNKNOWN_DECODER = 0;
        public static final int TYPE_H264_DECODER = 1;
        public static final int TYPE_G711_DECODER = 2;
        public static final int TYPE_AAC_DECODER = 3;
    }

    public static class AUDIO_SAMPLE_FORMAT {
        public static final int FMT_U8 = 0;          ///< unsigned 8 bits
        public static final int FMT_S16 = 1;         ///< signed 16 bits
        public static final int FMT_S32 = 2;         ///< signed 32 bits
    }
}
