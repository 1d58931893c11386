/*
 * Callback DailyUpdatesAdapter calls with the DailyUpdate of a tapped row.
 */
package dalrovia.singh.nitnem.listener;

import dalrovia.singh.nitnem.DailyUpdate;

public interface OnDailyUpdatesClickListener {
    void onItemClick(DailyUpdate item);
}
