/*
 * A plain holder with package-visible fields, filled once by its constructor.
 * RozanaEkShabadHistoryListAdapter reads title and details directly for display.
 */
package dalrovia.singh.nitnem;

/**
 * One past Rozana Ek Shabad: its audio url, shabad id and, in details, the date it was given.
 */
public class RozanShabadHistoryItem {
    int srno;
    String title;
    String url;
    int shabadId;
    String details;

    public RozanShabadHistoryItem(int srno, String title, String url, int shabadId, String details) {
        this.srno = srno;
        this.title = title;
        this.url = url;
        this.shabadId = shabadId;
        this.details = details;
    }
}
