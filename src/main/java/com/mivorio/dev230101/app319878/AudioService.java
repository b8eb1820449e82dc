/*
 * Holds the AudioState enum, whose only value is Paused.
 */
package com.mivorio.dev230101.app319878;

public final class AudioService {
    public enum AudioState {
        Paused
    }
}
