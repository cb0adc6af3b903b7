/*
 * Offers three location prompts built on one reusable builder. Show says location is off and
 * offers the system location settings. Retry asks to try again and runs the caller's callback, and
 * improveDialog suggests turning on the GPS or network provider once per instance. Each method
 * sets title, message and buttons on this builder, creates and shows a dialog, then replaces the
 * button handlers so each click decides on its own to dismiss. Settings persist on the builder, so
 * a button or message set by one call stays for later calls on the same instance unless
 * overwritten.
 */
package pelrevo.smartlife.app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.utils.LocationHelper;

public class LocationSettings extends AlertDialog.Builder {
    private final Context context;
    /**
     * Limits improveDialog to its first call per instance, even when that call ends up showing
     * nothing.
     */
    private boolean improveDialogShowed = false;
    public LocationSettings(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public AlertDialog show() {
        setTitle(context.getString(R.string.location_is_turned_off));
        setMessage(context.getString(R.string.cant_detect_location));
        setPositiveButton(context.getString(R.string.go_settings), null);
        setNegativeButton(context.getString(R.string.close), null);

        final AlertDialog alertDialog = create();
        alertDialog.show();
        // Handlers are set after show, since getButton yields the buttons only once the dialog is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent();
                settingIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The system location settings screen is started from the stored context, and the
                // dialog closes right after.
                context.startActivity(settingIntent);
                alertDialog.dismiss();
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return null;
    }

    public void retry(final OnRetryListener onRetryListener) {
        String message = context.getString(R.string.get_location_again);
        setTitle(context.getString(R.string.caution));
        setPositiveButton(context.getString(R.string.try_again), null);
        setNegativeButton(context.getString(R.string.cancel), null);

        // GPS is checked first, and the network provider only when GPS is on, so at most one hint
        // is appended.
        if (!LocationHelper.isGpsProviderEnabled(context)) {
            message += " " + context.getString(R.string.turn_on_gps_provider);
            // The neutral settings button is configured only when one of the providers is off.
            setNeutralButton(R.string.go_settings, null);
        } else if (!LocationHelper.isNetworkProviderEnabled(context)){
            message += " " + context.getString(R.string.turn_on_network_provider);
            setNeutralButton(R.string.go_settings, null);
        }
        setMessage(message);
        final AlertDialog alertDialog = create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's retry runs before the dialog is dismissed.
                onRetryListener.retry();
                alertDialog.dismiss();
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent();
                settingIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(settingIntent);
                alertDialog.dismiss();
            }
        });
    }

    public void improveDialog() {
        if (!improveDialogShowed) {
            improveDialogShowed = true;
            // Starts empty, so with both providers on nothing is added; with GPS off it becomes a
            // space followed by the GPS hint.
            String message = "";
            setTitle(context.getString(R.string.caution));
            if (!LocationHelper.isGpsProviderEnabled(context)) {
                message += " " + context.getString(R.string.turn_on_gps_provider);
                setPositiveButton(R.string.go_settings, null);
            } else if (!LocationHelper.isNetworkProviderEnabled(context)) {
                message += " " + context.getString(R.string.turn_on_network_provider);
                setPositiveButton(R.string.go_settings, null);
            }
            setNegativeButton(R.string.close, null);
            setMessage(message);
            final AlertDialog alertDialog = create();
            // With both providers enabled the message stays empty and the created dialog is never
            // shown, though the flag is already set.
            if (!message.isEmpty()) {
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent settingIntent = new Intent();
                        settingIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(settingIntent);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Receives the try-again click from retry.
     */
    public interface OnRetryListener {
        public void retry();
    }
}
