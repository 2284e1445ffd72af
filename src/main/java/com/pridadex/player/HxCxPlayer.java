/*
 * Binds the native HxCxPlayer library and keeps one shared stream decoder on the Java side. The
 * static block loads the libraries, and the native methods work on long handles for players,
 * streams, decoders, encoders, snapshots and recording. hxcx_stream_callback feeds each packet
 * into a decoder that it creates lazily on m_surface. The static lock keeps destroy and the
 * callback's create-and-push section exclusive, so a packet is never pushed to a handle that
 * destroy has just released.
 */
package com.pridadex.player;

import android.util.Log;
import android.view.Surface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HxCxPlayer {
    public static native int HxCx_GetVersion();

    public static native void HxCx_Init();

    public static native void HxCx_Uint();

    public static native long HxCx_RtspPlayer_Start(String rtspUrl, Object surface);

    public static native void HxCx_RtspPlayer_Stop(long lHandle);

    public static native long HxCx_RtspStreamStart(String rtspUrl);

    public static native int HxCx_RtspStreamStop(long lHandle);

    public static native void HxCx_SetDecoderSurface(long lHandle, Object surface);

    public static native int HxCx_GetLastError(long lHandle, int handleType);

    public static native Object HxCx_GetVideoResolution(long lHandle, int handleType);

    public static native int HxCx_GetAudioEncode(long lHandle, int handleType);

    public static native int HxCx_GetVideoEncoder(long lHandle, int handleType);

    public static native boolean HxCx_IsAudioMute(long lHandle, int handleType);

    public static native void HxCx_SetAudioMute(long lHandle, int handleType, boolean isMute);

    public static native int HxCx_GetPlayerStatus(long lHandle, int handleType);

    public static native boolean HxCx_SnapJPG(long lHandle, int skipFrame, String jpgFilePath);

    public static native boolean HxCx_BeginRecordMp4(long lHandle, int fps, String filePath);

    public static native boolean HxCx_EndRecordMp4(long lHandle, int fps);

    public static native void HxCx_DestroyDecoder(long lHandle);

    public static native int HxCx_EncodeAudio(long lHandle, byte[] pPCMdata, int iLen, byte[] encBuf);

    public static native long HxCx_CreateDecoder(Object surface);

    public static native void HxCx_SetDecoderParam(long lHandle, Object param);

    public static native int HxCx_PushH264(long lHandle, byte[] pData, int len);

    public static native int HxCx_PushAudio(long lHandle, byte[] pData, int len);

    public static native long HxCx_CreateAudioEncoder(Object param);

    public static native void HxCx_DestroyAudioEncoder(long lHandle);

    /**
     * Read only when the callback creates the decoder, so a later assignment has no effect until
     * destroy clears the handle and the next packet arrives.
     */
    public static Surface m_surface = null;
    /**
     * Zero means no decoder exists; only the callback sets it nonzero and only destroy resets it,
     * both while holding lock.
     */
    private static long _hDecoder = 0;

    public static void destroy() {
        lock.lock();
        if (_hDecoder != 0) {
            HxCx_DestroyDecoder(_hDecoder);
            // Clearing the handle makes the next callback create a fresh decoder instead of
            // pushing to a destroyed one.
            _hDecoder = 0;
        }
        lock.unlock();
    }

    /**
     * Serialises destroy with the create and push section of hxcx_stream_callback.
     */
    private static Lock lock = new ReentrantLock();

    public static void hxcx_stream_callback(long id, byte[] data, int len, HxCxDecoderParam param) {
        Log.i("hxcxLib", "type=" + param.decoderType
                + "  width=" + param.width
                + "  height=" + param.height
                + " sample=" + param.sample
                + " channel=" + param.channel);

        lock.lock();
        // If HxCx_CreateDecoder returns 0, nothing is pushed for this packet and creation is
        // retried on the next one.
        if (_hDecoder == 0) {
            _hDecoder = HxCx_CreateDecoder(m_surface);
            Log.i("javahxcxdecoder", "-----create h264 ok--------");
        }
        if (_hDecoder != 0) {
            // Parameters are applied again on every packet, not only after creation, so each
            // packet's settings reach the decoder.
            HxCx_SetDecoderParam(_hDecoder, param);
            // H264 goes to the video push and G711 and AAC share the audio push; any other type,
            // such as TYPE_UNKNOWN_DECODER, has its parameters set but its data dropped.
            if (param.decoderType == HxCxDefine.TYPE_AV_DECODER.TYPE_H264_DECODER) {
                // A return of 1 counts as success; any other value is only logged.
                if (HxCx_PushH264(_hDecoder, data, len) == 1) {
                    Log.i("hxcxLib", "-----push h264 ok--------");
                } else {
                    Log.i("hxcxLib", "-----push h264 err--------");
                }
            } else if (HxCxDefine.TYPE_AV_DECODER.TYPE_G711_DECODER == param.decoderType
                    || HxCxDefine.TYPE_AV_DECODER.TYPE_AAC_DECODER == param.decoderType
                    ) {

                if (HxCx_PushAudio(_hDecoder, data, len) == 1) {
                    Log.i("hxcxLib", "-----push audio ok--------");
                } else {
                    Log.i("hxcxLib", "-----push audio err--------");
                }
            }
        }
        lock.unlock();
    }

    static {
        // The dependency libraries load before HxCxPlayer so that the native symbols it links
        // against are already present when it loads.
        System.loadLibrary("avutil-55");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("swscale-4");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("faac");
        Log.i("aaa", "-----1");

        System.loadLibrary("HxCxPlayer");

        Log.i("aaa", "-----3");
    }
}
