/*
 * Test helper that starts XMultiRadioMainActivity under Robolectric and then drives the main
 * looper until the background load has posted its city list. It also exposes that list and a way
 * to run queued UI work.
 */
package com.peldatro.peldatro;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.RadioRepository;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the device would, with its media player's shadow taking
 * any stream as a live one.
 */
public class AppHost {

    public static XMultiRadioMainActivity open() throws InterruptedException {
        // Every data source reports a one-hour duration (3600000 ms) and no preparation delay, so
        // the shadow player can prepare any stream link.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        RadioRepository.getInstance().release();
        XMultiRadioMainActivity activity = Robolectric.setupActivity(XMultiRadioMainActivity.class);
        long end = System.currentTimeMillis() + 20000;
        // showCities is posted to the main looper from a worker thread, so it runs only when idle
        // is called. The loop polls every 20 ms for up to 20 seconds; on timeout the activity is
        // returned with no adapter.
        while (cards(activity).getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return activity;
    }

    public static RecyclerView cards(XMultiRadioMainActivity activity) {
        // The first child of the content frame is the list that onCreate passed to setContentView.
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
