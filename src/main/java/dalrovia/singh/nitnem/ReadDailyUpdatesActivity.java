/*
 * Shows one daily update by one of two routes, chosen by the launching intent. With an "id" extra,
 * fetchJob replaces the parent's blog job with FetchDailyUpdateSingleItem, which fills the shared
 * dailyUpdate. updateReceiver then reacts to the "daily_updates_singleitem_fetched" action by
 * copying title, text and picture into the views inherited from ReadSikhStoryActivity. Without
 * "id", every step is the parent's, only against another blog and layout.
 */
package dalrovia.singh.nitnem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

/**
 * Shows one daily update. Opened with "id" it is fetched from the admin pages by
 * FetchDailyUpdateSingleItem and shown when its broadcast arrives; opened with "postid" and
 * "title" it is read from the daily updates blog as ReadSikhStoryActivity does.
 */
public class ReadDailyUpdatesActivity extends ReadSikhStoryActivity {
    /**
     * Filled by FetchDailyUpdateSingleItem off the UI thread, and read by updateReceiver only once
     * the fetched broadcast arrives.
     */
    DailyUpdate dailyUpdate = new DailyUpdate();

    public ReadDailyUpdatesActivity() {
        // These are fields inherited from ReadSikhStoryActivity; setting them in the constructor
        // makes them ready before onCreate runs.
        blogId = "4660049087847820697";
        layoutId = R.layout.activity_read_daily_updates;
    }

    /**
     * Registered only while resumed.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("daily_updates_singleitem_fetched")) {
                GlobalApp.setupActionBar(ReadDailyUpdatesActivity.this, dailyUpdate.getTitle(), false, false);
                textView.setText(dailyUpdate.getDescription());
                imageView.setVisibility(View.VISIBLE);
                GlobalApp.loadImage(imageView, dailyUpdate.getImageurl(), R.drawable.placeholder);
                // progressDialog belongs to the parent, and dismissing it here ends the wait for
                // the id route.
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened by "id" there is no title yet; the update's own title replaces this one.
        if (getIntent().getStringExtra("title") == null) {
            // Writing the extra back into the launching intent lets the parent's onCreate read a
            // title on both routes.
            getIntent().putExtra("title", "Daily Updates");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    Runnable fetchJob() {
        if (!getIntent().hasExtra("id")) {
            return super.fetchJob();
        }
        // The id is sent as text, so id 2 is passed as "2". getIntExtra gives 0 only when "id" is
        // present but stored as another type.
        return new FetchDailyUpdateSingleItem(String.valueOf(getIntent().getIntExtra("id", 0)), dailyUpdate, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(updateReceiver, new IntentFilter("daily_updates_singleitem_fetched"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateReceiver);
    }
}
