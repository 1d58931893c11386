/*
 * Holds one tour's name, description, logo and page url as package-visible fields that the tour
 * list copies into rows.
 */
package dalrovia.singh.nitnem;

public class GurdwaraVirtualTour {
    String name;
    String description;
    String logo;
    String url;

    public GurdwaraVirtualTour(String name, String description, String logo, String url) {
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.url = url;
    }
}
