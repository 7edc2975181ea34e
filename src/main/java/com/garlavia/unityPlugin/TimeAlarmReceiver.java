/*
 * Turns an alarm broadcast into a status-bar notification: it reads the id, small icon resource,
 * title and text from the intent extras, then posts an auto-cancelling notification on the
 * "time_alarm" channel that opens PluginActivity when tapped.
 */
package com.garlavia.unityPlugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class TimeAlarmReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent)
	{
        if (PluginActivity.DEBUG_LOG)
            System.out.println("TimeAlarmReceiver.onReceive-------------");

		
		Bundle bundle = intent.getExtras();
		// A missing key reads as 0, and a later alarm with the same notifyID replaces the
		// notification already shown.
		int notifyID = bundle.getInt("notifyID");
		
		int iconID = bundle.getInt("iconID");
		String title = bundle.getString("title");
		String subject = bundle.getString("subject");

        if (PluginActivity.DEBUG_LOG)
            System.out.println("TimeAlarmReceiver notifyID = "+notifyID+" iconID = "+iconID +" title = "+title+" subject = "+subject);

		Intent notificationIntent = new Intent(context, PluginActivity.class);
		// 设置PendingIntent
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 with an identical intent means every notification shares one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context, "time_alarm").setContentTitle(title)
				.setContentText(subject).setSmallIcon(iconID).setContentIntent(contentIntent)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O, and the channel must exist before notify or nothing
		// shows; re-creating an existing channel id changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel("time_alarm", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		notificationManager.notify(notifyID, notification);
	}

	
}
