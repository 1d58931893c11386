/*
 * Shows a list of entries read from the asset sggs/t1.txt and opens ReadGurbaniActivity at the
 * chosen entry's page. onCreate sets up the toolbar, the fonts and a ListView backed by MyAdapter,
 * then calls loadItems. loadItems parses the asset on a worker thread and hands the finished list
 * to the UI thread. The items list is the shared state: MyAdapter reads it for every row, the
 * click handler reads it by position, and it is changed only inside the runnable posted to the UI
 * thread. A banner ad is requested at the end of onCreate.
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TatkraRaaganKaActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Starts empty, so the screen shows no rows until loadItems posts its result.
     */
    ArrayList<ItemClass> items = new ArrayList<ItemClass>();


    /**
     * Opens the asset off the UI thread so reading the file does not block the screen. Lines are
     * parsed into a local list, and only the finished list is added to items, so the adapter never
     * sees a half-filled list.
     */
    void loadItems(){

        (new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ItemClass> loaded = new ArrayList<ItemClass>();
                BufferedReader bufferedReader = null;
                try{
                    // Each line is "text~pageNo"
                    InputStream inputStream = getAssets().open("sggs/t1.txt");
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;


                    // readLine returns null at end of file, which ends the loop. An empty file
                    // gives an empty list and the screen shows no rows.
                    for( ; ; ){
                        line = bufferedReader.readLine();
                        if(line == null) break;
                        // For a line such as "abc~12", s[0] is "abc" and s[1] is "12", giving an
                        // item with pageNo 12. A line with no "~" makes s[1] throw
                        // ArrayIndexOutOfBoundsException, and a page that is not a number throws
                        // NumberFormatException; either one ends the read.
                        String[] s = line.split("~");
                        loaded.add(new ItemClass(Integer.parseInt(s[1]),s[0]));
                    }
                    // The adapter reads items, so the lines go into it and the change is announced
                    // on the UI thread once the whole file is in.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }catch (Exception ex){
                    // Any failure, including a missing asset, is only printed. Lines read before
                    // the failure are not shown.
                    ex.printStackTrace();
                }finally{
                    // Closing in finally releases the asset stream on both success and failure,
                    // and an error on close is ignored.
                    try { if (bufferedReader != null) bufferedReader.close(); } catch (Exception e) {}
                }

            }
        })).start();


    }
    /**
     * Assigned in onCreate before loadItems starts, so the posted runnable always finds it set.
     */
    MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tatkra_ragan_ka);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GlobalApp.setupActionBar(this,"qqkrw rwgW kw",true,false);
        TextView tvTitle1 = findViewById(R.id.tvTitle1);
        TextView tvTitle2 = findViewById(R.id.tvTitle2);

        // The same asset font is applied to both header views; rows load it again in getView.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        tvTitle1.setTypeface(typeface);
        tvTitle2.setTypeface(typeface);

        ListView lv = findViewById(R.id.lv1);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The check runs before the Intent is built, so with no network nothing opens and
                // only a toast is shown.
                if(!GlobalApp.isNetworkConnected(getBaseContext())){
                    GlobalApp.showToast(getBaseContext(),"Check your internet connection");
                    return;
                }
                Intent intent;

                intent = new Intent(getBaseContext(), ReadGurbaniActivity.class);
                // putExtra with a char stores a char extra, so the receiving screen must read it
                // with getCharExtra.
                intent.putExtra("ch",'G');
                // i is the row position, which is also the index into items because rows are drawn
                // in list order.
                intent.putExtra("page_no",items.get(i).pageNo);
                intent.putExtra("extra",items.get(i).text);


                startActivity(intent);


            }
        });
        loadItems();


        //Ads
        AdView mAdView = (AdView) findViewById(R.id.admob);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // Tapping the toolbar's up arrow finishes this screen, and the return value still
            // comes from the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Reads the outer items list directly, so calling notifyDataSetChanged after items changes is
     * enough to refresh the ListView.
     */
    public class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // The passed-in view is not reused, so each call inflates a fresh row and loads the
            // font again.
            View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_tatkra, viewGroup, false);

            Typeface typeface = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");

            TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
            TextView tv2 = (TextView) layout.findViewById(R.id.tv2);

            tv1.setTypeface(typeface);
            tv2.setTypeface(typeface);

            tv1.setText(items.get(i).text);
            // Prefixing an empty string turns the int page into text; an int passed alone would be
            // taken by setText as a resource id.
            tv2.setText(""+ items.get(i).pageNo);

            return layout;
        }


    }

    /**
     * One parsed line: pageNo is the number after "~" and text is the part before it.
     */
    class ItemClass{
        int pageNo;
        String text;
        public ItemClass(int pageNo,String text){
            this.pageNo = pageNo;
            this.text =  text;
        }
    }


}
