/*
 * Pairs two strings set once by the constructor; fields are package-private.
 */
package dalrovia.singh.nitnem.object;

public class Items {

    String first;
    String second;

    public Items(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
