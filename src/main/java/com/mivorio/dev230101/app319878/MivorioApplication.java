/*
 * Publishes the application instance and fills InterstitialHelperBase's shared static fields, then
 * registers its audio receiver with the in-process LocalBroadcastManager. getInstance returns null
 * until onCreate has run.
 */
package com.mivorio.dev230101.app319878;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        InterstitialHelperBase.appContext = this;
        // The manager and receiver are stored first because registration reads both fields.
        InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(this);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The action is the one the receiver checks for.
        InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
    }
}
