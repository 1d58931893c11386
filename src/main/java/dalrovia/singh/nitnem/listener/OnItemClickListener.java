/*
 * Callback MainListAdapter calls with the MainMenuItem of a tapped row.
 */
package dalrovia.singh.nitnem.listener;

import dalrovia.singh.nitnem.object.MainMenuItem;

public interface OnItemClickListener {
    void onItemClick(MainMenuItem item);
}
