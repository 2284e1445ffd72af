/*
 * Serializable description of an audio stream: channel, sample rate, frame duration and a lever
 * value; LEVER supplies four named integer levels from 1 to 4, and toString renders all four
 * fields.
 */
package com.pridadex.player;

import java.io.Serializable;

public class HxCxAudioParam implements Serializable {
    public int channel;  //包含音频数据的声道号

    public class LEVER {
        public static final int MAIN = 1;
        public static final int LOW = 2;
        public static final int SSR = 3;
        public static final int LTP = 4;
    }

    public int sample; //每秒音频采样个数
    public int duration; //当前音频帧的采样时长
    public int lever;

    @Override
    public String toString() {
        return "HxCxAudioParam{" +
                "channel=" + channel +
                ", sample=" + sample +
                ", duration=" + duration +
                ", lever=" + lever +
                '}';
    }
}
