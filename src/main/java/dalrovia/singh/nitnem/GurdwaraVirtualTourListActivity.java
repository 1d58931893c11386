/*
 * fetchJob gives FetchGurdwarasVirtualTourList the tours list to fill. showFetched turns each tour
 * into a four-string row, and open passes the row's url on as the "link" extra.
 */
package dalrovia.singh.nitnem;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Lists the Gurdwara virtual tours that FetchGurdwarasVirtualTourList fetches. Tapping one opens
 * its tour page in FacebookPageActivity.
 */
public class GurdwaraVirtualTourListActivity extends WaheguruSimranListActivity {

    ArrayList<GurdwaraVirtualTour> tours = new ArrayList<>();

    public GurdwaraVirtualTourListActivity() {
        screenTitle = "Gurdwara Virtual Tours";
        fetchedAction = "data_fetched";
    }

    @Override
    Runnable fetchJob() {
        return new FetchGurdwarasVirtualTourList(tours, this);
    }

    @Override
    void showFetched() {
        for (GurdwaraVirtualTour tour : tours) {
            // The index order is fixed: name, description, logo, url. open reads the url back as
            // row[3].
            rows.add(new String[]{tour.name, tour.description, tour.logo, tour.url});
        }
    }

    @Override
    void open(String[] row) {
        Intent intent = new Intent(getBaseContext(), FacebookPageActivity.class);
        intent.putExtra("link", row[3]);
        startActivity(intent);
    }
}
