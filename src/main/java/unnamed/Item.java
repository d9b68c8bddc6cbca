package unnamed;

/**
 * Base of the repository's list items: an id, a name, an image and the flag that marks an item
 * found in another list (favorites). Two items are equal when their ids are.
 */
public class Item {

    protected long id;
    protected String name;
    protected String img;
    protected boolean flagged;

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return this.img;
    }

    public void setImage(String img) {
        this.img = img;
    }

    /**
     * The image's address: the image itself when it is one, else the image under the given
     * address folder.
     */
    public String getImageUrl(String folder) {
        return this.img.contains("://") ? this.img : folder + this.img;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id counts, across subclasses too: a Radio and a City with the same id are
        // equal. hashCode follows the same id, so hash maps agree with equals.
        return other instanceof Item && ((Item) other).id == this.id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.id);
    }
}
