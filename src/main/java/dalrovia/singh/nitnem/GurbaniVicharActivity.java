/*
 * Shows the wallpaper names from R.array.h7_wallpapers in a vertical list and gives the adapter
 * two callbacks. Both callbacks take the row's ImageView and work on the bitmap it currently
 * shows, obtained through shownBitmap. Setting or sharing a wallpaper therefore only works once
 * that row's image has loaded.
 */
package dalrovia.singh.nitnem;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import dalrovia.singh.nitnem.adapter.GoldenTempleWallpapersAdapter;
import dalrovia.singh.nitnem.listener.SetWallpaperClickListener;
import dalrovia.singh.nitnem.listener.ShareGoldenTempleWallpaperClickListener;

/**
 * Lists the wallpapers named in R.array.h7_wallpapers. Each row sets its picture as the wallpaper
 * or shares it as a PNG through the FileProvider.
 */
public class GurbaniVicharActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    ArrayList<String> wallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gurbani_vichar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this, "Gurbani Wallpapers", false, false);

        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, so the adapter
        // gets a list that can grow or shrink.
        wallpapers = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.h7_wallpapers)));

        mRecyclerView = (RecyclerView) findViewById(R.id.rv1);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        SetWallpaperClickListener setWallpaperListener = new SetWallpaperClickListener() {
            @Override
            public void onItemClick(ImageView item) {
                Bitmap bitmap = shownBitmap(item);
                if (bitmap == null)
                    return;
                try {
                    // setBitmap replaces the wallpaper straight from memory. An IOException or a
                    // missing permission lands in the catch and shows a "Try again" toast.
                    WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
                    Toast.makeText(GurbaniVicharActivity.this, "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GurbaniVicharActivity.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            }
        };

        ShareGoldenTempleWallpaperClickListener shareListener = new ShareGoldenTempleWallpaperClickListener() {
            @Override
            public void onItemClick(ImageView item) {
                Bitmap bitmap = shownBitmap(item);
                if (bitmap == null)
                    return;
                try {
                    // One file under the external cache dir, replaced by every share.
                    File file = new File(getExternalCacheDir(), "wallpaper.png");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect on it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    // The authority must match a FileProvider declared for this package with a
                    // path that covers the external cache. Otherwise getUriForFile throws and the
                    // catch shows its toast.
                    Uri picUri = FileProvider.getUriForFile(GurbaniVicharActivity.this, getPackageName() + ".provider", file);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, picUri);
                    share.setType("image/png");
                    // Lets the chosen app read the content URI without any storage permission of
                    // its own.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share Wallpaper"));
                } catch (Exception e) {
                    // Every failure ends here with the same toast, including the file write
                    // failing when getExternalCacheDir returns null because external storage is
                    // unavailable.
                    e.printStackTrace();
                    Toast.makeText(GurbaniVicharActivity.this, "SD Card missing", Toast.LENGTH_SHORT).show();
                }
            }
        };

        mRecyclerView.setAdapter(new GoldenTempleWallpapersAdapter(this, wallpapers, setWallpaperListener, shareListener));
    }

    /**
     * The picture the row shows, or null with a toast while its image is not a bitmap yet.
     */
    Bitmap shownBitmap(ImageView item) {
        // An image that is still loading is some other drawable, or null, and fails the instanceof
        // test.
        if (item.getDrawable() instanceof BitmapDrawable)
            return ((BitmapDrawable) item.getDrawable()).getBitmap();
        Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
