/*
 * Asks PlayerService to restart when the connectivity status from GlobalApp becomes 1 or 2 after
 * being different.
 */
package dalrovia.singh.nitnem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Starts at 0 and is updated on every broadcast, so the same status 1 or 2 arriving twice in a
     * row triggers only one restart.
     */
    int lastStatus;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        int status = GlobalApp.getConnectivityStatus(context);
        if (status == 1 || 2 == status) {
            if(lastStatus!=status) {
                Intent serviceIntent = new Intent(context, PlayerService.class).setAction("restart");
                context.startService(serviceIntent);
            }
        }
        lastStatus = status;
    }
}
