package com.peldatro.peldatro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start here, not a test: opens XMultiRadioMainActivity under Robolectric, waits for
 * the list, prints each city card with its stations as shown, opens the first card and writes
 * the window to target/screen.png.
 *
 * Run: mvn test -Dtest=AppStart, with -Dapp.resources=target/backend-resources.ap_ for the backend mode.
 */
@RunWith(ResourcesRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        XMultiRadioMainActivity activity = AppHost.open();
        RecyclerView cards = AppHost.cards(activity);
        // Only the cards that are laid out are children here; a RecyclerView builds views just for
        // what fits on screen.
        for (int i = 0; i < cards.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(i);
            System.out.println("== " + text(card, R.id.tv_city_name) + " (" + text(card, R.id.tabCountryName)
                    + ", " + text(card, R.id.tabCityName) + ")");
            ViewGroup rows = (ViewGroup) card.findViewById(R.id.ll_radios);
            for (int r = 0; r < rows.getChildCount(); r++) {
                StringBuilder line = new StringBuilder("  ");
                print(rows.getChildAt(r), line);
                System.out.println(line);
            }
        }
        // Printed before any click, so this shows what, if anything, played on start.
        System.out.println("playing: " + (activity.playingRadio != null ? activity.playingRadio.getName() : "none"));

        // The click only posts work; idle runs it before the window is drawn.
        cards.getChildAt(0).findViewById(R.id.tarjeta_radio).performClick();
        AppHost.idle();
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has zero width or height, so the window must already
        // be laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/screen.png");
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The texts of a station row in the order they are laid out, headers in brackets. */
    private static void print(View view, StringBuilder line) {
        // A frequency view holds two TextViews. The one at index 1 is printed first, then the one
        // at index 0, both in brackets.
        if (view.getId() == R.id.frequency) {
            line.append("[").append(((TextView) ((ViewGroup) view).getChildAt(1)).getText()).append(" | ")
                    .append(((TextView) ((ViewGroup) view).getChildAt(0)).getText()).append("] ");
        } else if (view instanceof TextView) {
            // Each text is followed by " · ", including the last one in the row.
            line.append(((TextView) view).getText()).append(" · ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
