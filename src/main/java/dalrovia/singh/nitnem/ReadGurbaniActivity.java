/*
 * Fetches one Ang of lines from the Gurbani API and lists each line in Gurmukhi with its Punjabi
 * and English translations. onCreate reads the source and page from the intent, shows a modal
 * progress dialog and starts AngJob on a new thread. The job downloads and parses the whole page
 * before it touches any view. It then posts the heading and all lines to the UI thread in one
 * step. Any failure instead posts a toast and closes the screen, and the dialog's Cancel button
 * also closes it.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows every line of one Ang (page_no) of the source ch, under the title the caller passes as
 * extra.
 */
public class ReadGurbaniActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog pd;
    TextView infoView;
    ListView listView;
    /**
     * A single-letter source code that is appended to the request path. It is 'G' when the caller
     * passes no "ch" extra.
     */
    char source;
    /**
     * The Ang to fetch; it is 1 when "page_no" is missing.
     */
    int pageNo;
    /**
     * Touched only on the UI thread. AngJob builds its own list and adds it here inside
     * runOnUiThread.
     */
    ArrayList<GurbaniLine> lines = new ArrayList<>();
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_shabad);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        source = intent.getCharExtra("ch", 'G');
        pageNo = intent.getIntExtra("page_no", 1);
        GlobalApp.setupActionBar(this, intent.getStringExtra("extra"), true, false);

        infoView = (TextView) findViewById(R.id.tvinfo);
        // The heading uses the same akhar font as the Gurmukhi rows.
        infoView.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf"));
        listView = (ListView) findViewById(R.id.lvFullShabad);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        pd = new ProgressDialog(this);
        pd.setTitle("Fetching Data");
        // Back and outside taps can't close the dialog. Cancel is the only way out while loading,
        // and it closes the whole screen, not just the dialog.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pd.dismiss();
                finish();
            }
        });
        pd.show();

        // The job starts after the dialog is shown, so both the success path and the failure path
        // have a showing dialog to dismiss.
        new Thread(new AngJob()).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen, and the call still falls through to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One line of the page: its Gurmukhi text and two translations.
     */
    class GurbaniLine {
        String gurmukhi, punjabi, english;

        public GurbaniLine(String gurmukhi, String punjabi, String english) {
            this.gurmukhi = gurmukhi;
            this.punjabi = punjabi;
            this.english = english;
        }
    }

    /**
     * Fetches GlobalApp.domainName2 + "/angs/" + pageNo + "/" + source. Anything but a 200 with
     * the expected keys toasts and closes the screen.
     */
    class AngJob implements Runnable {
        @Override
        public void run() {
            try {
                // For page_no 5 and ch 'G', the request path ends in "/angs/5/G".
                URL url = new URL(GlobalApp.domainName2 + "/angs/" + pageNo + "/" + source);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // getInputStream throws on an error status such as 404, so a bad status reaches
                // the catch below like any network error.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                // readLine drops the line breaks, which JSON parsing does not need.
                JSONObject jsonObject = new JSONObject(buffer.toString());
                // The heading is built from the page number and source that the response reports,
                // not from the values requested.
                final String heading = "AMg " + jsonObject.getInt("pageno") + " (" + jsonObject.getJSONObject("source").getString("akhar") + ")";

                final ArrayList<GurbaniLine> fetched = new ArrayList<>();
                JSONArray page = jsonObject.getJSONArray("page");
                for (int i = 0; i < page.length(); i++) {
                    // Every key read here is required. One missing key throws a JSONException, and
                    // the whole page is dropped through the catch instead of being shown in part.
                    JSONObject lineObject = page.getJSONObject(i).getJSONObject("line");
                    JSONObject translationObject = lineObject.getJSONObject("translation");
                    fetched.add(new GurbaniLine(lineObject.getJSONObject("gurmukhi").getString("akhar"),
                            translationObject.getJSONObject("punjabi").getJSONObject("default").getString("akhar"),
                            translationObject.getJSONObject("english").getString("default")));
                }

                // All view changes happen together on the main thread. lines is appended to, and
                // only one job runs per screen, so it starts empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoView.setText(heading);
                        lines.addAll(fetched);
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(ReadGurbaniActivity.this, "Network Problem, Try Again", Toast.LENGTH_SHORT).show();
                        // Any failure, from the network or from parsing, closes the screen after
                        // the toast.
                        finish();
                    }
                });
            }
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row, so a Punjabi view hidden below for one line never
            // carries over to another row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_shabad_lines, parent, false);

            TextView gurmukhiView = (TextView) v.findViewById(R.id.tvGurmukhi);
            TextView punjabiView = (TextView) v.findViewById(R.id.tvPunjabi);
            TextView englishView = (TextView) v.findViewById(R.id.tvEnglish);

            Typeface customFont = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
            gurmukhiView.setTypeface(customFont, Typeface.NORMAL);
            punjabiView.setTypeface(customFont, Typeface.NORMAL);

            gurmukhiView.setText(lines.get(position).gurmukhi);
            punjabiView.setText(lines.get(position).punjabi);
            englishView.setText(lines.get(position).english);

            // When the Punjabi translation is blank or only spaces, its view is removed so the row
            // shows just Gurmukhi and English.
            if (lines.get(position).punjabi.trim().isEmpty())
                punjabiView.setVisibility(View.GONE);

            return v;
        }
    }
}
