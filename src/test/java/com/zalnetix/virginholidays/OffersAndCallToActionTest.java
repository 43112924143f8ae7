/*
 * Drives the Offers section of MainActivity under Robolectric against the stub API server. The
 * tests open it from the drawer, read its list, open one offer, and check its texts, image pager
 * and styled price. They then check the call-to-action buttons for phone, web and stores. Each
 * test starts its own activity and goes through the Screen helpers, which tap rows, settle the
 * main looper and read the intents a click starts. One test soft-deletes both offers on the
 * server, so restoreServer puts the seed rows back after every test. Find a store is also checked
 * from ContactActivity, where it hands over to MainActivity.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.ui.activities.ContactActivity;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.fragments.OffersFragment;
import com.zalnetix.virginholidays.ui.fragments.StoresFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OffersAndCallToActionTest extends StubApi {

    /**
     * Runs after every test, whichever one removed the rows. Screen.restore puts each seed JSON
     * row back unchanged, so the next test lists both offers again.
     */
    @After
    public void restoreServer() {
        Screen.restore("offers", 1);
        Screen.restore("offers", 2);
    }

    /** Opens Offers from the drawer and waits until the sync it starts has finished. */
    private static OffersFragment openOffers(MainActivity activity) {
        Screen.openSection(activity, "Offers");
        OffersFragment offers = (OffersFragment) Screen.shown(activity);
        // Waiting for both a nonzero count and a stopped refresh indicator means callers get the
        // list only after the sync has ended, not merely once it shows rows.
        Wait.until(() -> list(offers).getCount() > 0 && !((SwipeRefreshLayout) offers.getView()).isRefreshing());
        return offers;
    }

    private static ListView list(OffersFragment offers) {
        return (ListView) offers.getView().findViewById(android.R.id.list);
    }

    /**
     * Sends one synthetic touch at point (1, 1), with down time and event time both now, so a view
     * can be pressed and released without a real gesture.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void liveMobileOffersAreListedAndOneOpens() {
        MainActivity activity = Screen.start();
        ListView list = list(openOffers(activity));
        // Compared as sets, so row order does not matter, but exactly these two destinations must
        // appear.
        assertEquals(new HashSet<>(Arrays.asList("Maldives", "St Lucia")), new HashSet<>(Screen.texts(list, R.id.offer_item_destination)));

        Screen.tap(list, R.id.offer_item_destination, "Maldives");
        View offer = Screen.shown(activity).getView();
        assertEquals("Maldives", Screen.text(offer, R.id.offer_destination));
        assertEquals("Coral Reef Island Resort", Screen.text(offer, R.id.offer_hotel));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.offer_hotel).getVisibility());
        assertEquals("7NTS, 5V, Water Villa, DEP 2027-05-14", Screen.text(offer, R.id.offer_details));
        assertEquals(3, ((ViewPager) offer.findViewById(R.id.offer_image_pager)).getAdapter().getCount());

        // 499.50: "FROM £500pp", red from the pound sign, "pp" at 80%
        Spanned price = (Spanned) ((TextView) offer.findViewById(R.id.offer_price)).getText();
        assertEquals("FROM £500pp", price.toString());
        // Index [0] takes the first span of each type; the test expects at least one of each and
        // checks only that one.
        ForegroundColorSpan red = price.getSpans(0, price.length(), ForegroundColorSpan.class)[0];
        RelativeSizeSpan small = price.getSpans(0, price.length(), RelativeSizeSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.red), red.getForegroundColor());
        assertEquals(0.8f, small.getSizeChange(), 0f);
        // In "FROM £500pp" the pound sign is at index 5 and "pp" at 9 and 10, so the red span runs
        // from 5 to 11 (the string length) and the size span from 9 to 11.
        assertEquals(Arrays.asList(5, 11, 9, 11),
                Arrays.asList(price.getSpanStart(red), price.getSpanEnd(red), price.getSpanStart(small), price.getSpanEnd(small)));
    }

    @Test
    public void withoutLiveOffersTheEmptyViewShows() {
        OffersFragment offers = openOffers(Screen.start());
        assertFalse(offers.getView().findViewById(R.id.empty_label).isShown());

        StubApi.server().softDelete("offers", 1, null);
        StubApi.server().softDelete("offers", 2, null);
        Screen.pull(offers.getView());
        Wait.until(() -> list(offers).getCount() == 0);
        TextView empty = (TextView) offers.getView().findViewById(R.id.empty_label);
        assertTrue(empty.isShown());
        assertEquals("There are no offers at the moment", empty.getText().toString());
    }

    @Test
    public void callToActionDialsBrowsesAndFindsAStore() {
        MainActivity activity = Screen.start();
        Screen.tap(list(openOffers(activity)), R.id.offer_item_destination, "St Lucia");
        View offer = Screen.shown(activity).getView();

        // Tinted with the offer text colour, dimmed while pressed
        TextView call = (TextView) offer.findViewById(R.id.cta_sales_centre);
        assertEquals(activity.getResources().getColor(R.color.offer_text), call.getCurrentTextColor());
        // Down and up are sent separately so the alpha can be read between them: 0.4 while down,
        // back to 1 after release.
        touch(call, MotionEvent.ACTION_DOWN);
        assertEquals(0.4f, call.getAlpha(), 0f);
        touch(call, MotionEvent.ACTION_UP);
        assertEquals(1f, call.getAlpha(), 0f);

        // Screen.click performs the click and returns the next intent recorded by the activity's
        // shadow, so no real activity is launched.
        Intent dial = Screen.click(activity, call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number keeps its spaces inside the tel: URI.
        assertEquals("tel:0344 000 0000", dial.getDataString());
        // This offer has no mobile URL: its desktop one
        Intent web = Screen.click(activity, offer.findViewById(R.id.cta_web));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/offers/2", web.getDataString());

        // Unlike the other two buttons, this one changes the fragment inside MainActivity instead
        // of starting an intent, so the test settles the looper and checks what is shown.
        offer.findViewById(R.id.cta_find_a_store).performClick();
        Screen.settle();
        assertTrue(Screen.shown(activity) instanceof StoresFragment);
    }

    @Test
    public void findAStoreFromAnotherActivityOpensStoresInMainActivity() {
        // setup() takes the activity through create, start and resume; settle then lets its
        // fragments attach before the button is looked up.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        Screen.settle();
        contact.findViewById(R.id.cta_find_a_store).performClick();
        Intent intent = shadowOf(contact).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(contact.isFinishing());

        // The intent that ContactActivity started is fed to a new MainActivity, which must open
        // Stores from it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        Screen.settle();
        assertTrue(Screen.shown(main) instanceof StoresFragment);

        // Back from another screen, Stores is not opened a second time
        controller.pause().stop().restart().start().resume();
        Screen.settle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void offerOpensByItsIdWithItsImages() {
        // Stores the offers first, so opening by id does not go through the Offers list; the call
        // must report success.
        assertTrue(VirginHolidays.refreshOffers());
        MainActivity activity = Screen.start();
        activity.onOfferSelected(1);
        Wait.until(() -> "Maldives".equals(Screen.text(Screen.shown(activity).getView(), R.id.offer_destination)));
        // Screen.draw idles the looper and draws the window twenty times, 50 ms apart, after which
        // the pager must have created child pages.
        Screen.draw(activity);
        ViewPager pager = (ViewPager) Screen.shown(activity).getView().findViewById(R.id.offer_image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildCount() > 0);
    }
}
