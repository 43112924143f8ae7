/*
 * Robolectric tests for MainActivity's home screen and navigation drawer. Screen helpers start the
 * activity, open drawer sections by name and report the fragment shown. The toolbar state is read
 * through the logo's alpha and the resource id the navigation icon was created from. Home must
 * leave the logo hidden with the white menu icon, while any section on the back stack fades the
 * logo in and switches to the black icon.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetix.virginholidays.ui.activities.AboutActivity;
import com.zalnetix.virginholidays.ui.activities.ContactActivity;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.activities.MojoMatcherActivity;
import com.zalnetix.virginholidays.ui.activities.RequestCallBackActivity;
import com.zalnetix.virginholidays.ui.fragments.OffersFragment;
import com.zalnetix.virginholidays.ui.fragments.RegionsFragment;
import com.zalnetix.virginholidays.ui.fragments.StoresFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest extends StubApi {

    private static float logoAlpha(MainActivity activity) {
        // The logo's alpha is 0 on home and 1 once a section is shown; the asserts allow a
        // tolerance of 0.01.
        return activity.findViewById(R.id.toolbar_logo).getAlpha();
    }

    private static int menuIcon(MainActivity activity) {
        // Returns the drawable resource the toolbar's navigation icon was created from, as
        // recorded by Robolectric's shadow.
        return shadowOf(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void homeIsShownWithToolbarFadedOutAndStartsMojoMatcherAndCallBack() {
        MainActivity activity = Screen.start();

        assertEquals("Holidays", ((TextView) activity.findViewById(R.id.home_title)).getText().toString());
        assertEquals(0f, logoAlpha(activity), 0.01f);

        // Screen.click returns the intent the click started, and its component names the activity
        // that was launched.
        assertEquals(MojoMatcherActivity.class.getName(),
                Screen.click(activity, activity.findViewById(R.id.home_mojo_matcher)).getComponent().getClassName());
        assertEquals(RequestCallBackActivity.class.getName(),
                Screen.click(activity, activity.findViewById(R.id.home_call_back)).getComponent().getClassName());
    }

    @Test
    public void drawerListsTheSectionsAndOpensEach() {
        MainActivity activity = Screen.start();
        ListView drawer = Screen.drawer(activity);

        // Row i must show names[i] in the colour tints[i], and every row except row 0 (Home)
        // carries an icon.
        String[] names = {"Home", "Destinations", "Offers", "Stores", "Contact us", "About"};
        int[] tints = {R.color.nav_home, R.color.nav_destinations, R.color.nav_offers, R.color.nav_stores,
                R.color.nav_contact, R.color.nav_about};
        assertEquals(names.length, drawer.getCount());
        for (int i = 0; i < names.length; i++) {
            // Rows are built straight from the adapter, so rows the list has not laid out are
            // checked as well.
            View row = drawer.getAdapter().getView(i, null, drawer);
            TextView name = (TextView) row.findViewById(R.id.navigation_item_name);
            assertEquals(names[i], name.getText().toString());
            assertEquals(activity.getResources().getColor(tints[i]), name.getCurrentTextColor());
            // Home has no icon
            assertEquals(i > 0, ((ImageView) row.findViewById(R.id.navigation_item_icon)).getDrawable() != null);
        }

        // The toolbar's menu icon opens and closes the drawer
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation button is a private Toolbar field with no id, so it is read by reflection
        // under the support library's field name.
        View menuButton = ReflectionHelpers.getField(toolbar, "mNavButtonView");
        menuButton.performClick();
        // Each toggle is followed by a draw of the activity before isDrawerOpen is read.
        Screen.draw(activity);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        menuButton.performClick();
        Screen.draw(activity);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));

        // A section goes on the back stack: the toolbar fades in with the dark menu icon
        assertEquals(R.drawable.ic_menu_white_24dp, menuIcon(activity));
        Screen.openSection(activity, "Destinations");
        assertTrue(Screen.shown(activity) instanceof RegionsFragment);
        assertEquals(1f, logoAlpha(activity), 0.01f);
        assertEquals(R.drawable.ic_menu_black_24dp, menuIcon(activity));
        Screen.openSection(activity, "Offers");
        assertTrue(Screen.shown(activity) instanceof OffersFragment);

        // Home empties the back stack
        Screen.openSection(activity, "Home");
        assertNull(Screen.shown(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0f, logoAlpha(activity), 0.01f);
        assertEquals(R.drawable.ic_menu_white_24dp, menuIcon(activity));

        // Stores is a fragment like the other sections, while Contact us and About start their own
        // activities, checked through the next started intent.
        Screen.openSection(activity, "Stores");
        assertTrue(Screen.shown(activity) instanceof StoresFragment);
        Screen.openSection(activity, "Contact us");
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screen.openSection(activity, "About");
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
