package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens: the subclass supplies its layout through {@link #setContentView()},
 * and the layout's Toolbar (id toolbar) becomes the action bar.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /** Tells whether an activity has a parent screen to go up to. */
    public static class ParentChecker {
        /**
         * True when one of the classes the activity names in getParentClassNamesArray() exists.
         * Every kind of check looks the names up the same way.
         */
        public boolean isReachable(Activity activity, String kind) {
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            String[] names = ((AndromoActivity) activity).getParentClassNamesArray();
            if (names != null) {
                for (String name : names) {
                    if (name == null || name.length() == 0) {
                        continue;
                    }
                    try {
                        Class.forName(name);
                        return true;
                    } catch (ClassNotFoundException e) {
                        // not in this app: try the next name
                    }
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            this.toolbar = findViewById(R.id.toolbar);
            if (this.toolbar != null) {
                setSupportActionBar(this.toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                }
            }
        }
    }

    /** After the subclass's onCreate: hands over the toolbar's colour, then posts the ad load. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (this.toolbar != null) {
            Drawable background = this.toolbar.getBackground();
            onToolbarSwatchReady(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
                    : ThemeUtils.getColor(this, R.attr.colorPrimary), -1);
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onDelayedAdLoad();
                }
            }
        });
    }

    protected void setToolbarTitle(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        } else {
            setTitle(titleRes);
        }
    }

    /**
     * Finishes a subclass's options menu once it has inflated its own items with the inflater. The
     * base has no items of its own, so asking for them changes nothing.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addBaseItems) {
        return super.onCreateOptionsMenu(menu);
    }

    /** Runs once the screen is shown, for an ad that is loaded after the content. */
    public void onDelayedAdLoad() {
    }

    /**
     * The toolbar's background colour and a text colour for it; -1 means that colour is not known.
     */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
    }

    /** Sets the screen's layout, which holds the Toolbar with id toolbar. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
