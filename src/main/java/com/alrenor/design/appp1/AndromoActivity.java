package com.alrenor.design.appp1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style to detail screens, sets the content view and
 * the title bar, offers Up to the first parent class when the parent is reachable, and calls
 * onDelayedAdLoad once the screen is laid out.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract void setContentView();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /**
     * Called once after onCreate, when the screen has been laid out; subclasses load their ads.
     */
    public void onDelayedAdLoad() {
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                startActivity(new Intent(this, Class.forName(getParentClassNamesArray()[0]))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            } catch (ClassNotFoundException e) {
                // no parent to go to
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen's parent can be reached by Up.
     */
    public static class NavigationHelper {
        /**
         * True when the app's theme is the given one and the activity names a parent class.
         */
        public boolean isReachable(AndromoActivity activity, String theme) {
            return theme.equals(activity.getString(R.string.app_theme))
                    && activity.getParentClassNamesArray().length > 0;
        }
    }
}
