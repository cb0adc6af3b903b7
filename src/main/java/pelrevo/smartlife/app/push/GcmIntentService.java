/*
 * Turns push intents, handed over by a wakeful broadcast receiver, into system notifications.
 * onHandleIntent reads the message type: data messages carry a JSON string under "message", which
 * is parsed and passed to showNotification, while send-error and deleted types get a plain text
 * notification through sendNotification. The ends of onHandleIntent shown below call
 * GcmBroadcastReceiver.completeWakefulIntent, so the wake lock is released both on normal exit and
 * before the JSON failure is rethrown. The static NOTIFICATION_ID counter is shared by all three
 * builder methods and bumped before each notification.
 */
package pelrevo.smartlife.app.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.activity.LoginActivity_;

public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";
    /**
     * Counter shared by every builder method. It is incremented before use and then serves as both
     * the PendingIntent request code and the notification id. Starting from 1, the first
     * notification uses 2 and the next uses 3, so earlier notifications are not replaced. Distinct
     * request codes also keep FLAG_UPDATE_CURRENT from overwriting an older notification's extras.
     * Being a plain static field, it resets to 1 when the process restarts.
     */
    public static int NOTIFICATION_ID = 1;
    /**
     * Reassigned from getSystemService at the start of each builder method, so it does not rely on
     * any earlier call.
     */
    private NotificationManager mNotificationManager;


    /**
     * IntentService needs this no-argument constructor, and the string names its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Runs on the IntentService worker thread and handles queued intents one at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // When extras are empty, or the type matches none of the three branches, nothing is shown
        // and control falls through to the wake lock release at the end.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // The text is the Bundle's toString dump of all extras.
                sendNotification("Send error: " + extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                String messageJsonObject = extras.getString("message");
                // A data message must carry a JSON string under "message". Without it, nothing is
                // shown, the wake lock is released and the method returns here.
                if (messageJsonObject == null) {
                    Log.e(TAG, "messageJsonObject == null that`s why return from method whithout sending to server.");
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                // Malformed JSON ends in a RuntimeException rather than a notification, once the
                // wake lock is released.
                try {
                    JSONObject jsonObject = new JSONObject(messageJsonObject);
                    // Logs the parsed payload at error level even on success.
                    Log.e(TAG, "JSONObject: " + jsonObject.toString());
                    showNotification(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    throw new RuntimeException("Unable to receive push -> " + e);
                }

            }
        }
        // Releases the wake lock for every branch that reaches the end of the method.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Builds a notification that opens FragmentHolderActivity_ with "id", "type" and "message"
     * extras taken from the payload. The keys are read in the order id, type, message, and any
     * missing key throws before a single extra is added. For example, a payload without "type"
     * leaves msg as "" and the intent without extras, yet the notification is still posted.
     */
    private void showNotification(JSONObject jsonObject) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, FragmentHolderActivity_.class);
        // SINGLE_TOP delivers the intent to an instance already on top instead of stacking a
        // second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String msg = "";
        try {
            Log.e(TAG, "jsonObject.getString(Constant.PUSH_FIELD_ID) ====== " + jsonObject.getString("id"));
            Log.e(TAG, "jsonObject.getString(Constant.PUSH_FIELD_TYPE ======" + jsonObject.getString("type"));
            msg = jsonObject.getString("message");
            notificationIntent.putExtra("id", jsonObject.getString("id"));
            notificationIntent.putExtra("type", jsonObject.getString("type"));
            notificationIntent.putExtra("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pre-increment gives this PendingIntent the same new value that is later passed to
        // notify.
        PendingIntent contentIntent = PendingIntent.getActivity(this, ++NOTIFICATION_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // getDimension returns pixels as a float, truncated here, so the large icon matches the
        // platform's large-icon size on this screen.
        int w = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
        int h = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.smart_life_app_icon);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(bm, w, h, true);
        bm.recycle();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.smart_life_app_icon)
                        .setLargeIcon(scaledIcon)
                        .setContentTitle("SmartLife")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        mBuilder.setVibrate(new long[]{1000});
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Status notification whose tap target depends on isActivityRunning. If a task is rooted at
     * FragmentHolderActivity_, that activity is reopened with START_TOP=true; otherwise
     * LoginActivity_ is started. Unlike showNotification, it uses a different drawable as the
     * large icon, scaled to a fixed 72x72 pixels.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent;

        if (isActivityRunning(FragmentHolderActivity_.class)) {
            notificationIntent = new Intent(this, FragmentHolderActivity_.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("START_TOP", true);
        } else {
            notificationIntent = new Intent(this, LoginActivity_.class);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, ++NOTIFICATION_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notif_icon), 72, 72, true);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.smart_life_app_icon)
                        .setLargeIcon(bm)
                        .setContentTitle("SmartLife")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);
        mBuilder.setVibrate(new long[]{1000});
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Variant that always attaches product_id under "npuk". When no FragmentHolderActivity_ task
     * exists it starts LoginActivity_ with autologin=true. It sets no large icon.
     */
    private void sendNotification(String msg, String product_id) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent;
        if (isActivityRunning(FragmentHolderActivity_.class)) {
            notificationIntent = new Intent(this, FragmentHolderActivity_.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            notificationIntent = new Intent(this, LoginActivity_.class);
            notificationIntent.putExtra("autologin", true);
        }
        notificationIntent.putExtra("npuk", product_id);
        PendingIntent contentIntent = PendingIntent.getActivity(this, ++NOTIFICATION_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.smart_life_app_icon)
                        .setContentTitle("SmartLife")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);
        mBuilder.setVibrate(new long[]{1000});
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Returns true only when some running task has activityClass as its base activity, meaning it
     * is the task's root and not merely on top. It asks for up to Integer.MAX_VALUE tasks and
     * compares the class's canonical name with each base activity's class name, ignoring case.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }
}
