/*
 * Serializable video description of width, height, frame rate and time scale, with toString
 * rendering all four fields.
 */
package com.pridadex.player;

import java.io.Serializable;

public class HxCxVideoParam implements Serializable {
    public int width;
    public int height;
    public int frame_rate;
    public int time_scale;

    @Override
    public String toString() {
        return "HxCxVideoParam{" +
                "width=" + width +
                ", height=" + height +
                ", frame_rate=" + frame_rate +
                ", time_scale=" + time_scale +
                '}';
    }
}
