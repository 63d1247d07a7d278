/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification part
 * into a system notification. The data map supplies extras forwarded to SplashActivity and an
 * optional picture URL, which is downloaded and shown in the expanded view. On Android O and
 * later, a channel with the same id as the builder's is registered before posting, because a
 * notification posted to an unregistered channel is not shown there.
 */
package caldedex.ir.caldedex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import ir.caldedex.appbuilder.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Counts notifications posted by this service instance and is shown as the notification
     * number; it starts again at zero whenever the service object is recreated.
     */
    private int numMessages = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        Map<String,String> remoteData = remoteMessage.getData();

        Log.d("FROM",remoteMessage.getFrom());

        // A data-only push has no notification part, so there is nothing to show.
        if (remoteNotification != null)
            sendNotification(remoteNotification,remoteData );
    }


    private void sendNotification(RemoteMessage.Notification notification,Map<String,String> data) {

        // SplashActivity reads "notification" and "content" and opens the link or the notification
        // screen.
        Intent intent = new Intent(this, SplashActivity.class);

        if (data.containsKey("notification"))
            intent.putExtra("notification",data.get("notification"));

        if (data.containsKey("content"))
            intent.putExtra("content",data.get("content"));

        // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse the same PendingIntent
        // and replace its extras, so a tap opens the app with the latest message's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this,getString(R.string.notification_channel_id))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentInfo("Hello")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.applogo))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setNumber(++numMessages)
                .setSmallIcon(R.mipmap.applogo);

        try{
            // The picture named by the "picture" entry is fetched before posting. On an
            // IOException the notification is still posted, just without the big picture.
            String imgUrl= data.get("picture");
            if (imgUrl!=null && !"".equals(imgUrl)){
                URL url= new URL(imgUrl);
                InputStream pictureStream = url.openConnection().getInputStream();
                Bitmap bigPicture= BitmapFactory.decodeStream(pictureStream);
                pictureStream.close();
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(notification.getBody()));
            }

        }catch (IOException e) {e.printStackTrace();}

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not replace it, so these settings
            // apply only the first time and later calls keep whatever the user changed.
            NotificationChannel mChannel = new NotificationChannel(
                    getString(R.string.notification_channel_id), "FCM", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            mChannel.setDescription("Firebase Cloud Messaging");
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            assert notificationManager != null;
            notificationManager.createNotificationChannel(mChannel);
        }
        assert notificationManager != null;
        // Posting with the fixed id 0 replaces this app's previous notification instead of adding
        // another.
        notificationManager.notify(0,  builder.build());

    }

}
