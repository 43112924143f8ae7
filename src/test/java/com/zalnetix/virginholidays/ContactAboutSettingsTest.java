/*
 * Robolectric tests for the contact, about and settings screens, run against the StubApi base
 * class's server. Contact and About are reached as a user would reach them: start MainActivity,
 * tap a drawer row, then build the activity that tap launched, so each check also covers the
 * drawer's routing. Settings is built directly. Its two headers open preference fragments, whose
 * rows are clicked through the fragment's ListView, and the looper is idled after each click so
 * the resulting work runs before the assertions. The data test re-points VirginHolidays at an
 * unreachable endpoint to drive the failure toast.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.ui.activities.AboutActivity;
import com.zalnetix.virginholidays.ui.activities.ContactActivity;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.activities.SettingsActivity;
import com.zalnetix.virginholidays.ui.fragments.DataPreferencesFragment;
import com.zalnetix.virginholidays.ui.fragments.PushPreferencesFragment;
import com.zalnetix.virginholidays.utils.Preferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactAboutSettingsTest extends StubApi {

    /**
     * Drawer rows are zero-based in the order HomeAndDrawerTest lists them (Home, Destinations,
     * Offers, Stores, Contact us, About), so 4 is "Contact us" and 5 is "About".
     */
    private static final int DRAWER_CONTACT = 4;
    private static final int DRAWER_ABOUT = 5;

    /** Starts the launcher, taps the drawer item and builds the activity that tap started. */
    private static <T extends Activity> T openFromDrawer(int position, Class<T> type) {
        MainActivity main = Screen.start();
        // Passing the position as both position and id, with no row view, is enough to fire the
        // drawer's item listener.
        Screen.drawer(main).performItemClick(null, position, position);
        return Screen.startNext(main, type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the data Uri of the next activity the shadow recorded as started; each call takes
     * that intent off the queue, so clicks must be read back in the order they were made.
     */
    private static Uri click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void contactFindsAStoreThroughMainActivity() {
        ContactActivity contact = openFromDrawer(DRAWER_CONTACT, ContactActivity.class);
        assertEquals("Get in touch", text(contact, R.id.contact_title));

        // Find-a-store does not open a store screen itself: it restarts MainActivity with
        // EXTRA_VIEW set to VIEW_STORES, finishes the contact screen and plays the slide-out exit
        // animation.
        contact.findViewById(R.id.cta_find_a_store).performClick();
        Intent stores = shadowOf(contact).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), stores.getComponent().getClassName());
        assertEquals(MainActivity.VIEW_STORES, stores.getStringExtra(MainActivity.EXTRA_VIEW));
        assertTrue(contact.isFinishing());
        assertEquals(R.anim.slide_from_right_close_exit, shadowOf(contact).getPendingTransitionExitAnimationResourceId());

        // Feeding that same intent to a fresh MainActivity and idling shows that the extra selects
        // the stores fragment, found by its "storesFragment" tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, stores).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("storesFragment"));
    }

    /** Adds an activity in the package that handles ACTION_VIEW of the host (any if null) in these schemes. */
    private static void handles(ShadowPackageManager pm, String packageName, String host, String... schemes) {
        // The fake activity's class name is the package plus ".View"; addActivityIfNotPresent
        // keeps a second call for the same package from adding it twice.
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        // With a null host the filter matches the schemes on any host, as the browser stub needs;
        // a host narrows it, so the Instagram handler claims only http links to instagram.com.
        if (host != null) {
            filter.addDataAuthority(host, null);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void socialButtonsOpenTheAppWhenInstalledElseTheWeb() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, startActivity fails for intents no registered activity
        // resolves, so the contact screen's choice between app link and web link depends on the
        // handlers added here.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Only a browser is installed at first, so each button falls back to its https or http web
        // address.
        handles(pm, "browser.example", null, "http", "https");
        ContactActivity contact = openFromDrawer(DRAWER_CONTACT, ContactActivity.class);

        assertEquals("https://www.facebook.com/example", click(contact, R.id.contact_social_facebook).toString());
        assertEquals("https://twitter.com/example", click(contact, R.id.contact_social_twitter).toString());
        assertEquals("http://instagram.com/example", click(contact, R.id.contact_social_instagram).toString());

        handles(pm, "com.facebook.katana", null, "fb");
        handles(pm, "twitter.example", null, "twitter");
        handles(pm, "com.instagram.android", "instagram.com", "http");

        assertEquals("fb://page/100000000000000", click(contact, R.id.contact_social_facebook).toString());
        assertEquals("twitter://user?screen_name=example", click(contact, R.id.contact_social_twitter).toString());
        assertEquals("http://instagram.com/_u/example", click(contact, R.id.contact_social_instagram).toString());

        // Six taps were made, three before and three after the apps were added. Each must log one
        // trackSocial entry under tag "App" ending in the Contact Screen label, so a count of 6
        // also shows that no tap was logged twice or missed.
        int tracked = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App")) {
            if (item.msg.startsWith("[trackSocial] ") && item.msg.endsWith(" / Contact Screen")) {
                tracked++;
            }
        }
        assertEquals(6, tracked);
    }

    @Test
    public void aboutShowsItsTextAndItsMenuOpensSettings() {
        AboutActivity about = openFromDrawer(DRAWER_ABOUT, AboutActivity.class);
        assertEquals("About this app", text(about, R.id.about_title));
        assertEquals(about.getString(R.string.about_text), text(about, R.id.about_text));

        // The preferences action is fired through the toolbar's menu rather than a view click; it
        // must start SettingsActivity, which startNext then builds.
        Toolbar toolbar = (Toolbar) about.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.preferences, 0);
        Screen.startNext(about, SettingsActivity.class);

        // Every ImageButton child of the toolbar is clicked, which covers its navigation button;
        // afterwards About must be finishing with the same slide-out exit animation as Contact.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
        assertEquals(R.anim.slide_from_right_close_exit, shadowOf(about).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void settingsListsTwoHeadersAndRefusesOtherFragments() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView headers = settings.getListView();
        // The header list must hold exactly two entries, read back as PreferenceActivity.Header
        // titles.
        assertEquals(2, headers.getCount());
        assertEquals("Notifications", ((PreferenceActivity.Header) headers.getItemAtPosition(0)).getTitle(settings.getResources()));
        assertEquals("Data", ((PreferenceActivity.Header) headers.getItemAtPosition(1)).getTitle(settings.getResources()));

        // Asking for a fragment outside those headers, here the bare PreferenceFragment, must make
        // setup throw IllegalArgumentException; reaching fail means the fragment was shown.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceFragment.class.getName());
        try {
            Robolectric.buildActivity(SettingsActivity.class, other).setup();
            fail("Settings showed a fragment it does not list");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Taps the settings header and returns the preference fragment it shows. */
    private static <T extends PreferenceFragment> T openHeader(int position, Class<T> type) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking a header shows its fragment in the same activity. After idling, the fragment is
        // taken as the first one the framework FragmentManager holds, and the cast throws at once
        // if the header opened a different type.
        settings.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(settings.getFragmentManager().getFragments().get(0));
    }

    private static void clickPreference(PreferenceFragment fragment, int position) {
        // Preference rows live in the fragment's android.R.id.list; idling afterwards lets the
        // click's handler and any work it posted run.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushCheckboxReachesPreferences() {
        PushPreferencesFragment push = openHeader(0, PushPreferencesFragment.class);
        // Row 0 of the push screen is the enable checkbox. It starts unchecked, and each click
        // flips both the checkbox and the value Preferences.isPushEnabled reads, showing that the
        // checkbox writes to the key that method uses.
        CheckBoxPreference enable = (CheckBoxPreference) push.findPreference(push.getString(R.string.pref_push_enable_key));
        assertFalse(enable.isChecked());
        assertFalse(Preferences.isPushEnabled());

        clickPreference(push, 0);
        assertTrue(enable.isChecked());
        assertTrue(Preferences.isPushEnabled());
        clickPreference(push, 0);
        assertFalse(Preferences.isPushEnabled());
    }

    @Test
    public void dataRefreshesAndClearsTimestamps() throws Exception {
        DataPreferencesFragment data = openHeader(1, DataPreferencesFragment.class);

        // On the data screen row 1 refreshes from the server and row 0 clears the sync timestamps.
        clickPreference(data, 1);
        // The refresh finishes asynchronously, so the test waits for its success toast before
        // checking that the overall and Store timestamps are set and that three regions were
        // stored.
        Wait.until(() -> "Data refreshed!".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(SyncHelper.lastFinished());
        assertNotNull(SyncHelper.modelRefreshed(Store.class));
        assertEquals(3, VirginHolidays.regions().size());

        clickPreference(data, 0);
        // Clearing is checked straight after the idled click, so its toast and the emptied
        // timestamps must already be in place by then.
        assertEquals("Cleared timestamps", ShadowToast.getTextOfLatestToast());
        assertNull(SyncHelper.lastFinished());
        assertNull(SyncHelper.modelRefreshed(Store.class));

        // Re-initialising against an unreachable endpoint makes the next refresh fail, which must
        // surface as the failure toast.
        VirginHolidays.init(RuntimeEnvironment.getApplication(), unreachableEndpoint(), Constants.API_CLIENT);
        clickPreference(data, 1);
        Wait.until(() -> "Couldn't refresh data!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
