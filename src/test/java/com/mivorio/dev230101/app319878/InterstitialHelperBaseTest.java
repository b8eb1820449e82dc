/*
 * Checks InterstitialHelperBase through Helper, a subclass whose state and single adShows answer
 * are fixed when it is built. timeline drives one helper through showAdThen, onAdFailed and
 * onAdClosed in that order, and the shared ran buffer records at which of the three steps the
 * action ran. The other tests check three things: a second showAdThen replaces the pending action,
 * a run reloads the live screen's banner, and a paused broadcast acts on the base class's static
 * audio fields.
 */
package com.mivorio.dev230101.app319878;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
    /**
     * An ad network whose ad shows or not, with a fixed AdState.
     */
    private static class Helper extends InterstitialHelperBase {
        /**
         * getState returns state as given, and adShows answers all four availability and show
         * methods at once, so a helper can either show an ad at every step or at none.
         */
        final int state;
        final boolean adShows;

        Helper(int state, boolean adShows) {
            this.state = state;
            this.adShows = adShows;
        }

        @Override protected int getState() { return state; }
        @Override protected boolean isReady() { return adShows; }
        @Override protected boolean isAdShowing() { return adShows; }
        @Override protected boolean tryShowAd() { return adShows; }
        @Override protected boolean showInterstitial(Activity activity) { return adShows; }
        @Override protected void loadAd() { }
    }

    /**
     * JUnit builds a new test object for each test, so this buffer starts empty in each one, and
     * timeline clears it so that one test can call it several times.
     */
    private final StringBuilder ran = new StringBuilder();

    private Runnable action(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.append(name);
            }
        };
    }

    /**
     * What ran at showAdThen, then after a failure, then after a close.
     */
    private String timeline(int state, boolean adShows) {
        Helper helper = new Helper(state, adShows);
        helper.showAdThen(action("a"));
        // The bars split the result into three slots, so "|a|" means the action ran at the failure
        // call and neither before nor after it.
        ran.append('|');
        helper.onAdFailed();
        ran.append('|');
        helper.onAdClosed();
        String result = ran.toString();
        ran.setLength(0);
        return result;
    }

    @Test
    public void actionRunsOnceAtThePointItsStateNames() {
        // When an ad shows, only the close states wait, and RUN_ON_CLOSE_OR_FAILURE then runs at
        // the failure and not again at the close. The last two lines show that without an ad, both
        // close states run at once.
        assertEquals("a||", timeline(AdState.RUN_FIRST, true));
        assertEquals("a||", timeline(AdState.RUN_ON_SHOW, true));
        assertEquals("||a", timeline(AdState.RUN_ON_CLOSE, true));
        assertEquals("|a|", timeline(AdState.RUN_ON_CLOSE_OR_FAILURE, true));
        assertEquals("a||", timeline(AdState.RUN_ON_CLOSE, false));
        assertEquals("a||", timeline(AdState.RUN_ON_CLOSE_OR_FAILURE, false));
    }

    @Test
    public void aNewCallReplacesThePendingAction() {
        Helper helper = new Helper(AdState.RUN_ON_CLOSE, true);
        assertEquals(true, helper.showAdThen(action("a")));
        // b replaces a before any close, so a never runs.
        helper.showAdThen(action("b"));
        helper.onAdClosed();
        assertEquals("b", ran.toString());
    }

    @Test
    public void eachRunHasTheCurrentScreenReloadItsBanner() {
        Gallery32083 screen = Robolectric.buildActivity(Gallery32083.class).setup().get();
        LinearLayout adLayout = screen.findViewById(R.id.contentAdLayout);
        View banner = adLayout.getChildAt(0);

        // No ad shows, so the action runs now. The checks below then require one new banner in
        // contentAdLayout, even though the helper was never given the screen.
        new Helper(AdState.RUN_ON_CLOSE, false).showAdThen(action("a"));
        assertEquals(1, adLayout.getChildCount());
        assertNotSame(banner, adLayout.getChildAt(0));
    }

    @Test
    public void pausedBroadcastReachesTheReceiverRegisteredAtAppStart() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Intent paused = new Intent("").putExtra("", AudioService.AudioState.Paused.name());

        AudioItem kept = new AudioItem();
        // These fields are static and outlive each test, so each case sets them itself before
        // broadcasting. sendBroadcastSync delivers before it returns, so the asserts see the
        // receiver's effect.
        InterstitialHelperBase.lastAudioItem = kept;
        InterstitialHelperBase.audioSavePending = false;
        manager.sendBroadcastSync(paused);
        assertSame(kept, InterstitialHelperBase.lastAudioItem);

        InterstitialHelperBase.audioSavePending = true;
        manager.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.audioSavePending);
    }
}
