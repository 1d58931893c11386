/*
 * Shows a list of DailyUpdate entries in a RecyclerView, with each row displaying only the entry's
 * title. The adapter inflates each row, and the nested ViewHolder caches the title view and the
 * clickable container. Every bind re-attaches a click handler that hands the row's DailyUpdate to
 * the supplied listener.
 */
package dalrovia.singh.nitnem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dalrovia.singh.nitnem.R;
import dalrovia.singh.nitnem.listener.OnDailyUpdatesClickListener;
import dalrovia.singh.nitnem.DailyUpdate;

public class DailyUpdatesAdapter extends RecyclerView.Adapter<DailyUpdatesAdapter.ViewHolder> {

    /**
     * Backing list read by position; its size is the item count, so it must not be null.
     */
    private ArrayList<DailyUpdate> dailyUpdates;
    private Context context;
    private OnDailyUpdatesClickListener listener;

    public DailyUpdatesAdapter(ArrayList<DailyUpdate> dailyUpdates, Context context, OnDailyUpdatesClickListener listener) {
        this.dailyUpdates = dailyUpdates;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dailyUpdates.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.titleView.setText(dailyUpdates.get(position).getTitle());

        // Rebinding replaces the container's click handler, so a recycled holder reports the item
        // it now shows rather than the one it showed before.
        holder.bind(dailyUpdates.get(position), listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_motivational_story, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView titleView;

        public ViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.ll1);
            titleView = v.findViewById(R.id.tvtitle);

        }

        public void bind(final DailyUpdate item, final OnDailyUpdatesClickListener clickListener) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(item);
                }
            });
        }

    }
}
