/*
 * Turns incoming FCM messages into system notifications. A data payload leads to showFullScreen
 * with its "body" value, and a notification payload leads to sendNotification; one message can
 * trigger both. Each is posted to the main looper from the receiving thread. Both notifications
 * open MapActivity when tapped, use separate notification ids so they can coexist, and the
 * showFullScreen one is removed after five seconds. showNoticeDialog_ builds a system-overlay
 * dialog on the context held by CTManager.
 */
package com.velvevo.calltaxi;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM";
    /**
     * Keeps the last dialog built by showNoticeDialog_, replaced on each call.
     */
    AlertDialog alertDialogMain;
    Context context;

    @Override
    public void onCreate() {

        super.onCreate();

        context = this;

    }
    int counter = 0;
    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // onMessageReceived runs off the main thread, so the notification work is posted to
            // the main looper.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If the data map has no "body" key, the value is null and the notification
                    // shows no text.
                    showFullScreen(remoteMessage.getData().get("body"));
                }
            });
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendNotification(remoteMessage.getNotification().getBody());
                }
            });
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MapActivity.class);
        // CLEAR_TOP removes activities above an existing MapActivity instead of stacking a new
        // copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent for the same
        // target and replaces it, so only the newest one stays valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Points at a raw resource of this package through the android.resource scheme.
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/tappay_pay_ok");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this,"default_notification_channel_id")
                .setSmallIcon(R.drawable.ct)
                .setContentTitle("皇冠大車隊")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setFullScreenIntent(pendingIntent,true);// 設成true會直接跳出來

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel; this id must match the one passed to the
        // builder, and creating an existing channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId =  "default_notification_channel_id" ;
                String channelDescription = "Channel human readable title";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, importance);
                notificationManager.createNotificationChannel(notificationChannel);

        }



        // Fixed id 0, so each new message replaces the previous notification of this kind.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    public void showFullScreen(String body)
    {
        // A channel of its own, separate from sendNotification's, so its settings are independent.
        String id = "com.example.test";
        String name="TEST";
        NotificationManager manager;
        manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent newIntent = new Intent(this, MapActivity.class);
        PendingIntent newPendingIntent = PendingIntent.getActivity(this, 0,
                newIntent, 0);


        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, id)
                .setContentTitle("共乘預約提醒")
                .setContentText(body)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ct)
                .setContentIntent(newPendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_MAX);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //设置该通知优先级
            notification.setCategory(String.valueOf(Notification.PRIORITY_MAX))
                    .setColor(getResources().getColor(R.color.white));
            Intent fullScreenIntent = new Intent();
            PendingIntent fullScreenPendingIntent = PendingIntent.getBroadcast(this, 0,
                    fullScreenIntent, 0);
            notification.setFullScreenIntent(fullScreenPendingIntent,true);
        }

        // Id 1 differs from sendNotification's 0, so both notifications can be shown at once.
        manager.notify(1, notification.build());
        final NotificationManager finalManager = manager;
        // Sleeps 5000 ms on its own thread and then cancels id 1; an interruption skips the
        // cancel. Because the id is shared, a newer notification posted within those five seconds
        // is removed by the older thread's cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    finalManager.cancel(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void showNoticeDialog_(Context context, String titlemessage, String information, String positive, String negative) {
        // Built on CTManager's current context rather than on this service; the button label comes
        // from the positive parameter.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder
                (CTManager.Shared().currentContext,
                        android.R.style.Theme_Holo_Light_Panel);
        //---------------每次創建新簡潔版Dialog-------------
        builder.setTitle("推播通知");
        builder.setMessage(information);

        builder.setCancelable(false);
        builder.setNegativeButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialogMain = builder.create();
        // Picks the window type by API level: TYPE_APPLICATION_OVERLAY from API 26, and TYPE_PHONE
        // before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            alertDialogMain.onWindowAttributesChanged(wmlp);
        }else {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.type = WindowManager.LayoutParams.TYPE_PHONE;
            alertDialogMain.onWindowAttributesChanged(wmlp);

        }
        alertDialogMain.show();

        //置中FUC
        TextView textViewer = (TextView) alertDialogMain.findViewById(android.R.id.message);
        textViewer.setGravity(Gravity.CENTER); //info
        // Adds 25 pixels of top padding; setTextSize(16) is in scaled pixels.
        textViewer.setPadding(0, 25, 0, 0);
        textViewer.setTextSize(16); //info

        // The context argument is used only to look up the title id by name.
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) alertDialogMain.findViewById(alertTitleId);
        if (alertTitle != null) {
            alertTitle.setGravity(Gravity.CENTER);
        }
    }



}
