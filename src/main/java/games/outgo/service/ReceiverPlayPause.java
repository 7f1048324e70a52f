/*
 * Broadcast receiver whose onReceive ignores every intent, so any broadcast delivered to it has no
 * effect.
 */
package games.outgo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverPlayPause extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
