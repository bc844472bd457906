/*
 * Builds a notification builder with the app's accent color and icons chosen by Android version.
 */
package de.mirorix.framework;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.media.IconLoader;

public class NotificationFactory {
    public static NotificationCompat.Builder createNotification(Context context, int smallIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // From Lollipop on, the given small icon and the accent color are used; below it smallIcon
        // is ignored and the fixed notification drawable is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            builder.setSmallIcon(smallIcon);
            // The large icon is set only from Lollipop up to, but not including, Nougat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setLargeIcon(IconLoader.loadBitmap(R.drawable.icon_notification));
            }
        } else {
            builder.setSmallIcon(R.drawable.icon_notification);
        }

        return builder;
    }
}
