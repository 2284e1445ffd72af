/*
 * Per-packet decoder settings; decoderType picks the push path in HxCxPlayer.hxcx_stream_callback,
 * which hands the whole object to HxCx_SetDecoderParam.
 */
package com.pridadex.player;

import java.io.Serializable;

public class HxCxDecoderParam implements Serializable {
    public int decoderType;//参照HxCxDefine.TYPE_AV_DECODER
    public int width;
    public int height;
    public int sample;
    public int bitsPerSample;
    public int channel;
}
