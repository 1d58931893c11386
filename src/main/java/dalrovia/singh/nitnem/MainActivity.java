/*
 * Builds the start screen's menu from addSection calls. Each call adds a MainMenuItem and its
 * target Activity class to two parallel lists, and MainListAdapter shows the items in a
 * RecyclerView. A tap looks up the screen by the item's stored index and starts it. The toolbar
 * search filters the adapter as the user types, the share action offers the app to others, and an
 * AdMob banner loads at start.
 */
package dalrovia.singh.nitnem;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import dalrovia.singh.nitnem.adapter.MainListAdapter;
import dalrovia.singh.nitnem.listener.OnItemClickListener;
import dalrovia.singh.nitnem.object.MainMenuItem;

/**
 * The start screen: one row per section of the app. Tapping a row opens that section's screen.
 */
public class MainActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private MainListAdapter mAdapter;
    private Toolbar toolbar;
    ArrayList<MainMenuItem> items = new ArrayList<>();
    /**
     * The screen of each row, at the row's index.
     */
    ArrayList<Class<?>> screens = new ArrayList<>();

    /**
     * The new item's index is items.size() before the add, so it always equals its position in
     * screens: the first call gets index 0 and screens.get(0). Both lists grow together and must
     * never be changed apart.
     */
    void addSection(Class<?> screen, String titleEnglish, String titlePunjabi, String description, int logo) {
        items.add(new MainMenuItem(items.size(), titleEnglish, titlePunjabi, description, logo));
        screens.add(screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        GlobalApp.setupActionBar(this, "Nitnem", false, false);

        // ADmob integration
        AdView av = (AdView) findViewById(R.id.admob);
        // addTestDevice marks the listed device so it is served test ads; other devices get
        // ordinary ones.
        av.loadAd(new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build());

        // Punjabi titles are written for the WebAkhar font.
        addSection(HukamnamaSahibActivity.class, "Hukamnama Sahib", "hukmnwmw swihb", "Today's Hukamnama from Sri Harmandir Sahib", R.drawable.main_hukamnama_sahib);
        // The call order sets both the row order and each row's index; this row gets index 1.
        addSection(SearchShabadActivity.class, "Search Shabad", "Sbd Kojo", "Search Gurbani by words", R.drawable.main_search_shabad);
        addSection(RozanaEkShabadHistoryActivity.class, "Rozana Ek Shabad", "rozwnw ie`k Sbd", "One shabad every day", R.drawable.main_rozana_ek_shabad);
        addSection(NitnemAudioActivity.class, "Nitnem Audio", "inqnym AwfIE", "Download and listen to Nitnem banis", R.drawable.main_nitnem_audio);
        addSection(NitnemTraslationListActivity.class, "Nitnem Translation", "inqnym ArQ", "Nitnem banis with Punjabi and English translation", R.drawable.main_nitnem_translation);
        addSection(TatkraRaaganKaActivity.class, "Tatkra Raagan Ka", "qqkrw rwgW kw", "Index of Raags of Sri Guru Granth Sahib", R.drawable.main_tatkra_raagan_ka);
        addSection(TatkraShabdanKaActivity.class, "Tatkra Shabdan Ka", "qqkrw SbdW kw", "Index of Shabads of Sri Guru Granth Sahib", R.drawable.main_tatkra_shabdan_ka);
        addSection(NanakshahiCalendarActivity.class, "Nanakshahi Calendar", "nwnkSwhI kYlMfr", "Sikh Jantri with Gurpurabs and historical days", R.drawable.main_nanakshahi_calendar);
        addSection(DailyUpdatesNewActivity.class, "Daily Updates", "rozwnw jwxkwrI", "Daily updates and Gurpurab greetings", R.drawable.main_daily_updates);
        addSection(DailyUpdatesActivity.class, "Daily Updates Blog", "rozwnw jwxkwrI blOg", "Older daily updates", R.drawable.main_daily_updates_blog);
        addSection(MotivationalStoryActivity.class, "Motivational Stories", "pRyrnwdwiek khwxIAW", "Stories that inspire", R.drawable.main_motivational_stories);
        addSection(SikhStoriesActivity.class, "Sikh Stories", "is`K swKIAW", "Sakhis from Sikh history", R.drawable.main_sikh_stories);
        addSection(SantMaskeenJiActivity.class, "Sant Maskeen Ji", "sMq mskIn jI", "Thoughts of Sant Singh Maskeen Ji", R.drawable.main_sant_maskeen_ji);
        addSection(SikhGurdwarasActivity.class, "Sikh Gurdwaras", "is`K gurduAwry", "Historical Gurdwaras", R.drawable.main_sikh_gurdwaras);
        addSection(SikhArticlesActivity.class, "Sikh Articles", "is`K lyK", "Articles on Sikh history", R.drawable.main_sikh_articles);
        addSection(GurbaniVicharActivity.class, "Gurbani Wallpapers", "gurbwxI vwlpypr", "Set and share Gurbani wallpapers", R.drawable.main_gurbani_wallpapers);
        addSection(VideosListActivity.class, "Videos", "vIfIE", "Sikh videos", R.drawable.main_videos);
        addSection(PunjabiNewspapersActivity.class, "Punjabi Newspapers", "pMjwbI AKbwr", "All popular Punjabi newspapers", R.drawable.main_punjabi_newspapers);
        addSection(OtherAppsActivity.class, "Other Apps", "hor AYps", "More apps from us", R.drawable.main_other_apps);
        addSection(WaheguruSimranListActivity.class, "Waheguru Simran", "vwihgurU ismrn", "Listen to Waheguru Simran", R.drawable.logo_waheguru_simran);
        addSection(GurdwaraVirtualTourListActivity.class, "Gurdwara Virtual Tours", "gurduAwry vrcuAl tUr", "Virtual tours of historical Gurdwaras", R.drawable.logo_live_kirtan);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv1);
        // The list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(MainMenuItem item) {
                // The index comes from the item, not from the adapter position. A row therefore
                // still opens the right screen when search filtering hides rows above it; Search
                // Shabad keeps index 1 even when it is shown first.
                Intent intent = new Intent(MainActivity.this, screens.get(item.getIndex()));
                // The videos screen shows the playlist it is given.
                if (screens.get(item.getIndex()) == VideosListActivity.class) {
                    intent.putExtra("list_id", "PLsikhVideos");
                    intent.putExtra("list_title", "Sikh Videos");
                }
                startActivity(intent);
            }
        };

        // Every addSection call must come before the list is handed to the adapter here.
        mAdapter = new MainListAdapter(items, this, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Set when the menu is created; null until onCreateOptionsMenu runs.
     */
    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Reuses the Waheguru Simran list's menu, which supplies the search_channel and share
        // items this screen looks up.
        menuInflater.inflate(R.menu.menu_waheguru_simran_list, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.search_channel);

        searchView = (SearchView) searchItem.getActionView();
        // Links the view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the whole toolbar width instead of its default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // filter the menu when query text changes
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on every keystroke, so the list narrows as the user types. mAdapter exists
                // by now because onCreate runs before the menu is created.
                mAdapter.getFilter().filter(query);
                // Returning false keeps the SearchView's default behaviour, such as showing
                // suggestions.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                // Returning false lets the SearchView also carry out its default submit action.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only share is handled here; every other item, including search, goes on to super.
        if (item.getItemId() == R.id.share) {
            GlobalApp.shareApp(MainActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }
}
