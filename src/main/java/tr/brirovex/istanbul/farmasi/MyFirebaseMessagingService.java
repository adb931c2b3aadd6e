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

import com.google.firebase.messaging.FirebaseMessagingService;

import e.e.a;
import e.g.b.l_2;
import e.g.b.m_2;
import e.g.b.q;

import h.f.c.w.o0;

import org.json.JSONException;
import org.json.JSONObject;

import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.Notifications;
import tr.brirovex.istanbul.farmasi.app.left_side.CallCenter;
import tr.brirovex.istanbul.farmasi.app.left_side.ChatMessages;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void e(o0 remoteMessage) {
        if (remoteMessage.k == null) {
            Bundle extras = remoteMessage.j;
            a<String, String> arrayMap = new a<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    String str = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        arrayMap.put(key, str);
                    }
                }
            }
            remoteMessage.k = arrayMap;
        }

        final String rawData = remoteMessage.k.get("message");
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
                String[] ids_t_message = msg.split("\\[#\\]");
                if (ids_t_message.length > 2) {
                    if (ChatMessages.isActive && ChatMessages.receiverId.contentEquals(ids_t_message[0])) {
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

        if (click_action.contentEquals("MAIN_ACTIVITY")) {
            intent = new Intent(this, Main.class);
        } else if (click_action.contentEquals("CALL_CENTER_ACTIVITY")) {
            intent = new Intent(this, CallCenter.class);
        } else if (click_action.contentEquals("MESSAGE_ACTIVITY")) {
            intent = new Intent(this, ChatMessages.class);
        } else {
            intent = new Intent(this, Notifications.class);
        }

        String[] ids_t_message = message.split("\\[#\\]");
        if (ids_t_message.length > 2) {
            intent.putExtra("receiver_id", ids_t_message[0]);
            intent.putExtra("receiver_type", ids_t_message[1]);
            message = ids_t_message[2];
        }

        intent.putExtra("call_type", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setAction(System.currentTimeMillis() + "");

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound;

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

        m_2 notificationBuilder = new m_2(this, CHANNEL_ID);
        notificationBuilder.r.icon = R.mipmap.ic_notif;
        notificationBuilder.e(title);
        notificationBuilder.d(message);
        notificationBuilder.c(true);
        notificationBuilder.f = pendingIntent;

        notificationBuilder.g(alarmSound);

        l_2 notificationStyle = new l_2();
        notificationStyle.b(message);
        notificationBuilder.h(notificationStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String description = this.getString(R.string.app_name);

            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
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

        final q notificationManager = new q(this);
        Notification notification = notificationBuilder.a();
        Bundle extras = notification.extras;
        // Notifications flagged for the side channel are delivered through it instead of being posted directly.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            q.a task = new q.a(notificationManager.a_4.getPackageName(), 101, null, notification);
            synchronized (q.f) {
                if (q.g == null) {
                    q.g = new q.c(notificationManager.a_4.getApplicationContext());
                }
                q.g.c.obtainMessage(0, task).sendToTarget();
            }
            notificationManager.b.cancel(null, 101);
        } else {
            notificationManager.b.notify(null, 101, notification);
        }

    }
}
