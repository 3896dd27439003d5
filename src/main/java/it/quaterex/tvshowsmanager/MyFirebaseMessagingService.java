package it.quaterex.tvshowsmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("firebase messaging", "ho una notifica");


                // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            // "body" wins over "message"; a payload with neither key shows no notification.
            if(remoteMessage.getData().get("body")!=null) sendNotification(remoteMessage.getData().get("body"));
            else if(remoteMessage.getData().get("message")!=null) sendNotification(remoteMessage.getData().get("message"));

        }
    }


    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        String titolo = "TV Shows Manager";
        String corpo = messageBody;

        // Text before the first "|" becomes the title and the rest the body, e.g. "Nuovo|Episodio
        // 3" gives title "Nuovo" and body "Episodio 3"; without "|" the app name is the title.
        if(messageBody.contains("|")){
            titolo = messageBody.substring(0,messageBody.indexOf("|"));
            corpo = messageBody.substring(messageBody.indexOf("|")+1);
        }

        Intent intent = new Intent(this, Activity_main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT: the intent can be used once, and CLEAR_TOP reuses an existing
        // Activity_main. The request code is the notification id below, so each stacked
        // notification has its own intent and a tap on one does not cancel the others'.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, messageBody.length() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.iconatrasparente)
                .setContentTitle(titolo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(corpo))
                .setContentText(corpo)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The body length is the notification id, so two messages of equal length replace each
        // other, and different lengths stack.
        notificationManager.notify(messageBody.length(), notificationBuilder.build());
    }
}
