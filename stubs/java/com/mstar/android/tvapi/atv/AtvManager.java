/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.atv;

import com.mstar.android.tvapi.common.AudioManager;

public class AtvManager {
    private static final AtvManager instance = new AtvManager();
    private final AudioManager audioManager = new AudioManager();

    public static AtvManager getInstance() {
        return instance;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }
}
