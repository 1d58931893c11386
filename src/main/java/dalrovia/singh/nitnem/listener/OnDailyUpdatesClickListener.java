package dalrovia.singh.nitnem.listener;

import dalrovia.singh.nitnem.object.DailyUpdates;

/**
 * Receives the DailyUpdates item of the tapped row.
 */
public interface OnDailyUpdatesClickListener {
    void onItemClick(DailyUpdates item);
}
