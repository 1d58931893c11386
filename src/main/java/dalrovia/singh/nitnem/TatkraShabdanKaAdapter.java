/*
 * Binds TatkraShabdanKaItem entries to RecyclerView rows and reports taps through
 * OnItemClickListener. The constructor stores the caller's list and listener and puts the context
 * in a static field. Each ViewHolder reads that static field to load the row font, so an adapter
 * must be constructed before any holder is created. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills its two text views and attaches a click handler for the item at that
 * position.
 */
package dalrovia.singh.nitnem;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TatkraShabdanKaAdapter extends RecyclerView.Adapter<TatkraShabdanKaAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, so any change the caller makes shows up after a notify
     * call.
     */
    private ArrayList<TatkraShabdanKaItem> items;
    private final OnItemClickListener listener;
    // Used by ViewHolder to load the typeface from assets
    private static Context context;

    public TatkraShabdanKaAdapter(Context context, ArrayList<TatkraShabdanKaItem> data,OnItemClickListener listener) {
        TatkraShabdanKaAdapter.context = context;
        this.items = data;
        this.listener = listener;
    }
    @NonNull
    @Override
    public TatkraShabdanKaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_tatkra, viewGroup, false);

        return new ViewHolder(layout);

    }

    /**
     * Returns the same list the adapter reads, so changes made through it also need a notify call
     * before they show.
     */
    public ArrayList<TatkraShabdanKaItem> getAl(){
        return items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(items.get(position).text);
        // The empty-string prefix makes the int into text; setText with a bare int would look it
        // up as a resource id.
        viewHolder.pageView.setText(""+ items.get(position).pageNo);
        // Rebinding a recycled holder replaces its click listener, so a tap always reports the
        // item currently shown.
        viewHolder.bind(items.get(position), listener);

    }

    public interface OnItemClickListener {
        void onItemClick(TatkraShabdanKaItem item);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView pageView;
        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll1);
            // The font is loaded once per holder rather than once per bind, since holders are
            // reused across positions.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "WebAkharThick.ttf");
            titleView = (TextView) itemView.findViewById(R.id.tv1);
            pageView = (TextView) itemView.findViewById(R.id.tv2);
            titleView.setTypeface(typeface);
            pageView.setTypeface(typeface);


        }
        public interface OnItemClickListener {
            void onItemClick(TatkraShabdanKaItem item);
        }
        /**
         * The click is set on the ll1 container, so a tap anywhere in the row reports the item.
         */
        public void bind(final TatkraShabdanKaItem item, final TatkraShabdanKaAdapter.OnItemClickListener listener) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
