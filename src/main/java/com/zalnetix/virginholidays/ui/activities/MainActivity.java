package com.zalnetix.virginholidays.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.ui.NavigationCallbacks;
import com.zalnetix.virginholidays.ui.OnBackPressedListener;
import com.zalnetix.virginholidays.ui.fragments.DestinationFragment;
import com.zalnetix.virginholidays.ui.fragments.HomeFragment;
import com.zalnetix.virginholidays.ui.fragments.NavigationFragment;
import com.zalnetix.virginholidays.ui.fragments.OfferFragment;
import com.zalnetix.virginholidays.ui.fragments.OffersFragment;
import com.zalnetix.virginholidays.ui.fragments.RegionFragment;
import com.zalnetix.virginholidays.ui.fragments.RegionsFragment;
import com.zalnetix.virginholidays.ui.fragments.StoresFragment;
import com.zalnetix.virginholidays.utils.SystemBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity. The root activity for the application which holds all the top
 * level fragments.
 */
public class MainActivity extends AbstractActivity implements NavigationCallbacks {
    private static final String TAG = "MainActivity";

    public static final String VIEW_STORES = "stores";
    public static final String EXTRA_VIEW = "view";

    public static final int DRAWER_GRAVITY = Gravity.START;

    @Bind(android.R.id.content)
    protected ViewGroup mContentView;

