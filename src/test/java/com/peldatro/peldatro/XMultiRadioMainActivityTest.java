/*
 * Drives the radio main activity under Robolectric the way a user would: before each test
 * AppHost.open gives the activity and AppHost.cards its list of city cards, and each tap is a
 * performClick followed by AppHost.idle. The helpers walk a card's layout: its ll_radios group
 * holds one row per station, the station's tappable view is the row's last child, and the first
 * row of each band also carries a frequency group with the go-to button at index 0 and the band
 * label at index 1. The two persistence tests open a second activity to check what a restart reads
 * back from shared preferences.
 */
package com.peldatro.peldatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.peldatro.adapter.RadiosByCityAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XMultiRadioMainActivityTest {

    private XMultiRadioMainActivity activity;
    /**
     * The children are the card views now laid out, so card(index) counts from the first card
     * shown.
     */
    private RecyclerView cards;

    @Before
    public void open() throws InterruptedException {
        activity = AppHost.open();
        cards = AppHost.cards(activity);
    }

    private ViewGroup card(int index) {
        return (ViewGroup) cards.getChildAt(index);
    }

    private ViewGroup rows(int card) {
        // This group stays GONE until the card is expanded, so its rows can only be tapped after
        // an expanding tap.
        return (ViewGroup) card(card).findViewById(R.id.ll_radios);
    }

    /** The tappable row of a station: the last child of its row layout. */
    private ViewGroup station(int card, int index) {
        ViewGroup row = (ViewGroup) rows(card).getChildAt(index);
        return (ViewGroup) row.getChildAt(row.getChildCount() - 1);
    }

    private Button goTo(int card, int index) {
        // Only the first row of a band has a frequency view; for any other row findViewById gives
        // null and the cast chain fails, so call this only for a band's first row.
        return (Button) ((ViewGroup) rows(card).getChildAt(index).findViewById(R.id.frequency)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(View view) {
        // The click runs its listener at once; AppHost.idle comes before any check so that scroll
        // offsets and backgrounds are read after the tap.
        view.performClick();
        AppHost.idle();
    }

    @Test
    public void showsOneCardPerCityInFileOrder() {
        assertEquals(4, cards.getChildCount());
        String[] cities = {"Monterrey", "Guadalajara", "Ciudad de México", "Puebla"};
        for (int i = 0; i < cities.length; i++) {
            assertEquals(cities[i], text(card(i), R.id.tv_city_name));
            assertEquals(cities[i], text(card(i), R.id.tabCityName));
            assertEquals("México", text(card(i), R.id.tabCountryName));
            // Every card starts collapsed: no station rows are visible until the card is expanded.
            assertEquals(View.GONE, rows(i).getVisibility());
        }

        // A card made again for a city, as when the list recycles, shows that city's stations.
        RadiosByCityAdapter adapter = (RadiosByCityAdapter) cards.getAdapter();
        // A new holder of the same view type is bound to position 3, so its title has to come from
        // that position, Puebla, the fourth city.
        RecyclerView.ViewHolder again = adapter.createViewHolder(cards, adapter.getItemViewType(3));
        adapter.bindViewHolder(again, 3);
        assertEquals("Puebla", text(again.itemView, R.id.tabCityName));
    }

    @Test
    public void cardExpandsIntoBandsAndCollapses() {
        tap(card(1).findViewById(R.id.tv_city_name));
        assertEquals(View.VISIBLE, rows(1).getVisibility());
        // Guadalajara has three rows: row 0 opens the FM band and carries its header, row 1 is a
        // further station with no header, and row 2 opens the AM band.
        assertEquals(3, rows(1).getChildCount());
        assertEquals("FM", ((TextView) ((ViewGroup) rows(1).getChildAt(0).findViewById(R.id.frequency)).getChildAt(1)).getText());
        assertNull(rows(1).getChildAt(1).findViewById(R.id.frequency));
        assertEquals("AM", ((TextView) ((ViewGroup) rows(1).getChildAt(2).findViewById(R.id.frequency)).getChildAt(1)).getText());

        // The collapsing tap goes to expandable_button, a different view from the city name that
        // expanded the card.
        tap(card(1).findViewById(R.id.expandable_button));
        assertEquals(View.GONE, rows(1).getVisibility());
    }

    @Test
    public void goToButtonsScrollToTheOtherBand() {
        tap(card(0).findViewById(R.id.tarjeta_radio));
        assertEquals("Go to AM", goTo(0, 0).getText());
        // Go to AM on the first FM row scrolls the list down to the AM rows, so the offset becomes
        // positive; the go-to button on the AM header in row 2 then scrolls back up below that
        // offset.
        tap(goTo(0, 0));
        int down = cards.computeVerticalScrollOffset();
        assertTrue(down > 0);
        tap(goTo(0, 2));
        assertTrue(cards.computeVerticalScrollOffset() < down);

        // Puebla has no AM station: its "Go to AM" has nowhere to go.
        tap(card(0).findViewById(R.id.tarjeta_radio));
        cards.scrollToPosition(3);
        AppHost.idle();
        tap(card(3).findViewById(R.id.tarjeta_radio));
        // No offset is checked here: the test only requires that this tap ends without an
        // exception.
        tap(goTo(3, 0));
    }

    @Test
    public void tappedStationPlaysAndIsRestoredOnNextStart() throws InterruptedException {
        tap(card(0).findViewById(R.id.tarjeta_radio));
        tap(station(0, 0));
        assertTrue(activity.isPlaying());
        // Station 101 is the first Monterrey station, and its row's background becomes a
        // ColorDrawable of selected_radio_station.
        assertEquals(101, activity.playingRadio.getId());
        int selected = activity.getResources().getColor(R.color.selected_radio_station);
        assertEquals(selected, ((ColorDrawable) station(0, 0).getBackground()).getColor());

        tap(station(0, 2));
        // When a second station is chosen, the first row goes back to list_view_bg_color, so only
        // one row stays highlighted.
        assertEquals(activity.getResources().getColor(R.color.list_view_bg_color), ((ColorDrawable) station(0, 0).getBackground()).getColor());
        assertEquals(selected, ((ColorDrawable) station(0, 2).getBackground()).getColor());
        SharedPreferences playing = activity.getSharedPreferences("radioPlaying", Context.MODE_PRIVATE);
        // The radioPlaying file keeps one entry, keyed by the station id as text, whose value is a
        // set of name=... strings; after the second tap only 103 is left.
        assertEquals(1, playing.getAll().size());
        assertTrue(playing.getStringSet("103", null).contains("name=La Voz del Cerro"));

        XMultiRadioMainActivity next = AppHost.open();
        // The next start reads that entry back as station 103 at city index 0, row 2.
        assertEquals(103, next.playingRadio.getId());
        assertEquals(0, next.playingCityIndex);
        assertEquals(2, next.playingRadioIndex);
    }

    @Test
    public void heartStoresTheFavoriteShownOnNextStart() throws InterruptedException {
        tap(card(2).findViewById(R.id.tarjeta_radio));
        // The heart is the likeButton inside the station row; tapping it stores the favorite under
        // key 302 and does not start playback.
        tap(station(2, 1).findViewById(R.id.likeButton));
        SharedPreferences favorites = activity.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
        assertTrue(favorites.getStringSet("302", null).contains("name=Metrópoli 97"));
        assertFalse(activity.isPlaying());

        XMultiRadioMainActivity next = AppHost.open();
        ViewGroup rows = (ViewGroup) AppHost.cards(next).getChildAt(2).findViewById(R.id.ll_radios);
        ImageView other = (ImageView) rows.getChildAt(0).findViewById(R.id.likeButton);
        ImageView liked = (ImageView) rows.getChildAt(1).findViewById(R.id.likeButton);
        // The drawables are compared by the resource id that Robolectric records when a drawable
        // is created.
        assertEquals(R.drawable.ic_heart_red_36dp, shadowOf(liked.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_heart_gray_36dp, shadowOf(other.getDrawable()).getCreatedFromResId());

        liked.performClick();
        // favorites came from the first activity, but it reads the same named preferences, so the
        // removal made through the second activity shows there.
        assertNull(favorites.getStringSet("302", null));
    }
}
