/*
 * Lists the Nitnem audio tracks, marks the ones already present in the app's external files
 * folder, and plays or downloads a track when it is tapped. On first launch a worker thread copies
 * the bundled SQLite asset to DB_PATH, and only then does loadPathItems read the path_names table;
 * later launches read it straight away. Tapping a track that is not on disk sends
 * DownloaderService an "already_downloading" request. A broadcast of that action, caught by
 * downloadStatusReceiver, then opens a confirm dialog that calls startDownload, or shows a wait
 * toast. Both receivers are registered in onResume and removed in onPause, so broadcasts are
 * handled only while the screen is in front.
 */
package dalrovia.singh.nitnem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class NitnemAudioActivity extends AppCompatActivity {
    /**
     * Opened and closed inside loadPathItems; it is not held open between calls.
     */
    SQLiteDatabase database;
    /**
     * checkDataBase and copyDataBase join DB_PATH and DB_NAME directly, so DB_PATH must keep its
     * trailing separator.
     */
    public static String DB_PATH = "/data/data/com.example.sikhism/database/";
    /**
     * Also the asset name that copyDataBase opens, so the asset and the copied file share this
     * name.
     */
    public static String DB_NAME = "db_path";

    PathListAdapterAudio pathAdapter;
    /**
     * Holds the display order of the list; positions in it are the indexes sent to
     * DownloaderService and read back from broadcasts. It is replaced only on the UI thread.
     */
    ArrayList<PathItem1> pathItems = new ArrayList<>();
    ListView pathList;
    private Toolbar toolbar;
    /**
     * Set from the "already_downloading" broadcast and read when the dialog's Download button is
     * pressed; -1 means no index came with it.
     */
    int downloadIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nitnem_audio);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this, "Nitnem Audio", false, false);

        pathList = (ListView) findViewById(R.id.lvPathList);
        pathAdapter = new PathListAdapterAudio();
        pathList.setAdapter(pathAdapter);
        // Only the file's existence decides the path: present means load now on the UI thread,
        // absent means copy first on a worker thread.
        boolean dbExist = checkDataBase();
        if (dbExist) {
            loadPathItems();
        } else {
            try {
                // Copy the bundled database in the background, then load the list
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(NitnemAudioActivity.this);
                            // This branch runs only when the database file is missing, so
                            // dbExist is false here and the copy and load always run. The
                            // stored "version" records which app version did the copy.
                            if (!settings.getString("version", "").equals(version) || !dbExist) {
                                settings.edit().putString("version", version).commit();
                                copyDataBase(NitnemAudioActivity.this);
                                // Runs on the worker thread, and only if the copy left a file.
                                // loadPathItems fills the list on the UI thread.
                                if (checkDataBase())
                                    NitnemAudioActivity.this.loadPathItems();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AdView mAdView = (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();
        mAdView.loadAd(adRequest);
        GlobalApp.decodeConfig();
    }

    /**
     * Checks existence only, so an empty or partial file still returns true; that is why
     * copyDataBase deletes its output when it fails.
     */
    static boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Copies the asset named DB_NAME to DB_PATH in 1024-byte chunks, creating the folder first.
     * Errors are printed, and whatever was already written is deleted. The app's start calls it
     * too when the file is absent.
     */
    static void copyDataBase(Context context) {
        try {
            // mkdirs returns false when the folder already exists, and the result is ignored; if
            // the folder truly cannot be made, FileOutputStream throws below.
            new File(DB_PATH).mkdirs();
            InputStream input = context.getAssets().open(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;
            OutputStream output = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, and the > 0 test stops the loop. For
            // example, a 2500-byte asset is written as 1024, 1024, then 452 bytes.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            //Close the streams
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial file so that checkDataBase reports it absent and the next launch
            // copies again.
            new File(DB_PATH + DB_NAME).delete();
        }
    }

    void loadPathItems() {
        // Rows load only while the list is empty; the click listener below is set on every call,
        // loaded or not.
        if (pathItems.size() == 0) {
            // Collected here and swapped into pathItems on the UI thread, as a first launch
            // loads on a worker.
            final ArrayList<PathItem1> items = new ArrayList<>();
            database = openOrCreateDatabase(DB_PATH + DB_NAME, Context.MODE_PRIVATE, null);
            // Selects rows with path_id below 60, ascending by path_id, with the limit built into
            // the selection string. Each row needs the four columns read below; getColumnIndex
            // returns -1 for a missing column.
            Cursor pathCursor = database.query("path_names", null, "path_id<" + 60, null, null, null, "path_id");
            while (pathCursor.moveToNext()) {
                int id = pathCursor.getInt(pathCursor.getColumnIndex("path_id"));
                String punjabiName = pathCursor.getString(pathCursor.getColumnIndex("path_name_punjabi"));
                String englishName = pathCursor.getString(pathCursor.getColumnIndex("path_name_english"));
                String fileName = pathCursor.getString(pathCursor.getColumnIndex("path_file_name"));
                items.add(new PathItem1(id, punjabiName, englishName, fileName, false));
            }
            pathCursor.close();
            database.close();
            // Inserted at position 0 after the query, so each queried row sits one place later
            // than its cursor order; the first row, for example, is at position 1.
            items.add(0, new PathItem1(1000, "inqnym bwxIAwN", "Japji Sahib, Jaap Sahib, Tav Parsad Sawaiye, Chopai Sahib, Anand Sahib", "allnitnem.3gp", false));
            // Appended last, so with n queried rows the list has n+2 items and this entry is at
            // position n+1.
            items.add(new PathItem1(1001, "vwihgurU ismrn", "Waheguru Simran", "simran.mp3", false));
            // The app-specific external files folder, built by hand. The click listener rebuilds
            // the same path to play a file, so the two must change together.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator
                    + "data" + File.separator + getPackageName() + File.separator + "files");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // list() returns null when the folder cannot be read, and then no item is marked
            // downloaded.
            String[] files = dir.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    for (int j = 0; j < items.size(); j++) {
                        // Matches on the exact file name only. The break marks just the first item
                        // with that name, so a second item sharing it stays unmarked.
                        if (files[i].equals(items.get(j).fileName)) {
                            items.get(j).downloaded = true;
                            break;
                        }
                    }
                }
            }
            // Reached from both onCreate and the first-launch worker thread; posting keeps
            // pathItems and the adapter touched only on the UI thread. On the UI thread already,
            // runOnUiThread runs the block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pathItems.clear();
                    pathItems.addAll(items);
                    pathAdapter.notifyDataSetChanged();
                }
            });
        }
        pathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // i is the list position, so it indexes pathItems directly, including the two
                // added entries.
                if (pathItems.get(i).downloaded) {
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                    intent.putExtra("url", Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator
                            + "data" + File.separator + getPackageName() + File.separator + "files" + File.separator + pathItems.get(i).fileName);
                    intent.putExtra("title", pathItems.get(i).englishName);
                    intent.putExtra("desc", "");
                    intent.putExtra("from", "listen bani");
                    startActivity(intent);
                } else {
                    if (GlobalApp.isNetworkConnected(getBaseContext())) {
                        // This does not start the download itself; the service gets the
                        // "already_downloading" action with the position, and the dialog or toast
                        // follows from downloadStatusReceiver.
                        startService(new Intent(getBaseContext(), DownloaderService.class)
                                .setAction("already_downloading").putExtra("download_index", i));
                    } else {
                        GlobalApp.showToast(getBaseContext(), "Check your internet connection !");
                    }
                }
            }
        });
    }


    /**
     * Binds pathItems to rows, with a play icon for files already on disk and a download icon
     * otherwise. It reads the outer list, so notifyDataSetChanged must follow any change to it.
     */
    public class PathListAdapterAudio extends BaseAdapter {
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
            // A fresh row is inflated on each call; the recycled view passed in is not reused.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_nitnem_audio, viewGroup, false);
            TextView tvPunjabi, tvEnglish;
            ImageView ivDownload;
            tvPunjabi = (TextView) view.findViewById(R.id.tvPathNameInPunjabi);
            tvEnglish = (TextView) view.findViewById(R.id.tvPathNameInEnglish);
            ivDownload = (ImageView) view.findViewById(R.id.ivDownload);
            PathItem1 pathItem = (PathItem1) getItem(i);
            ivDownload.setImageResource(pathItem.downloaded ? R.drawable.ic_play : R.drawable.ic_file_download);
            tvPunjabi.setText(pathItem.punjabiName);
            // The Punjabi names depend on this asset font to render.
            tvPunjabi.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf"), Typeface.NORMAL);
            tvEnglish.setText(pathItem.englishName);
            return view;
        }
    }

    /**
     * One list entry: the database id (or 1000 and 1001 for the two added items), both names, and
     * the file name that is matched against the files folder and used for download and playback.
     * It also holds a downloaded flag, which the receiver flips.
     */
    class PathItem1 {
        int id;
        String punjabiName, englishName;
        String fileName;
        boolean downloaded;

        public PathItem1(int id, String punjabiName, String englishName, String fileName, boolean downloaded) {
            this.id = id;
            this.punjabiName = punjabiName;
            this.englishName = englishName;
            this.fileName = fileName;
            this.downloaded = downloaded;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's Up arrow simply closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registration in onResume; unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        unregisterReceiver(downloadStatusReceiver);
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // myReceiver gets "downloading_completed" and "downloading", and downloadStatusReceiver
        // gets "downloading_completed" and "already_downloading", so a completion broadcast
        // reaches both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("downloading_completed");
        intentFilter.addAction("downloading");
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("downloading_completed");
        intentFilter1.addAction("already_downloading");

        registerReceiver(downloadStatusReceiver, intentFilter1);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Registered in onResume for the "downloading" and "downloading_completed" actions.
     */
    MyReceiver myReceiver = new MyReceiver();
    BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("downloading_completed")) {
                // The position defaults to 0, so a completion broadcast without it marks the first
                // item downloaded. A position outside pathItems throws.
                int position = intent.getIntExtra("position", 0);
                pathItems.get(position).downloaded = true;
                pathAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("already_downloading")) {
                // A true extra of the same name leads to the wait toast; false or absent opens the
                // confirm dialog, but only if an index came with it.
                if (!intent.getBooleanExtra("already_downloading", false)) {
                    downloadIndex = intent.getIntExtra("download_index", -1);
                    if (downloadIndex != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NitnemAudioActivity.this);
                        builder.setTitle("Download");
                        builder.setMessage("You need to download audio file.");
                        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reads the field at press time, so a later broadcast that changed
                                // downloadIndex before the press would download that later index.
                                startDownload(downloadIndex);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    GlobalApp.showToast(getBaseContext(), "Already downloading. Please wait !!");
                }
            }
        }
    };

    /**
     * Sends DownloaderService the position, the item's file name and its English name under the
     * "start_downloading" action; index must be a valid pathItems position.
     */
    void startDownload(int index) {
        Intent intent = new Intent(getBaseContext(), DownloaderService.class);
        intent.setAction("start_downloading");
        intent.putExtra("position", index);
        intent.putExtra("file_name", pathItems.get(index).fileName);
        intent.putExtra("path_name", pathItems.get(index).englishName);
        startService(intent);
    }
}
