/*
 * Handles push messages by reading a JSON payload from the message data. It then either signals an
 * open screen or posts a system notification. onMessageReceived returns early when the call-center
 * screen is resumed or the chat with the same sender is showing; otherwise it calls
 * showNotification. That method picks the target activity from click_action, splits the body on
 * [#] into ids and text, picks a sound with its matching channel, and posts under one fixed id.
 */
package tr.brirovex.istanbul.farmasi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.Notifications;
import tr.brirovex.istanbul.farmasi.app.left_side.CallCenter;
import tr.brirovex.istanbul.farmasi.app.left_side.ChatMessages;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // title, body, sound and click_action must all be present: getString throws JSONException
        // for a missing key, and the catch then drops the message without a notification.
        final String rawData = remoteMessage.getData().get("message");
        final JSONObject data;
        try {
            data = new JSONObject(rawData);
            final String title = data.getString("title");
            final String msg = data.getString("body");
            final String sound = data.getString("sound");
            final String click_action = data.getString("click_action");

            if (click_action.contentEquals("CALL_CENTER_ACTIVITY")) {
                if (CallCenter.resumed) {
                    CallCenter.messageHandler.sendEmptyMessage(1);
                    return;
                }
            } else if (click_action.contentEquals("MESSAGE_ACTIVITY")) {
                // The literal [#] separates ids from text, with the brackets escaped for the
                // regex. "42[#]2[#]Hello" gives ["42", "2", "Hello"]; with fewer than three parts
                // the chat check is skipped and a notification is shown.
                String[] ids_t_message = msg.split("\\[#\\]");
                if (ids_t_message.length > 2) {
                    // Suppressed only when the open chat has the same receiver id as the first
                    // part; a message from anyone else still notifies.
                    if (ChatMessages.isVisible && ChatMessages.receiverId.contentEquals(ids_t_message[0])) {
                        ChatMessages.messageHandler.sendEmptyMessage(1);
                        return;
                    }
                }
            }

            showNotification(title, msg, sound, click_action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showNotification(String title, String message, String sound, String click_action) {

        String CHANNEL_ID = "my_channel_01";
        String CHANNEL_NAME = "my_channel";

        Intent intent;

        // Unknown or empty click_action values open Notifications.
        if (click_action.contentEquals("MAIN_ACTIVITY")) {
            intent = new Intent(this, Main.class);
        } else if (click_action.contentEquals("CALL_CENTER_ACTIVITY")) {
            intent = new Intent(this, CallCenter.class);
        } else if (click_action.contentEquals("MESSAGE_ACTIVITY")) {
            intent = new Intent(this, ChatMessages.class);
        } else {
            intent = new Intent(this, Notifications.class);
        }

        // With three or more parts, the first two become extras and only the third part is shown,
        // so "42[#]2[#]Hi[#]there" displays "Hi". Bodies with fewer parts are shown whole.
        String[] ids_t_message = message.split("\\[#\\]");
        if (ids_t_message.length > 2) {
            intent.putExtra("receiver_id", ids_t_message[0]);
            intent.putExtra("receiver_type", ids_t_message[1]);
            message = ids_t_message[2];
        }

        intent.putExtra("call_type", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A unique action makes each intent differ under Intent.filterEquals. Each notification
        // then gets its own PendingIntent despite the shared request code 0, and
        // FLAG_UPDATE_CURRENT doesn't rewrite an earlier one's extras.
        intent.setAction(System.currentTimeMillis() + "");

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSound;

        // Any value other than "default" selects the reminder sound and a separate channel,
        // "my_channel_reminder_01" named "my_channel_reminder". From Android 8 a channel's sound
        // is fixed, so each sound needs its own channel.
        if (!sound.contentEquals("default")) {

            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    getApplicationContext().getPackageName() + "/" + R.raw.reminder);

            StringBuilder id_builder = new StringBuilder();
            StringBuilder name_builder = new StringBuilder();
            id_builder.append(CHANNEL_ID);
            name_builder.append(CHANNEL_NAME);

            id_builder.append("_reminder");
            name_builder.append("_reminder");

            id_builder.append("_01");

            CHANNEL_ID = "my_channel_reminder_01";
            CHANNEL_NAME = name_builder.toString();

        } else {

            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    getApplicationContext().getPackageName() + "/" + R.raw.right);

        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notif);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        // This builder sound applies below Android 8; from 8 on, the channel's sound is used
        // instead.
        notificationBuilder.setSound(alarmSound);

        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(message);
        notificationBuilder.setStyle(notificationStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String description = this.getString(R.string.app_name);

            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Re-creating an existing channel id leaves its sound and importance as first created,
            // so later changes to these settings don't reach a channel that already exists.
            final NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            mChannel.setDescription(description);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, audioAttributes);


            final NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = notificationBuilder.build();
        // With the fixed id 101, each new notification replaces the one still shown instead of
        // stacking.
        NotificationManagerCompat.from(this).notify(101, notification);

    }
}
