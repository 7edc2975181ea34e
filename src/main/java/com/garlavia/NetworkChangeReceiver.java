/*
 * When a connectivity-change broadcast arrives and the status lookup reports no connection, it
 * asks the SDK to prompt the user about connectivity; any other action or status does nothing.
 */
package com.garlavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        int status = Util.getConnectivityStatusString(context);
        Log.v("NetworkChangeReceiver");

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (status == Util.TYPE_NOT_CONNECTED) {
                GarlaviaSdk.promptNetworkConnectivity(context);
            }
        }
    }
}
