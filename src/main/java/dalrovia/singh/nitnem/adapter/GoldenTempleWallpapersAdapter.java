/*
 * Displays wallpaper images from a list of URL strings, loading each into its row with Picasso. On
 * every bind the row's progress bar is shown, and Picasso shows a placeholder drawable until the
 * image arrives, then hides the bar. The set-wallpaper and share buttons are then rewired to the
 * two listeners. Both listeners receive the row's ImageView, not the URL, so they work from
 * whatever the view currently holds.
 */
package dalrovia.singh.nitnem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import dalrovia.singh.nitnem.R;
import dalrovia.singh.nitnem.listener.SetWallpaperClickListener;
import dalrovia.singh.nitnem.listener.ShareGoldenTempleWallpaperClickListener;

public class GoldenTempleWallpapersAdapter extends RecyclerView.Adapter<GoldenTempleWallpapersAdapter.ViewHolder> {

    Context context;
    /**
     * URL strings, one per row, passed to Picasso in position order.
     */
    ArrayList<String> wallpapers;
    SetWallpaperClickListener setWallpaperListener;
    ShareGoldenTempleWallpaperClickListener shareListener;

    public GoldenTempleWallpapersAdapter(Context context, ArrayList<String> wallpapers, SetWallpaperClickListener setWallpaperListener, ShareGoldenTempleWallpaperClickListener shareListener) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.setWallpaperListener = setWallpaperListener;
        this.shareListener = shareListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        String url = wallpapers.get(position);

        // Reset to visible on each bind because a recycled holder may have had its bar hidden by
        // an earlier successful load.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Loading is asynchronous; the success callback hides the bar on this holder once Picasso
        // has set the image.
        Picasso.get().load(url).placeholder(R.drawable.placeholder).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Both handlers pass this holder's image view, so a tap acts on the image shown in the
        // same row.
        holder.bindSetWallpaperListener(setWallpaperListener);
        holder.bindShareListener(shareListener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_wallpaper_gt_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * image shows the wallpaper; the two buttons forward that same view to their listeners.
         */
        ImageView image, shareButton, setWallpaperButton;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv1);
            shareButton = itemView.findViewById(R.id.ivShare);
            setWallpaperButton = itemView.findViewById(R.id.ivChangeWallpaper);
            progressBar = itemView.findViewById(R.id.pb1);
        }

        void bindSetWallpaperListener(final SetWallpaperClickListener listener) {
            setWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(image);
                }
            });
        }

        void bindShareListener(final ShareGoldenTempleWallpaperClickListener listener) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(image);
                }
            });
        }
    }
}
