package unnamed;

import java.util.ArrayList;

/**
 * A city card of the list: the city's name and the radios that play in it.
 */
public class City extends Item {

    /**
     * Final and filled in place through getRadios; the list itself is never replaced.
     */
    private final ArrayList<Radio> radios = new ArrayList<Radio>();

    public City(String name) {
        this.name = name;
    }

    public ArrayList<Radio> getRadios() {
        return this.radios;
    }
}
