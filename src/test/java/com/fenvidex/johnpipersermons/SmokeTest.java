package com.fenvidex.johnpipersermons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        catalogue.CatalogueServer.start("http://localhost:8089/catalogue");
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenvidex.johnpipersermons.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvidex.johnpipersermons.com.squareup.picasso");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ListView list = a.findViewById(R.id.sermonList);
        for (int i = 0; i < 100 && list.getCount() == 0; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("COUNT " + list.getCount());
        assertTrue(list.getCount() > 0);
    }
}
