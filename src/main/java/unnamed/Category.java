package unnamed;

/**
 * A category of radios, cached under type 3.
 */
public class Category extends Item {
}
