/*
 * Shows one page at a time of a video playlist fetched as JSON over HTTP, and opens
 * FacebookPageActivity with a YouTube watch link for the tapped video. onCreate reads the title
 * and list id from the Intent, builds baseUrl, and starts the first httpRequest when the network
 * is up. httpRequest fetches requestUrl on a worker thread, parses the entries and the two page
 * tokens, and replaces videos on the UI thread. The next and previous buttons build requestUrl
 * from baseUrl plus the stored token, so paging depends on the tokens saved by the last finished
 * response. A banner ad is requested last.
 */
package dalrovia.singh.nitnem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosListActivity extends AppCompatActivity {
    ListView list;
    private Toolbar toolbar;
    /**
     * The playlist id comes from the Intent's "list_id" extra and is put into baseUrl.
     */
    String listId;
    ProgressBar progressBar;
    VideoAdapter adapter;

    ArrayList<Video> videos = new ArrayList<Video>();
    // "NO_TOKEN" marks that the API returned no further page in that direction
    String nextToken = "NO_TOKEN";
    String prevToken = "NO_TOKEN";
    /**
     * baseUrl is the first-page request. For any other page, a pageToken is appended to it: with
     * token "T", requestUrl becomes baseUrl + "&pageToken=T".
     */
    String baseUrl;
    /**
     * This is the address the next httpRequest fetches; the paging buttons set it just before they
     * call httpRequest.
     */
    String requestUrl;

    FloatingActionButton nextButton;
    FloatingActionButton prevButton;
    /**
     * Fetches requestUrl on a background thread, replaces videos with that page and updates both
     * tokens. The list is refreshed only when the response code is 200; any other code only hides
     * the progress bar.
     */
    public void httpRequest(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The page is collected here and replaces videos on the UI thread, so the list
                // never changes under the ListView. For any response other than 200, the list keeps
                // its page and only the progress bar is hidden.
                final ArrayList<Video> page = new ArrayList<>();
                try{
                    URL url = new URL(requestUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // getResponseCode sends the request. An exception here, for example with no
                    // route to the host, goes to the outer catch and leaves the progress bar
                    // visible.
                    int responseCode =urlConnection.getResponseCode();
                    System.out.println("res code : "+responseCode);
                    if(HttpURLConnection.HTTP_OK == responseCode){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line = null;
                        StringBuilder responseData = new StringBuilder();
                        try {
                            // Lines are joined with '\n'. After a read error, whatever was read so
                            // far is still parsed.
                            while((line = reader.readLine()) != null) {
                                responseData.append(line);
                                responseData.append('\n');
                            }
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                reader.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(responseData == null){
                            return ;
                        }

                        String response = responseData.toString();
                        try{
                            // If the body is not JSON, this throws and the error is printed. The
                            // UI update below then still runs with an empty page, which clears the
                            // list, while both tokens keep their earlier values.
                            JSONObject json = new JSONObject(response);
                            try{
                                // A missing key makes getString throw, which marks that direction
                                // as having no page. A last page, for instance, has no
                                // nextPageToken, so the next button then shows "Already at last
                                // page".
                                nextToken = json.getString("nextPageToken");
                            }
                            catch (Exception ex){
                                nextToken = "NO_TOKEN";
                            }
                            try{
                                prevToken= json.getString("prevPageToken");
                            }
                            catch (Exception ex) {
                                prevToken= "NO_TOKEN";
                            }

                            // A missing "items" array throws to the outer JSON catch, leaving page
                            // empty.
                            JSONArray items = json.getJSONArray("items");
                            for(int i=0;i<items.length();i++){
                                // Each entry is parsed on its own. An entry lacking any of the
                                // keys, such as one with no "high" thumbnail, is skipped silently
                                // and the rest still load.
                                try{
                                    JSONObject jsonClass = items.getJSONObject(i);




                                    // itemId is only printed; the video is identified by
                                    // resourceId.videoId.
                                    String itemId = jsonClass.getString("id");


                                    JSONObject snippet = jsonClass.getJSONObject("snippet");
                                    String title = snippet.getString("title");


                                    JSONObject rid = snippet.getJSONObject("resourceId");
                                    String videoId = rid.getString("videoId");

                                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                    JSONObject  high =thumbnails.getJSONObject("high");
                                    String thumbnailUrl = high.getString("url");

                                    // The constructor takes the thumbnail, the id and the title,
                                    // in that order.
                                    page.add(new Video(thumbnailUrl,videoId,title));
                                    System.out.println(title);
                                    System.out.println(itemId);
                                    System.out.println(thumbnailUrl);
                                    System.out.println();
                                }catch (Exception ex){

                                }




                            }

                        }
                        catch (Exception ex){
                            ex.printStackTrace();

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                videos.clear();
                                videos.addAll(page);
                                // After the list is replaced, this makes the ListView query
                                // getCount and getView again.
                                adapter.notifyDataSetChanged();
                            }
                        });


                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Runs after both the 200 branch and the other branch; an exception thrown
                    // earlier skips it.
                    urlConnection.disconnect();


                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }).start();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_list);
        list = findViewById(R.id.lvVideos);
        adapter = new VideoAdapter();
        list.setAdapter(adapter);
        progressBar = findViewById(R.id.pbvideoslist);
        String title = getIntent().getStringExtra("list_title");
        listId = getIntent().getStringExtra("list_id");

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a connection the tap only shows a toast and nothing opens.
                if(GlobalApp.isNetworkConnected(VideosListActivity.this)){
                    Intent intent = new Intent(VideosListActivity.this, FacebookPageActivity.class);
                    // The link is the watch address with the tapped videoId appended, and the
                    // title travels with it as "video_title".
                    intent.putExtra("link","https://www.youtube.com/watch?v="+videos.get(i).videoId);
                    intent.putExtra("video_title",videos.get(i).title);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(VideosListActivity.this,"Check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // title is null when the Intent has no "list_title" extra.
        GlobalApp.setupActionBar(this,title,false,false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // maxResults=50 caps each page at 50 entries, so longer playlists need the paging buttons.
        baseUrl=GlobalApp.configPart12+"playlistItems?part=snippet&maxResults=50&playlistId="+listId+"&key="+GlobalApp.apiKey1;
        requestUrl = baseUrl;
        GlobalApp.decodeConfig();

        // With no network, no request is made. Both tokens are still "NO_TOKEN", so the paging
        // buttons only show toasts and the list stays empty.
        if(GlobalApp.isNetworkConnected(this)){
            progressBar.setVisibility(View.VISIBLE);
            httpRequest();
        }
        else{
            Toast.makeText(this,"Check your internet connection",Toast.LENGTH_SHORT).show();
        }
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token comes from the last finished response, so on the last page the next
                // button only shows a toast.
                if(nextToken.equals("NO_TOKEN")){
                    Toast.makeText(VideosListActivity.this,"Already at last page",Toast.LENGTH_SHORT).show();
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);
                    requestUrl = baseUrl +"&pageToken="+ nextToken;
                    httpRequest();
                }

            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(prevToken.equals("NO_TOKEN")){
                    Toast.makeText(VideosListActivity.this,"Already at first page",Toast.LENGTH_SHORT).show();
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);
                    // On the first page the response has no prevPageToken, so this branch is
                    // reached only after moving forward at least once.
                    requestUrl = baseUrl +"&pageToken="+ prevToken;
                    httpRequest();
                }
            }
        });



        //Ads
        AdView mAdView = (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();


        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // The up arrow finishes this screen, and the result still comes from the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * One playlist entry as parsed from the response: the title, the video id used for the watch
     * link, and the thumbnail address.
     */
    class Video{
        String title;
        String videoId;
        String thumbnailUrl;
        public Video(String thumbnailUrl,String videoId,String title){

            this.thumbnailUrl = thumbnailUrl;
            this.videoId=videoId;
            this.title = title;
        }

    }
    /**
     * Reads videos directly, so every change to videos must be followed by notifyDataSetChanged on
     * the UI thread.
     */
    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Video p = (Video) getItem(position);
            // convertView is not reused, so each call inflates a new row and starts a new
            // thumbnail load.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_video, parent, false);
            TextView tvTitle = layout.findViewById(R.id.tvTitle);
            ImageView thumbnail= layout.findViewById(R.id.ivThumbnail);
            tvTitle.setText(p.title);
            GlobalApp.loadImage(thumbnail,p.thumbnailUrl);
            return layout;
        }


    }

}
