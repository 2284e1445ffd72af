/*
 * Describes a voice item by its id, name and duration.
 */
package com.syvolin.player;

public interface IVoice {

    String getVoiceId();
    String getVoiceName();
    int getDuration();
}
