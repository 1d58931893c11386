/*
 * Lists the main menu entries in a RecyclerView and lets a search query narrow them. Two lists are
 * kept: items is the full set and alFiltered is what the rows show. They start as the same list,
 * and the Filter replaces alFiltered with a matching subset and refreshes the view. Each bound row
 * shows the logo, Punjabi and English titles and the description, and sets a bundled typeface on
 * the Punjabi title. It also wires a click that passes the row's MainMenuItem to the listener.
 */
package dalrovia.singh.nitnem.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dalrovia.singh.nitnem.R;
import dalrovia.singh.nitnem.listener.OnItemClickListener;
import dalrovia.singh.nitnem.object.MainMenuItem;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.ViewHolder> implements Filterable {

    private Context context;
    private ArrayList<MainMenuItem> items;
    /**
     * Rows currently shown; getItemCount and onBindViewHolder index into this list, never into
     * items.
     */
    private List<MainMenuItem> alFiltered;
    private OnItemClickListener listener;

    public MainListAdapter(ArrayList<MainMenuItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.alFiltered = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the full, unfiltered list, even while a query is narrowing the rows.
     */
    public ArrayList<MainMenuItem> getAl() {
        return items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence query) {

                String charString = query.toString();
                List<MainMenuItem> result;
                // An empty query restores every entry by reusing the full list itself rather than
                // a copy.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<MainMenuItem> filteredList = new ArrayList<>();
                    for (MainMenuItem row : items) {

                        // Case-insensitive substring match on English title or description; for
                        // example, query "SAHIB" keeps a row titled "Japji Sahib". Both fields
                        // must be non-null here.
                        if (row.getTitleEnglish().toLowerCase().contains(charString.toLowerCase())
                                || row.getDescription().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs this on the UI thread after performFiltering finishes on a worker
                // thread; the cast holds because both branches produce an ArrayList.
                alFiltered = (ArrayList<MainMenuItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return alFiltered.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.logoView.setImageResource(alFiltered.get(position).getLogo());
        holder.titlePunjabiView.setText(alFiltered.get(position).getTitlePunjabi());
        holder.titleEnglishView.setText(alFiltered.get(position).getTitleEnglish());
        holder.descriptionView.setText(alFiltered.get(position).getDescription());

        // Loads the WebAkharThick.ttf font from the app's assets for the Punjabi title, on each
        // bind.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "WebAkharThick.ttf");
        holder.titlePunjabiView.setTypeface(typeface);

        holder.bind(alFiltered.get(position), listener);

    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_lvmain, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView logoView;
        TextView titleEnglishView;
        TextView titlePunjabiView;
        TextView descriptionView;

        public ViewHolder(View v) {
            super(v);

            container = (LinearLayout) v.findViewById(R.id.ll1);
            logoView = v.findViewById(R.id.ivLogo);
            titleEnglishView = v.findViewById(R.id.tvTitleEnglish);
            titlePunjabiView = v.findViewById(R.id.tvTitlePunjabi);
            descriptionView = v.findViewById(R.id.tvDescription);

        }

        /**
         * Replaces any previous click handler, so a recycled row reports the item it now shows.
         */
        public void bind(final MainMenuItem item, final OnItemClickListener clickListener) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(item);
                }
            });
        }

    }
}
