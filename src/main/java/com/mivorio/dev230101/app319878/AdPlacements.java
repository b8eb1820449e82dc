/*
 * Holds the Type enum of ad placements; CONTENT is its only value.
 */
package com.mivorio.dev230101.app319878;

public final class AdPlacements {
    public enum Type {
        CONTENT
    }
}
