/*
 * Opens MainActivity whenever this receiver gets a broadcast, reusing the received Intent as the
 * launch intent and logging before and after the start.
 */
package lf.eScale.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lf.eScale.ui.activity.MainActivity;

/*
    服务开机自启动 BroadcastReceiver
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Android creates manifest-declared receivers through a public no-argument constructor, so
     * this empty one must stay.
     */
    public BootReceiver(){

    }
     @Override
     public void onReceive(Context context, Intent intent) {
         Log.e("onReceive", "开机自动启动服务....WWWWWWWWWWWWWWWWWWWWWWWWWWWWW...");

         intent.setClass(context, MainActivity.class);
         // setFlags replaces any flags the broadcast carried; FLAG_ACTIVITY_NEW_TASK is required
         // because the Context handed to a receiver is not an Activity, and startActivity would
         // throw without it.
         intent.setFlags( intent.FLAG_ACTIVITY_NEW_TASK );
         context.startActivity(intent);

         Log.e("onReceive", "开机自动启动服务...CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
     }
}
