/*
 * Called by GoldenTempleWallpapersAdapter's share button with that row's image view.
 */
package dalrovia.singh.nitnem.listener;

import android.widget.ImageView;

public interface ShareGoldenTempleWallpaperClickListener {
    void onItemClick(ImageView item);
}
