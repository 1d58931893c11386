/*
 * Called by GoldenTempleWallpapersAdapter's set-wallpaper button with that row's image view.
 */
package dalrovia.singh.nitnem.listener;

import android.widget.ImageView;

public interface SetWallpaperClickListener {
    void onItemClick(ImageView item);
}
