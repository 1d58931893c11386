/*
 * Opens the "Gurbani Wallpapers" screen and waits until the first picture in its RecyclerView has
 * loaded. It then checks that row's set-wallpaper and share buttons. A shadow of WallpaperManager
 * stores the last bitmap passed to setBitmap, so the test can compare it with the bitmap the row
 * shows.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GurbaniVicharActivityTest.ShadowWallpapers.class)
public class GurbaniVicharActivityTest {
    /** Keeps the wallpaper set (Robolectric's own shadow fails on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpapers {
        /**
         * Static because Robolectric creates the shadow instances itself. Nothing shown resets it
         * between tests.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    GurbaniVicharActivity screen;
    View row;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        screen = TestSupport.openFromMain("Gurbani Wallpapers");
        RecyclerView list = screen.findViewById(R.id.rv1);
        // Picasso hands over its results on a 200 ms timer of the fake clock
        TestSupport.waitUntil(() -> {
            // Each poll advances the fake clock by 100 ms. The row counts as loaded once its
            // progress bar pb1 is GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.pb1).getVisibility() == View.GONE;
        });
        // The screen must list exactly three pictures.
        assertEquals(3, list.getAdapter().getItemCount());
        row = list.getChildAt(0);
    }

    @Test
    public void setWallpaperSetsTheShownPicture() {
        row.findViewById(R.id.ivChangeWallpaper).performClick();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        ImageView shown = row.findViewById(R.id.iv1);
        // assertSame requires the very bitmap object shown, not just an equal one.
        assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(), ShadowWallpapers.wallpaper);
    }

    @Test
    public void shareSendsThePictureAsAnImage() throws Exception {
        row.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's provider authority. Reading it back through the
        // content resolver and decoding it must give a height of 400.
        assertEquals("dalrovia.singh.nitnem.provider", picture.getAuthority());
        Bitmap sent = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(picture));
        assertEquals(400, sent.getHeight());
    }
}
