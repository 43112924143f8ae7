/*
 * Launches MainActivity under Robolectric and checks the start-up state: the application class, an
 * API endpoint built on the StubApi server's URL, the home title and a drawer of six entries.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StubApi {

    @Test
    public void launcherOpensOnHomePageWithTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // StubApi.server has already started the server and set the api.server property, so the
        // endpoint should be that URL plus the API path.
        assertEquals(StubApi.server().url() + "/api/android", VirginHolidays.getApiEndpoint());
        assertEquals("Holidays", ((TextView) activity.findViewById(R.id.home_title)).getText().toString());
        assertEquals(6, Screen.drawer(activity).getAdapter().getCount());
    }
}
