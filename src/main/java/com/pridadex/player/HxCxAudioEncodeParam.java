/*
 * Plain serializable holder of audio encoding settings: bit rate, channel count, sample rate,
 * codec type and input PCM format.
 */
package com.pridadex.player;

import java.io.Serializable;

public class HxCxAudioEncodeParam implements Serializable {
    public int bitRate;
    public int channels;
    public int sampleRate;
    public int codecType;   //编码类型，取值参照HxCxDefine.TYPE_AUDIO_ENCODER
    public int sampleFormat;  //输入pcm数据格式，取值参照HxCxDefine.AUDIO_SAMPLE_FORMAT
}
