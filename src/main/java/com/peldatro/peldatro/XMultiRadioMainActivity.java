/*
 * Builds a single recycler list as the screen, loads the radios on the shared executor and, back
 * on the UI thread, groups them into city cards whose adapter reports likes back to onFavorite.
 * Playback keeps one MediaPlayer at a time, because playRadio releases the old one before
 * preparing the next. selectedRadioLayout and statePlayButton are never written in this class, and
 * refreshPlayingState recolours them, so they must be set before it runs. Favorites are saved per
 * radio id in the private favoritePreferences store.
 */
package com.peldatro.peldatro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatro.peldatro.adapter.RadiosByCityAdapter;
import com.peldatro.peldatro.ypylibs.view.YPYRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Api;
import unnamed.City;
import unnamed.Executors;
import unnamed.Radio;
import unnamed.RadioRepository;

/**
 * The app's start: loads the content off the UI thread, then shows one card per city with its
 * radios, plays the tapped radio and keeps the liked ones in "favoritePreferences".
 */
public class XMultiRadioMainActivity extends Activity implements RadiosByCityAdapter.FavoriteListener {

    public ArrayList<TextView> frequencyViews = new ArrayList<TextView>();
    public Radio playingRadio;
    /**
     * Both indexes start at -1, before any radio has been chosen.
     */
    public int playingCityIndex = -1;
    public int playingRadioIndex = -1;
    public RelativeLayout selectedCityBar;
    public RelativeLayout selectedRadioLayout;
    public ImageView statePlayButton;

    private YPYRecyclerView list;
    private MediaPlayer player;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new YPYRecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);

        // The config load and list read run off the UI thread, and only the finished list is
        // handed back through runOnUiThread, since views may be touched only on the UI thread.
        Executors.getInstance().getExecutor().execute(() -> {
            RadioRepository repository = RadioRepository.getInstance();
            repository.loadConfig(this);
            // The list is read by type key 9 and cast unchecked, so a list holding anything but
            // Radio fails only later, when showCities reads its elements.
            ArrayList<Radio> radios = (ArrayList<Radio>) repository.getList(9);
            runOnUiThread(() -> showCities(radios));
        });
    }

    /**
     * Groups the radios by city, in the order the cities first appear, one card each.
     */
    private void showCities(ArrayList<Radio> radios) {
        // A LinkedHashMap keeps cards in the order cities first appear. For example, radios in
        // cities A, B, A give card A with two radios, then card B with one. A null list gives no
        // cards.
        Map<String, City> byName = new LinkedHashMap<String, City>();
        if (radios != null) {
            for (Radio radio : radios) {
                City city = byName.get(radio.getCityName());
                if (city == null) {
                    city = new City(radio.getCityName());
                    byName.put(radio.getCityName(), city);
                }
                city.getRadios().add(radio);
            }
        }
        ArrayList<City> cities = new ArrayList<City>(byName.values());
        RadiosByCityAdapter adapter = new RadiosByCityAdapter(this, cities, Api.baseUrl + "images/",
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adapter.setFavoriteListener(this);
        list.setAdapter(adapter);
    }

    public boolean isPlaying() {
        // False before the first playRadio call, and also while a new stream is still preparing.
        return player != null && player.isPlaying();
    }

    public void playRadio(Radio radio, ArrayList<Radio> radios) {
        playingRadio = radio;
        // Releasing the previous player first keeps only one stream playing and frees its
        // resources.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        // prepareAsync returns at once, so playback starts from this listener when the stream is
        // ready rather than blocking the UI thread.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(radio.getLink());
            player.prepareAsync();
        } catch (IOException e) {
            // On failure the new player stays unprepared, so isPlaying reports false.
            Log.e("XMultiRadio", "cannot play " + radio.getLink(), e);
        }
    }

    /**
     * Puts back the colour of the row selected before and the play icon of its card.
     */
    public void clearPlayingState() {
        if (selectedRadioLayout != null) {
            selectedRadioLayout.setBackgroundColor(getResources().getColor(R.color.list_view_bg_color));
            // Climbs three parents from the row to its card to find the card's play icon. A change
            // in the row's nesting depth breaks this cast or the lookup.
            View card = (View) selectedRadioLayout.getParent().getParent().getParent();
            ((ImageView) card.findViewById(R.id.statePlayButton)).setImageResource(R.drawable.ic_play_24dp);
        }
    }

    /**
     * Shows the selected row and the playing icon on its card.
     */
    public void refreshPlayingState() {
        selectedRadioLayout.setBackgroundColor(getResources().getColor(R.color.selected_radio_station));
        statePlayButton.setImageResource(R.drawable.ic_playing_24dp);
    }

    @Override
    public void onFavorite(Radio radio, boolean liked) {
        SharedPreferences.Editor editor = getSharedPreferences("favoritePreferences", MODE_PRIVATE).edit();
        // The radio id as text is the preference key, so liking the same radio twice overwrites
        // one entry and unliking removes it.
        String id = Long.toString(radio.getId());
        if (liked) {
            editor.putStringSet(id, radio.toStringSet());
        } else {
            editor.remove(id);
        }
        // apply writes to disk in the background, and the radio's in-memory flag is set right
        // after.
        editor.apply();
        radio.setFavorite(liked);
    }
}
