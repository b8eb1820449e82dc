/*
 * Subclasses answer the abstract questions, and onCreate uses those answers in a fixed order:
 * theme overlay, framework setup, layout, then toolbar. Up is handled in onOptionsItemSelected by
 * starting the first named parent class with CLEAR_TOP, falling back to the default handling when
 * that class cannot be loaded.
 */
package com.mivorio.dev230101.app319878;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: theme overlay for detail screens, the layout's toolbar as action bar
 * and Up to the parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay must go on the theme before super.onCreate and before any view is inflated,
        // or the views would keep the old attributes; true lets it override values the theme
        // already has.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The layout has to be set before the toolbar lookup below; when isToolbarEnabled is true
        // it must contain R.id.toolbar.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                // Only the first parent class name is used; CLEAR_TOP brings back an instance
                // already on the back stack and finishes the screens above it instead of stacking
                // a new one.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            } catch (ClassNotFoundException e) {
                // No parent screen to go up to
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the ads are refreshed; screens with a banner load it again.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Default overlay for detail screens; subclasses override it to pick another style.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public static class StyleChecker {
        /**
         * Whether the app's style setting is the given one.
         */
        public boolean isStyle(Context context, String style) {
            // Exact, case-sensitive match against the app_style string resource.
            return style.equals(context.getString(R.string.app_style));
        }
    }
}