    @Bind(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;

    /** {@link ActionBarDrawerToggle} for opening and closing the navigation drawer */
    private ActionBarDrawerToggle mDrawerToggle;

    /** {@link DrawerLayout.DrawerListener} to hook into opening and closing the navigation drawer */
    private DrawerLayout.DrawerListener mDrawerListener;

    private HomeFragment mHomeFragment = HomeFragment.newInstance();

    private OffersFragment mOffersFragment;

    private RegionsFragment mRegionsFragment;

    private StoresFragment mStoresFragment;

    /** The current fragment */
    private Fragment mCurrentFragment;

    /** Listeners for hooking into the back key */
    private List<OnBackPressedListener> mOnBackPressedListeners = new ArrayList<>();

    /** Whether the toolbar fades along with the drawer slide offset */
    private boolean mFadeActionBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Add the status bar tint to the root activity
        SystemBarUtils.addStatusBarTint(this);

        // Injects annotated views
        ButterKnife.bind(this);

        // Initialise the action bar drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerClosed(drawerView);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerStateChanged(newState);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (mFadeActionBar) {
                    setToolbarBackgroundAlpha(slideOffset);
                    setToolbarLogoAlpha(slideOffset);
                }
                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerSlide(drawerView, slideOffset);
                }
            }
        };
        // Set the action bar drawer listener to our implementation which will propagate
        // the calls to the custom listener (if set)
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Set drawer specific shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, DRAWER_GRAVITY);

        // Add the navigation fragment to the container
        replaceFragment(R.id.main_navigation_container,
                NavigationFragment.newInstance(), "navigationFragment", false, false);

        // Add the home fragment to the container
        replaceFragment(R.id.main_home_container, mHomeFragment, "homeFragment", false, false);

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            fadeInToolbar();
                            // Use the dark menu icon while any fragment is on the back stack
                            mToolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
                        } else {
                            fadeOutToolbar();
                            // Reset back to the light menu icon
                            mToolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
                        }
                    }
                });

        // Start on the home page with the toolbar faded out
        fadeOutToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "[onResume]");

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_VIEW)) {
            switch (intent.getStringExtra(EXTRA_VIEW)) {
                case VIEW_STORES:
                    onStoresSelected();
                    break;
            }
            // Handled once: a later resume must not open the screen again.
            intent.removeExtra(EXTRA_VIEW);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "[onNewIntent] " + intent.getExtras());
        setIntent(intent);
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        super.setUpToolbar(toolbar);
        // If our status bar is translucent push our toolbar down by the status bar height.
        if (SystemBarUtils.isStatusBarTranslucent(this)) {
            // Set a top margin for the toolbar to fit below the status bar
            ((FrameLayout.LayoutParams) mToolbar.getLayoutParams()).topMargin =
                    SystemBarUtils.getStatusBarHeight(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationClicked() {
        toggleDrawer();
    }

    /**
     * Opens the navigation drawer if currently closed, otherwise closes it
     */
    private void toggleDrawer() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
                mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
            } else {
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            }
        }
    }

    /**
     * Add an on back pressed listener to be called first when the back button is pressed
     * @param backPressedListener The {@link OnBackPressedListener} to add
     */
    public void addOnBackPressedListener(OnBackPressedListener backPressedListener) {
        // Add the listener at the top of the list
        mOnBackPressedListeners.add(0, backPressedListener);
    }

    /**
     * Remove an on back pressed listener
     * @param listener The {@link OnBackPressedListener} to remove
     */
    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        boolean backHandledByListener = false;
        if (mOnBackPressedListeners.size() > 0) {
            for (OnBackPressedListener listener:mOnBackPressedListeners) {
                if (listener != null && listener.onBackPressed()) {
                    backHandledByListener = true;
                    break;
                }
            }
        }
        if (!backHandledByListener) {
            super.onBackPressed();
        }
    }

    /**
     * Set drawer listener
     * @param drawerListener The drawer listener
     */
    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        mDrawerListener = drawerListener;
    }

    public void setFadeActionBar(boolean fadeActionBar) {
        mFadeActionBar = fadeActionBar;
        if ((mDrawerLayout != null && mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) ||
                !fadeActionBar) {
            // Always show the action bar when the drawer is open
            fadeInToolbar();
        } else {
            fadeOutToolbar();
        }
    }

    protected void replaceMainFragment(Fragment fragment) {
        replaceMainFragment(fragment, null, false);
    }

    protected void replaceMainFragment(Fragment fragment, boolean fadeActionBar) {
        replaceMainFragment(fragment, null, fadeActionBar);
    }

    protected void replaceMainFragment(Fragment fragment, String tag) {
        replaceMainFragment(fragment, tag, false);
    }

    protected void replaceMainFragment(Fragment fragment, String tag, boolean fadeActionBar) {
        replaceFragment(R.id.main_fragment_container, fragment, tag, true, true);
        setFadeActionBar(fadeActionBar);
        mCurrentFragment = fragment;
    }

    protected void replaceFragment(int resId, Fragment fragment, String tag,
                                   boolean addToBackStack, boolean animate) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.fragment_open_enter,
                    R.anim.fragment_open_exit, R.anim.fragment_close_enter,
                    R.anim.fragment_close_exit);
        }
        if (addToBackStack && !(fragment instanceof HomeFragment)) {
            // Never add home to the back stack
            transaction.addToBackStack(tag);
        }
        transaction.replace(resId, fragment, tag).commit();
    }

    protected void closeNavigationDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        }
    }

    public void onNavigationItemSelected() {
        closeNavigationDrawer();
    }

    @Override
    public void onHomeSelected() {
        onNavigationItemSelected();
        resetBackStack();
    }

    @Override
    public void onMojoMatcherSelected() {
        onNavigationItemSelected();
        MojoMatcherActivity.show(this);
    }

    @Override
    public void onOffersSelected() {
        onNavigationItemSelected();
        if (mOffersFragment == null) {
            mOffersFragment = OffersFragment.newInstance();
        }
        replaceMainFragment(mOffersFragment, "offersFragment");
    }

    @Override
    public void onOfferSelected(Offer offer) {
        onNavigationItemSelected();
        replaceMainFragment(OfferFragment.newInstance(offer));
    }

    @Override
    public void onOfferSelected(int offerId) {
        onNavigationItemSelected();
        replaceMainFragment(OfferFragment.newInstance(offerId));
    }

    @Override
    public void onDestinationSelected(Destination destination) {
        onNavigationItemSelected();
        replaceMainFragment(DestinationFragment.newInstance(destination));
    }

    @Override
    public void onDestinationSelected(int destinationId) {
        onNavigationItemSelected();
        replaceMainFragment(DestinationFragment.newInstance(destinationId));
    }

    @Override
    public void onRegionsSelected() {
        onNavigationItemSelected();
        if (mRegionsFragment == null) {
            mRegionsFragment = RegionsFragment.newInstance();
        }
        replaceMainFragment(mRegionsFragment, "regionsFragment");
    }

    @Override
    public void onRegionSelected(Region region) {
        onNavigationItemSelected();
        replaceMainFragment(RegionFragment.newInstance(region));
    }

    @Override
    public void onRegionSelected(int regionId) {
        onNavigationItemSelected();
        replaceMainFragment(RegionFragment.newInstance(regionId));
    }

    @Override
    public void onStoresSelected() {
        onNavigationItemSelected();
        if (mStoresFragment == null) {
            mStoresFragment = StoresFragment.newInstance();
        }
        replaceMainFragment(mStoresFragment, "storesFragment");
    }

    @Override
    public void onPreferencesSelected() {
        onNavigationItemSelected();
        SettingsActivity.show(this);
    }

    @Override
    public void onContactSelected() {
        onNavigationItemSelected();
        ContactActivity.show(this);
    }

    @Override
    public void onAboutSelected() {
        onNavigationItemSelected();
        AboutActivity.show(this);
    }
}
