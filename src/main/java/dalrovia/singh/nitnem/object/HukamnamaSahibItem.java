/*
 * Mutable data holder with an index, two titles, an address, hukamnamaSahib text and an
 * availability flag. The four-argument constructor leaves hukamnamaSahib null and available false
 * until their setters are called. The empty constructor leaves every field at its default.
 */
package dalrovia.singh.nitnem.object;

public class HukamnamaSahibItem {

    private int index;
    private String title;
    private String titlePunjabi;
    private String address;
    private String hukamnamaSahib;
    private boolean available;

    public HukamnamaSahibItem() {}

    /**
     * Argument order is index, titlePunjabi, title, address; swapping the two titles would still
     * compile because both are Strings.
     */
    public HukamnamaSahibItem(int index, String titlePunjabi, String title, String address) {
        this.index = index;
        this.title = title;
        this.titlePunjabi = titlePunjabi;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getHukamnamaSahib() {
        return hukamnamaSahib;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePunjabi() {
        return titlePunjabi;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setHukamnamaSahib(String hukamnamaSahib) {
        this.hukamnamaSahib = hukamnamaSahib;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitlePunjabi(String titlePunjabi) {
        this.titlePunjabi = titlePunjabi;
    }
}
