/*
 * Stand-in for the camera P2P SDK's hook (com.syvolin.camera.sdk.PasswordInvalidProcesser) that the
 * app registers to recover a camera's password when the camera refuses it.
 */
package com.syvolin.camera.sdk;

import java.util.HashMap;

public interface PasswordInvalidProcesser {
    void onPasswordInvalid(AntsCamera camera);

    void onUmengEvent(String eventId, HashMap<String, String> eventMap);

    void onUmengTimeEvent(String eventId, int value, HashMap<String, String> eventMap);
}
