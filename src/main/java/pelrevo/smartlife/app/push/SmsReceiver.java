package pelrevo.smartlife.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 4-digit activation code from an incoming SMS and posts it as a String on EventBus,
 * where LoginActivity waits for it.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.get("pdus") == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Object pdu : (Object[]) extras.get("pdus")) {
            body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            EventBus.getDefault().post(matcher.group());
        }
    }
}
