package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnetix.virginholidays.ui.activities.MainActivity;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubs.api.StubApiServer;

/**
 * What the browse tests do as a user (start MainActivity, tap drawer items and list rows, pull a list down,
 * read the screen), and seed rows of the stub server to change and put back.
 */
final class Screen {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Builds the activity that the last tap in from started, as Android would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs pending transactions and lets fades and view animations finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The drawer slides as the window is drawn: draw it a while. */
    static void draw(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    static ListView drawer(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.main_navigation_container).findViewById(android.R.id.list);
    }

    static void openSection(MainActivity activity, String name) {
        tap(drawer(activity), R.id.navigation_item_name, name);
    }

    /** Taps the list row whose text view (id) shows the text. */
    static void tap(ListView list, int id, String text) {
        int row = texts(list, id).indexOf(text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    /** The text of the text view (id) of each row (a footer has none). */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(row.findViewById(id) != null ? text(row, id) : null);
        }
        return texts;
    }

    /**
     * What the swipe layout does when a pull is let go past its threshold (its release animation does not run
     * here, as nothing draws the window on its own): it tells its listener.
     */
    static void pull(View swipeLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeLayout, "mListener")).onRefresh();
    }

    static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Taps the button and answers the activity it started. */
    static Intent click(Activity activity, View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Puts a seed row (stubs/api-server/data) on the stub server with fields (name, value, ...) changed now. */
    static void change(String resource, int id, String... fieldsAndValues) {
        try (FileReader reader = new FileReader("stubs/api-server/data/" + resource + ".json")) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                if (row.get("id").getAsInt() == id) {
                    for (int i = 0; i < fieldsAndValues.length; i += 2) {
                        row.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
                    }
                    if (fieldsAndValues.length > 0) {
                        row.addProperty("updated_at", StubApiServer.nowUtc());
                    }
                    StubApi.server().put(resource, row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the seed row back as it was. */
    static void restore(String resource, int id) {
        change(resource, id);
    }

    private Screen() {
    }
}
