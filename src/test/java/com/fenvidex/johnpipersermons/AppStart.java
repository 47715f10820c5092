package com.fenvidex.johnpipersermons;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Starts the app in its host here, Robolectric, and prints what the main screen shows. Not part of
 * the suite's default run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Clears static Firebase and player state so the activity starts fresh.
        Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.sermonList);
        // Rows arrive from a background request, so wait for them before printing.
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        System.out.println("Action bar: " + main.getSupportActionBar().getTitle());
        System.out.println("Intro: " + ((TextView) main.findViewById(R.id.intro)).getText());
        System.out.println("Donation message shown: " + (main.findViewById(R.id.first_message).getVisibility() == View.VISIBLE));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map keyed by the sermon fields the list shows.
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
            System.out.println("  " + row.get("title") + "  " + row.get("duration"));
        }
    }
}
