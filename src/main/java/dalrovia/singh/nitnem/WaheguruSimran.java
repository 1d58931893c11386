/*
 * A data holder for one simran track: display name, description, logo image url and the url played
 * on tap.
 */
package dalrovia.singh.nitnem;

public class WaheguruSimran {
    String name;
    String description;
    String logo;
    String url;

    public WaheguruSimran(String name, String description, String logo, String url) {
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.url = url;
    }
}
