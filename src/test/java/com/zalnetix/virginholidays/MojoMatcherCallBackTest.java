/*
 * Robolectric tests for the Mojo Matcher web quiz and the call-back request form, run against the
 * StubApi server. Before each test, coarse location is granted and the device is placed in
 * Bristol, so the form can choose the nearest active store. The form is driven by typing into its
 * fields and pressing send, then reading the latest toast and the requests the stub server
 * recorded. The last test switches the VirginHolidays endpoint between an unreachable server, one
 * that returns errors and a working one, to check that the form recovers after a failed send.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.activities.MojoMatcherActivity;
import com.zalnetix.virginholidays.ui.activities.RequestCallBackActivity;
import com.zalnetix.virginholidays.ui.dialogs.PermissionRationaleDialogFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MojoMatcherCallBackTest extends StubApi {

    /** The form's required fields in the order it checks them, each with its toast and the value typed. */
    private static final int[] FIELDS = {R.id.request_callback_title, R.id.request_callback_first_name,
            R.id.request_callback_last_name, R.id.request_callback_phone_number,
            R.id.request_callback_house_number, R.id.request_callback_postcode};
    /**
     * FIELDS, TOASTS and VALUES are parallel: index i gives the field, the toast shown while it is
     * empty and the text typed into it. For example, index 3 gives the phone number field, "Please
     * enter your phone number" and "0117 000 0000".
     */
    private static final String[] TOASTS = {"Please enter your title", "Please enter your first name",
            "Please enter your last name", "Please enter your phone number",
            "Please enter your house name/number", "Please enter your postcode"};
    private static final String[] VALUES = {"Mr", "Sam", "Smith", "0117 000 0000", "1", "BS1 1AA"};

    /** Location permission granted, and a coarse fix in Bristol, whose own store (5) is inactive. */
    @Before
    public void locatedInBristol() {
        // The location is stored as GPS's last known location, stamped with the current time so it
        // is recent.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location bristol = new Location(LocationManager.GPS_PROVIDER);
        bristol.setLatitude(51.4545);
        bristol.setLongitude(-2.5879);
        bristol.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, bristol);
    }

    private static void fill(Activity form) {
        // Fills every required field and ticks the privacy agreement, leaving marketing consent
        // unchanged.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        ((CheckBox) form.findViewById(R.id.request_callback_agree)).setChecked(true);
    }

    private static String send(Activity form) {
        // Clicks send once and idles the main looper so validation has run. The returned toast is
        // the latest one shown, which may still be from an earlier send if this one showed none.
        form.findViewById(R.id.request_callback_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The one call-back request the stub server received after the first {@code before}, without the id it gave it. */
    private static JsonObject lastCallback(int before) {
        // Exactly one request must have arrived since before was read. Its id is dropped because
        // the server assigns it, leaving only what the form sent.
        List<JsonObject> callbacks = StubApi.server().callbacks();
        assertEquals(before + 1, callbacks.size());
        JsonObject callback = callbacks.get(before);
        callback.remove("id");
        return callback;
    }

    private static JsonObject expected(int storeId) {
        // The body a filled form must send, where only store_id varies; message is empty and both
        // consent flags are true.
        return new JsonParser().parse("{\"source\": \"vhols_mobile_android\", \"title\": \"Mr\", \"first_name\": \"Sam\","
                + " \"last_name\": \"Smith\", \"phone_number\": \"0117 000 0000\", \"address1\": \"1\","
                + " \"post_code\": \"BS1 1AA\", \"message\": \"\", \"marketing_consent\": true, \"agreed\": true,"
                + " \"store_id\": " + storeId + "}").getAsJsonObject();
    }

    @Test
    public void mojoMatcherLoadsTheQuizAndKeepsLinksInside() {
        MainActivity main = Screen.start();
        main.findViewById(R.id.home_mojo_matcher).performClick();
        MojoMatcherActivity mojo = Screen.startNext(main, MojoMatcherActivity.class);

        WebView web = (WebView) mojo.findViewById(R.id.mojomatcher_webview);
        // The quiz URL must be loaded with JavaScript enabled.
        assertEquals(MojoMatcherActivity.MOJOMATCHER_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A link to the next question must be handled by the WebView client itself: it returns
        // true, loads the link in the same WebView and starts no activity.
        String next = MojoMatcherActivity.MOJOMATCHER_URL + "question/2";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(mojo).getNextStartedActivity());
    }

    @Test
    public void callBackChecksEachFieldInOrderThenSendsToTheNearestActiveStore() {
        MainActivity main = Screen.start();
        main.findViewById(R.id.home_call_back).performClick();
        final RequestCallBackActivity form = Screen.startNext(main, RequestCallBackActivity.class);
        // The store row fills in asynchronously with the nearest active store; waiting on its text
        // makes sure the store is known before sending.
        Wait.until(() -> "London Oxford Street".equals(((TextView) form.findViewById(R.id.request_callback_store)).getText().toString()));

        int before = StubApi.server().callbacks().size();
        // With nothing filled in, the privacy agreement is checked before any field. Once it is
        // ticked, each send reports the first empty field in FIELDS order, which the loop then
        // fills.
        assertEquals("You need to agree to our privacy policy!", send(form));
        ((CheckBox) form.findViewById(R.id.request_callback_agree)).setChecked(true);
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(TOASTS[i], send(form));
            ((EditText) form.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        // No request may reach the server while the form is invalid.
        assertEquals(before, StubApi.server().callbacks().size());

        // Tapping the marketing consent label ticks its checkbox, which expected() requires to be
        // true.
        form.findViewById(R.id.request_callback_marketing_consent_label).performClick();
        form.findViewById(R.id.request_callback_send).performClick();
        Wait.until(() -> "Call back request sent!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send finishes the form. The body must name store 3, the London store shown
        // in the row, and a trackEvent entry must be logged under "App".
        assertTrue(form.isFinishing());
        assertEquals(expected(3), lastCallback(before));
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App")) {
            tracked |= item.msg.equals("[trackEvent] Call Back Request / sent");
        }
        assertTrue(tracked);
    }

    @Test
    public void rationaleDialogRecreatedByTheSystemStillAsksForThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the permission while the rationale flag is set makes the form show the rationale
        // dialog; recreate() then rebuilds the activity, so the dialog fragment found below is the
        // one restored after recreation.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        RequestCallBackActivity form = Robolectric.buildActivity(RequestCallBackActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PermissionRationaleDialogFragment) {
                AlertDialog dialog = (AlertDialog) ((PermissionRationaleDialogFragment) fragment).getDialog();
                assertEquals("Location permission", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
                // The restored dialog's positive button must still request coarse location.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
            }
        }
    }

    @Test
    public void callBackForAStoreSendsThatStoreAndCanBeResentAfterAFailure() throws Exception {
        // Stores are synced first so that store 1 exists; show(main, 1) opens the form for that
        // store, and the row must name it rather than the nearest store.
        assertTrue(VirginHolidays.refreshStores());
        MainActivity main = Screen.start();
        RequestCallBackActivity.show(main, 1);
        RequestCallBackActivity form = Screen.startNext(main, RequestCallBackActivity.class);
        // The row shows the store the request goes to, not the nearest one
        TextView store = (TextView) form.findViewById(R.id.request_callback_store);
        Wait.until(() -> store.getText().length() > 0);
        assertEquals("Manchester Arndale", store.getText().toString());
        fill(form);
        ((CheckBox) form.findViewById(R.id.request_callback_marketing_consent)).setChecked(true);

        // The working endpoint is saved so that it can be restored after the failure cases.
        String endpoint = VirginHolidays.getApiEndpoint();
        VirginHolidays.init(RuntimeEnvironment.getApplication(), unreachableEndpoint(), Constants.API_CLIENT);
        int before = StubApi.server().callbacks().size();
        form.findViewById(R.id.request_callback_send).performClick();
        // The send button is disabled while the request is in flight and enabled again after the
        // failure toast, and the form stays open for another try.
        assertFalse(form.findViewById(R.id.request_callback_send).isEnabled());
        Wait.until(() -> "Couldn't send call back request!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.request_callback_send).isEnabled());
        assertFalse(form.isFinishing());

        // A server that answers with an error says so too
        VirginHolidays.init(RuntimeEnvironment.getApplication(), endpoint + "/missing", Constants.API_CLIENT);
        // The next failure shows the same text, so the toast is reset; otherwise the wait would
        // pass on the previous toast.
        ShadowToast.reset();
        form.findViewById(R.id.request_callback_send).performClick();
        Wait.until(() -> "Couldn't send call back request!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // Restoring the endpoint lets the same form send successfully, and the request must carry
        // store 1.
        VirginHolidays.init(RuntimeEnvironment.getApplication(), endpoint, Constants.API_CLIENT);
        form.findViewById(R.id.request_callback_send).performClick();
        Wait.until(() -> "Call back request sent!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected(1), lastCallback(before));
    }
}
