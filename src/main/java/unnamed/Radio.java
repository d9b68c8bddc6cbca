/*
 * Holds a station's stream link, descriptive fields, AM or FM frequency and place, plus a favorite
 * flag kept alongside Item's id, name and image. The band is chosen from the am string alone, and
 * toStringSet flattens the fields into key=value entries for storage.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A radio station. A radio with an AM frequency is AM, else FM.
 */
public class Radio extends Item implements Cloneable {

    private String link;
    private String tags;
    private String genre;
    private String am;
    private double fm;
    private String country;
    private String state;
    private String city;
    private boolean favorite;

    public Radio(long id, String name, String link) {
        this.id = id;
        this.name = name;
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTags() {
        return this.tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * The subtitle is the genre.
     */
    public String getSubtitle() {
        return this.genre;
    }

    public String getAmFrequency() {
        return this.am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    public void setFm(double fm) {
        this.fm = fm;
    }

    public String getCountryName() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCityName() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The frequency alone, such as "99.3" or "1030".
     */
    public String getFrequency() {
        // An empty or null am picks fm. For example, fm 99.3 gives "99.3", and an fm never set
        // gives "0.0".
        return TextUtils.isEmpty(this.am) ? String.valueOf(this.fm) : this.am;
    }

    /**
     * The frequency with its band, such as "99.3 FM".
     */
    public String getFrequencyText() {
        return getFrequency() + (TextUtils.isEmpty(this.am) ? " FM" : " AM");
    }

    /**
     * The "key=value" entries that RadioRepository.loadFavorites reads back.
     */
    public Set<String> toStringSet() {
        // Null text becomes an empty value, so a radio with no tags stores "tags=". fm is always
        // written as a double, such as "fm=99.3". The id is not among the entries.
        Set<String> set = new HashSet<String>();
        set.add("name=" + value(this.name));
        set.add("link=" + value(this.link));
        set.add("tags=" + value(this.tags));
        set.add("img=" + value(this.img));
        set.add("genre=" + value(this.genre));
        set.add("am=" + value(this.am));
        set.add("fm=" + this.fm);
        set.add("country=" + value(this.country));
        set.add("state=" + value(this.state));
        set.add("city=" + value(this.city));
        return set;
    }

    private static String value(String text) {
        return text != null ? text : "";
    }

    public Radio copy() {
        try {
            // Radio implements Cloneable, so clone cannot throw here. The copy is shallow and
            // shares the same field values.
            return (Radio) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
