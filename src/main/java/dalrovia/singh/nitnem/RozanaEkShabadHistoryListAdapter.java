/*
 * Turns a list of history items into two-line rows, reusing a recycled row whenever the list view
 * offers one.
 */
package dalrovia.singh.nitnem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the title and date of each history item. The list is kept by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
public class RozanaEkShabadHistoryListAdapter extends BaseAdapter {
    ArrayList<RozanShabadHistoryItem> items;

    public RozanaEkShabadHistoryListAdapter(ArrayList<RozanShabadHistoryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when none is recycled. A reused row is fully overwritten because
        // both texts are always set.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_tatkra, viewGroup, false);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv1);
        TextView tvDate = (TextView) view.findViewById(R.id.tv2);
        tvTitle.setText(items.get(i).title);
        tvDate.setText(items.get(i).details);
        return view;
    }
}
