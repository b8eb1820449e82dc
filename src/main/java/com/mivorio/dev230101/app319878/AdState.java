/*
 * Plain int codes 0 to 3, one per moment; interface fields are implicitly static and final.
 */
package com.mivorio.dev230101.app319878;

/**
 * When InterstitialHelperBase runs its pending action.
 */
public interface AdState {
    int RUN_FIRST = 0;
    int RUN_ON_SHOW = 1;
    int RUN_ON_CLOSE = 2;
    int RUN_ON_CLOSE_OR_FAILURE = 3;
}
