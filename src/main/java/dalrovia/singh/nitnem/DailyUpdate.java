/*
 * A plain mutable value holder with no checks: every string starts null and id starts 0 until a
 * constructor or setter fills it.
 */
package dalrovia.singh.nitnem;

/**
 * One daily update. The list fills id, title and category; the single item fetch fills all five.
 */
public class DailyUpdate {

    private int id;
    private String title;
    private String category;
    private String description;
    private String imageurl;

    /**
     * Leaves every field at its default, for a caller that fills the object field by field through
     * the setters.
     */
    public DailyUpdate() {
    }

    /**
     * description and imageurl stay null here, so a row built this way needs setDescription and
     * setImageurl before those getters return text.
     */
    public DailyUpdate(int id, String title, String category) {
        this.id = id;
        this.title = title;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
