/*
 * Checks RadioRepository with the bundled files under the plain Robolectric runner: before each
 * test the shared instance loads its config, and after each one it is released. The integer passed
 * to getList, storeList, storeValue and the other calls picks a list: 9 holds the twelve bundled
 * radios, 5 is the list that flags radios and holds favorites, and 2 is a list that can go to
 * external storage. Several tests change radios in place and read them back through later
 * getList(9) calls.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadioRepositoryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private RadioRepository repository;

    @Before
    public void load() {
        repository = RadioRepository.getInstance();
        repository.loadConfig(ctx);
    }

    @After
    public void release() {
        RadioRepository.getInstance().release();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Radio> radios() {
        // The cast is unchecked. The tests rely on getList(9) giving the same radio objects each
        // time, because they change those objects and then check them again.
        return (ArrayList<Radio>) repository.getList(9);
    }

    @Test
    public void loadsTheBundledFiles() {
        assertTrue(repository.isUiReady());
        assertEquals(1, Prefs.getTheme(ctx));
        assertEquals(12, radios().size());
        assertEquals("Radio Uno", repository.getRadio().getName());
        assertEquals("Monterrey", repository.getRadio().getCityName());
        // The third bundled radio, index 2, shows its frequency as 1030 AM.
        assertEquals("1030 AM", radios().get(2).getFrequencyText());
    }

    @Test
    public void storedListsComeBackFromExternalStorage() {
        // storeList writes to disk only when external storage is mounted;
        // listsStayInMemoryWithoutStorage covers the unmounted case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<Radio> radios = radios();
        repository.storeList(2, radios);
        repository.storeValue(5, radios.get(4));
        // Two storeValue calls add radio 4 and then radio 1 to list 5; after the reload the list
        // holds radio 1 before radio 4, so it does not keep the order of storing.
        repository.storeValue(5, radios.get(1));
        repository.release();

        RadioRepository next = RadioRepository.getInstance();
        assertTrue(next.isCached(2));
        // The new instance knows list 2 is cached but holds nothing for it in memory until
        // refreshList reads it.
        assertNull(next.getList(2));
        next.refreshList(ctx, 2);
        ArrayList<Radio> stored = (ArrayList<Radio>) next.getList(2);
        assertTrue(next.sameContents(radios, stored));
        // Of the stored radios, 1 and 4, the two in list 5, come back flagged, and radio 0 does
        // not.
        assertTrue(stored.get(1).isFlagged() && stored.get(4).isFlagged() && !stored.get(0).isFlagged());
        assertEquals(Arrays.asList(radios.get(1), radios.get(4)), next.getList(5));
        assertTrue(next.hasValue(5, radios.get(4)));

        next.clearList(2);
        assertFalse(next.isCached(2));
        next.release();
        // clearList removes only list 2 from the cache; list 5, written by storeValue, is still
        // cached for the next instance.
        assertTrue(RadioRepository.getInstance().isCached(5));
    }

    @Test
    public void listsStayInMemoryWithoutStorage() {
        // No external storage is mounted in this test, so list 2 lives only in memory and is gone
        // after release.
        repository.storeList(2, radios());
        repository.release();
        assertFalse(RadioRepository.getInstance().isCached(2));
    }

    @Test
    public void favoritesComeBackFlaggedFromPreferences() {
        Radio saved = radios().get(2);
        saved.setLink("https://stream.example.org/listen?station=cerro&format=mp3");
        ctx.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE).edit()
                .putStringSet(Long.toString(saved.getId()), saved.toStringSet()).commit();

        ArrayList<Radio> favorites = (ArrayList<Radio>) repository.loadFavorites(ctx, 5);
        assertEquals(1, favorites.size());
        Radio favorite = favorites.get(0);
        assertEquals(saved, favorite);
        // loadFavorites rebuilds a radio equal to the saved one, flagged and with every field;
        // asked for list 2 it gives an empty list, not null.
        assertTrue(favorite.isFlagged());
        assertEquals("La Voz del Cerro", favorite.getName());
        assertEquals(saved.getLink(), favorite.getLink());
        assertEquals("news, sports", favorite.getTags());
        assertEquals("1030 AM", favorite.getFrequencyText());
        assertEquals("Monterrey", favorite.getCityName());
        assertEquals(0, repository.loadFavorites(ctx, 2).size());
    }

    @Test
    public void marksFlagsAndIds() {
        repository.storeList(5, new ArrayList<Radio>(Collections.singletonList(radios().get(3))));
        // markFlags flags the radios of list 9 that are also in list 5, which here is only radio
        // 3.
        repository.markFlags(radios(), 5);
        assertTrue(radios().get(3).isFlagged());
        assertFalse(radios().get(0).isFlagged());

        // markById returns the index of the radio with the given id and flags it: id 203 is at
        // index 6. An unknown id or an empty list gives -1.
        assertEquals(6, repository.markById(radios(), 203, true));
        assertTrue(radios().get(6).isFlagged());
        assertEquals(-1, repository.markById(radios(), 999, true));
        assertEquals(-1, repository.markById(new ArrayList<Radio>(), 203, true));
    }

    @Test
    public void searchesNamesAndTagsAndComparesLists() {
        // Because "Jazz, Blues" is on radio 7, search("blues") finds it, so matching ignores case.
        // Results keep list order and are copies, not the same objects; no match gives an empty
        // list, while an empty query gives null items.
        radios().get(7).setTags("Jazz, Blues");
        repository.storeList(2, radios());
        ArrayList<Radio> byName = repository.search("Radio").getItems();
        assertEquals(Arrays.asList("Radio Uno", "Radio Minerva", "Radio Zócalo"), names(byName));
        assertNotSame(radios().get(0), byName.get(0));
        assertEquals(Arrays.asList("Radio Uno", "La Voz del Cerro", "Radio Minerva", "Radio Zócalo"), names(repository.search("news").getItems()));
        assertEquals(Arrays.asList("Capital Jazz"), names(repository.search("blues").getItems()));
        assertTrue(repository.search("rap").getItems().isEmpty());
        assertNull(repository.search("").getItems());

        ArrayList<Radio> reversed = new ArrayList<Radio>(radios());
        Collections.reverse(reversed);
        // sameContents is true for the same radios in the same order, false for a reversed or
        // shorter list, and false even for two empty lists.
        assertTrue(repository.sameContents(radios(), new ArrayList<Radio>(radios())));
        assertFalse(repository.sameContents(radios(), reversed));
        assertFalse(repository.sameContents(radios(), byName));
        assertFalse(repository.sameContents(new ArrayList<Radio>(), new ArrayList<Radio>()));
    }

    private static ArrayList<String> names(ArrayList<Radio> radios) {
        ArrayList<String> names = new ArrayList<String>();
        for (Radio radio : radios) {
            names.add(radio.getName());
        }
        return names;
    }
}
