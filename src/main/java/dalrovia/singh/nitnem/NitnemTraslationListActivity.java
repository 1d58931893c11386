/*
 * Shows a fixed list of eleven Nitnem banis with Punjabi and English names and opens the
 * translation reader for the one tapped. fillList builds the entries, then attaches
 * PathListAdapter and a click listener to the list view. The reader receives the tapped position,
 * the bani's file count and both names.
 */
package dalrovia.singh.nitnem;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class NitnemTraslationListActivity extends AppCompatActivity {
    PathListAdapter pathAdapter;
    ListView pathList;
    ArrayList<PathItem> pathItems = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Order matters: the tapped position is sent as "index", so moving an entry changes what the
     * reader gets for it. It must run after setContentView, since it looks up the list view.
     */
    private void fillList() {
        // The number is the count passed as "files_count"; for example, 39 for Japji Sahib.
        pathItems.add(new PathItem("jpujI swihb", "Japji Sahib", 39));
        pathItems.add(new PathItem("jwpu swihb", "Jaap Sahib", 37));
        pathItems.add(new PathItem("q\u00cd pRswid sv`Xy", "Tav Parsad Sawaiye", 4));
        pathItems.add(new PathItem("rhrwis swihb ", "Rehras Sahib", 26));
        pathItems.add(new PathItem("kIrqn soihlw", "Kirtan Sohila", 5));
        pathItems.add(new PathItem("Sbd hzwry", "Sahbad Hazare", 9));
        pathItems.add(new PathItem("Awn\u00b5d swihb", "Anand Sahib", 18));
        pathItems.add(new PathItem("Awn\u00b5d swihb Cotw", "Anand Sahib (Small)", 3));

        pathItems.add(new PathItem("cOpeI (hmrI kro) ", "Choupai Sahib (Hamri Kro)", 9));
        pathItems.add(new PathItem("cOpeI CotI", "Choupai Sahib (Small)", 4));
        pathItems.add(new PathItem("Ardws", "Ardas", 2));
        // If the layout lacks this view, the list is still filled but no adapter or click handling
        // is attached.
        pathList = (ListView) findViewById(R.id.lvPathList1);

        if (pathList != null) {
            pathAdapter = new PathListAdapter();
            pathList.setAdapter(pathAdapter);
            pathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    android.content.Intent intent = new android.content.Intent(getBaseContext(), ReadNitnemTranslationActivity.class);
                    intent.putExtra("index", i);
                    intent.putExtra("files_count", pathItems.get(i).fileCount);
                    intent.putExtra("path_name_in_english", pathItems.get(i).englishName);
                    intent.putExtra("path_name_in_punjabi",pathItems.get(i).punjabiName);
                    // If a reader is already in the task, CLEAR_TOP closes the activities above it
                    // before the intent is delivered, instead of stacking another reader on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nitnem_traslation_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this, "Nitnem Sahib Translation", false, false);

        fillList();

        AdView mAdView = (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * One row: the Punjabi name, the English name, and the file count sent to the reader.
     */
    class PathItem {
        String punjabiName;

        public PathItem(String punjabiName, String englishName, int fileCount) {
            this.punjabiName = punjabiName;
            this.englishName = englishName;
            this.fileCount = fileCount;
        }

        String englishName;
        int fileCount;
    }

    /**
     * Adapter over pathItems. It inflates a new row per call and draws the Punjabi line in the
     * WebAkharThick asset font.
     */
    public class PathListAdapter extends BaseAdapter {

        public int getCount() {
            return pathItems.size();
        }

        public Object getItem(int i) {
            return pathItems.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_pathlist, viewGroup, false);
            TextView tvPunjabi, tvEnglish;
            tvPunjabi = (TextView) view.findViewById(R.id.tvPathNameInPunjabi);
            tvEnglish = (TextView) view.findViewById(R.id.tvPathNameInEnglish);
            PathItem pathItem = (PathItem) getItem(i);
            tvPunjabi.setText(pathItem.punjabiName);
            // The Punjabi names depend on this asset font to render.
            tvPunjabi.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf"), Typeface.NORMAL);
            tvEnglish.setText(pathItem.englishName);
            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow finishes this screen.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
