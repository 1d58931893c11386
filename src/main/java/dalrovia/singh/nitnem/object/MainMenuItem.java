/*
 * Immutable menu entry whose fields are fixed by the constructor and read by MainListAdapter for
 * rows and searching.
 */
package dalrovia.singh.nitnem.object;

public class MainMenuItem {

    private int index;
    /**
     * Searched case-insensitively together with description, so neither may be null when a query
     * is applied.
     */
    private String titleEnglish;
    private String titlePunjabi;
    private String description;
    /**
     * Drawable resource id; MainListAdapter passes it to setImageResource.
     */
    private int logo;

    public MainMenuItem(int index, String titleEnglish, String titlePunjabi, String description, int logo) {
        this.index = index;
        this.titleEnglish = titleEnglish;
        this.titlePunjabi = titlePunjabi;
        this.description = description;
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public int getLogo() {
        return logo;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public String getTitlePunjabi() {
        return titlePunjabi;
    }
}
