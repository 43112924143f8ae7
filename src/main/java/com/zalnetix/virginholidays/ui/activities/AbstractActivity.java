/*
 * Base for the app's toolbar activities. onCreate prepares a private white background drawable.
 * onResume looks up the toolbar and shadow views and calls the setUpToolbar hook, which subclasses
 * override after calling super. The fade helpers animate one value that sets the drawable's alpha,
 * the shadow's opacity and the logo's opacity together. Toolbar navigation clicks are routed to
 * the abstract onNavigationClicked.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.utils.Views;

public abstract class AbstractActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AbstractActivity";

    protected Toolbar mToolbar;

    protected ImageView mToolbarLogoView;

    protected View mToolbarShadowView;

    /**
     * Last alpha set, from 0 to 1; read back directly on versions before KitKat.
     */
    private float mToolbarBackgroundAlpha = 0;

    private Drawable mToolbarDrawable;

    private ValueAnimator mToolbarAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "[onCreate]");

        // Mutating gives this activity its own drawable state, so changing its alpha does not
        // affect other uses of the white color.
        mToolbarDrawable = getResources().getDrawable(android.R.color.white);

        if (mToolbarDrawable != null) {
            mToolbarDrawable = mToolbarDrawable.mutate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Looked up in onResume, after subclasses have set their layouts in onCreate; a layout
        // without a toolbar falls back to styling the support action bar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarShadowView = findViewById(R.id.toolbar_shadow);

        if (mToolbar != null) {
            setUpToolbar(mToolbar);
        } else {
            setUpToolbar();
        }
    }

    protected void resetBackStack() {
        Log.i(TAG, "[resetBackStack]");
        // A null name with the inclusive flag pops every entry, which empties the fragment back
        // stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            Views.setBackground(toolbar, mToolbarDrawable);

            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNavigationClicked();
                        }
                    }
            );

            // Set only when a toolbar is passed, so subclasses that read mToolbarLogoView must
            // call this first.
            mToolbarLogoView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    protected void setUpToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(mToolbarDrawable);
        }
    }

    protected float getToolbarBackgroundAlpha() {
        // On older versions the cached value is returned; on KitKat and later it is re-read, so a
        // drawable alpha of 128 reads as about 0.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // mToolbarDrawable.getAlpha() requires SDK_INT >= Kitkat
            mToolbarBackgroundAlpha = mToolbarDrawable != null ? mToolbarDrawable.getAlpha() / 255.f : 0;
        }

        return mToolbarBackgroundAlpha;
    }

    protected void setToolbarBackgroundAlpha(float alpha) {
        mToolbarBackgroundAlpha = alpha;

        if (mToolbarDrawable != null) {
            // Scales to the drawable's 0–255 range with rounding, so 0.5 becomes 128.
            mToolbarDrawable.setAlpha(Math.round(mToolbarBackgroundAlpha * 255));
        }

        if (mToolbarShadowView != null) {
            mToolbarShadowView.setAlpha(alpha);
        }
    }

    protected void setToolbarLogoAlpha(float alpha) {
        if (mToolbarLogoView != null) {
            mToolbarLogoView.setAlpha(alpha);
        }
    }

    protected void fadeToolbar(float from, final float to) {
        // Cancels a running fade so that two animators never write the alpha at once.
        if (mToolbarAnimator != null) {
            mToolbarAnimator.cancel();
        }

        mToolbarAnimator = ValueAnimator.ofFloat(from, to);
        // The fade lasts 300 ms.
        mToolbarAnimator.setDuration(300);
        mToolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Falls back to the target value if the animator reports no value.
                float alpha = to;

                if (animation.getAnimatedValue() != null) {
                    alpha = (float) animation.getAnimatedValue();
                }

                setToolbarBackgroundAlpha(alpha);
                setToolbarLogoAlpha(alpha);
            }
        });
        mToolbarAnimator.start();
    }

    protected void fadeToolbar(float to) {
        // Starts from the current alpha, so a fade interrupted halfway continues from where it
        // stopped instead of jumping.
        fadeToolbar(getToolbarBackgroundAlpha(), to);
    }

    protected void fadeOutToolbar() {
        fadeToolbar(0);
    }

    protected void fadeInToolbar() {
        fadeToolbar(1);
    }

    /**
     * Left empty so subclasses can call super.onClick without side effects.
     */
    @Override
    public void onClick(View v) {

    }

    public void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public abstract void onNavigationClicked();

}
