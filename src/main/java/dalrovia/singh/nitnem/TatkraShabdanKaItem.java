/*
 * One list entry: a page number and the text shown for it.
 */
package dalrovia.singh.nitnem;

public class TatkraShabdanKaItem {
    int pageNo;
    String text;
    public TatkraShabdanKaItem(int pageNo,String text){
        this.pageNo = pageNo;
        this.text =  text;
    }
}
