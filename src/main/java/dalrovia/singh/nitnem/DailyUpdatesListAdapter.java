/*
 * Binds DailyUpdate records to RecyclerView rows that show a title, a category and an asset image
 * picked by category and title, and filters the rows by text. The adapter keeps two lists:
 * updates, the full list handed in, and alFiltered, the one rows are drawn from. alFiltered starts
 * as the very same list object. Items the caller adds to updates therefore show after
 * notifyDataSetChanged, until a non-empty filter swaps in a new list. Row taps reach the
 * constructor's OnItemClickListener through ViewHolder.bind.
 */
package dalrovia.singh.nitnem;

import android.content.Context;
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

public class DailyUpdatesListAdapter extends RecyclerView.Adapter<DailyUpdatesListAdapter.ViewHolder> implements Filterable {

    /**
     * The caller's list itself, not a copy; the filter reads it but never changes it.
     */
    private ArrayList<DailyUpdate> updates;
    private final OnItemClickListener listener;
    private Context context;
    /**
     * Every position used by getItemCount and onBindViewHolder indexes this list, never updates.
     */
    private List<DailyUpdate> alFiltered;
    public interface OnItemClickListener {
        void onItemClick(DailyUpdate item);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public DailyUpdatesListAdapter(Context context, ArrayList<DailyUpdate> al, OnItemClickListener listener) {

        this.context = context;
        updates = al;
        this.listener = listener;
        alFiltered = updates;
    }

    /**
     * Returns a file name under the daily_updates asset folder, matching topicName exactly and
     * case-sensitively. The starting value is kept only for "Nanakshahi Date", which no branch
     * changes. For example, "Sikh History" gives "sikh_history.jpg", while "Hukamnama Sahib" is
     * refined by the text of topic. A null topicName throws.
     */
    String getImageName(String topicName, String topic) {
        String imgName = "nanakshahi_date.jpg";

        if (topicName.equals("Hukamnama Sahib")) {
            // the first place found in the title decides the image
            if (topic.contains("\u0a38\u0a70\u0a27\u0a3f\u0a06")) {
                imgName = "golden_temple_evening.jpg";
            } else if (topic.contains("\u0a38\u0a4d\u0a30\u0a40 \u0a39\u0a30\u0a3f\u0a2e\u0a70\u0a26\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1c\u0a40")) {
                imgName = "golden_temple_morning.jpg";
            } else if (topic.contains("\u0a38\u0a3c\u0a39\u0a40\u0a26 \u0a17\u0a70\u0a1c")) {
                imgName = "sheedan_sahib.jpg";
            } else if (topic.contains("\u0a28\u0a28\u0a15\u0a3e\u0a23\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                imgName = "nankana_sahib.jpg";
            } else if (topic.contains("\u0a38\u0a40\u0a38 \u0a17\u0a70\u0a1c \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                imgName = "sis_ganj_sahib.jpg";
            } else if (topic.contains("\u0a26\u0a41\u0a16\u0a28\u0a3f\u0a35\u0a3e\u0a30\u0a28 \u0a38\u0a3e\u0a39\u0a3f\u0a2c,  \u0a2a\u0a3e\u0a24\u0a38\u0a3c\u0a3e\u0a39\u0a40 \u0a6f, \u0a2a\u0a1f\u0a3f\u0a06\u0a32\u0a3e")) {
                imgName = "dukhniwaran_sahib_patiala.jpg";
            } else if (topic.contains("\u0a05\u0a15\u0a3e\u0a32 \u0a24\u0a16\u0a3c\u0a24 \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                imgName = "akal_takhat_sahib.jpg";
            } else if (topic.contains("\u0a2c\u0a70\u0a17\u0a32\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                imgName = "bangla_sahib.jpg";
            } else if (topic.contains("\u0a39\u0a1c\u0a3c\u0a42\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                imgName = "hazur_sahib.jpg";
            } else {
                // A Hukamnama title containing none of the fixed strings gets this generic
                // Hukamnama image, not the category default.
                imgName = "other_hukamnama.jpg";
            }

        } else if (topicName.equals("Breaking News")) {
            imgName = "breaking_news.jpg";
        } else if (topicName.equals("Sikh History")) {
            imgName = "sikh_history.jpg";
        } else if (topicName.equals("Sikh Event")) {
            imgName = "sikh_events.jpg";
        } else if (topicName.equals("Motivational Story")) {
            imgName = "motivational_story.jpg";
        } else if (topicName.equals("Shabad Vichar")) {
            imgName = "shabad_vichar.jpg";
        } else if (topicName.equals("Katha Vichar - Maskeen Ji")) {
            imgName = "maskeen_ji.jpg";
        } else if (topicName.equals("Sikhism Article")) {
            imgName = "sikhism_article.jpg";
        } else if (topicName.equals("Other")) {
            imgName = "other.jpg";
        } else if (!topicName.equals("Nanakshahi Date")) {
            // unknown category: no image name
            imgName = "";
        }

        return imgName;

    }

    /**
     * Gives the full list, not the filtered one shown on screen.
     */
    public ArrayList<DailyUpdate> getAl() {
        return updates;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a worker thread. An empty query restores the full list.
                // Otherwise rows whose title or category contains the query in any letter case are
                // kept, and a null title or category throws.
                // The shown list alFiltered is replaced only in publishResults, on the UI thread.
                String charString = charSequence.toString();
                List<DailyUpdate> filteredList;
                if (charString.isEmpty()) {
                    // For an empty query the result is updates itself, so alFiltered again points
                    // at the caller's list and later additions show up.
                    filteredList = updates;
                } else {
                    filteredList = new ArrayList<>();
                    // Example: the query "hist" matches a row whose category is "Sikh History",
                    // because both sides are lower-cased before contains.
                    for (DailyUpdate row : updates) {

                        // match on title or category
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) || row.getCategory().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Both possible results of performFiltering are ArrayLists (updates or the new
                // list), so this cast holds.
                alFiltered = (ArrayList<DailyUpdate>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {

        // While a filter is active this can be smaller than updates.size().
        return alFiltered.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        viewHolder.titleView.setText(alFiltered.get(i).getTitle());
        viewHolder.categoryView.setText(alFiltered.get(i).getCategory());

        String imgpath = "file:///android_asset/daily_updates/" + getImageName(alFiltered.get(i).getCategory(), alFiltered.get(i).getTitle());
        GlobalApp.loadImage(viewHolder.imageView, imgpath);

        // Each bind sets a new click listener, so a recycled holder always reports the item it
        // currently shows.
        viewHolder.bind(alFiltered.get(i), listener);

    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_daily_updates, parent, false);

        // The holder looks up its views once, at creation, and onBindViewHolder only sets their
        // content.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView titleView, categoryView;
        ImageView imageView;

        public ViewHolder(View v) {
            super(v);

            layout = (LinearLayout) v.findViewById(R.id.ll1);

            titleView = (TextView) v.findViewById(R.id.tvtitle);
            categoryView = (TextView) v.findViewById(R.id.tvCategory);

            imageView = (ImageView) v.findViewById(R.id.ivLogo);
        }

        public void bind(final DailyUpdate item, final DailyUpdatesListAdapter.OnItemClickListener listener) {
            // The click is attached to the ll1 layout rather than to the whole item view.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

        public interface OnItemClickListener {
            void onItemClick(DailyUpdate item);
        }

    }
}
