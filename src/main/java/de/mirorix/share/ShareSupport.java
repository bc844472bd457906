/*
 * Builds a plain-text send intent from an object's title, type name and id, registers a result
 * handler on the host screen, and opens the system chooser with REQUEST_SHARE. The host must pass
 * the result for that request code to the handler it was given.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppLog;

/**
 * Shares an object as its title and its link (alpregio://{type}/{id}, which opens its details)
 * through the app the user picks.
 */
public class ShareSupport {
    public static final int REQUEST_SHARE = 8004;

    /**
     * A screen that shares: it hands the result of the share request to the handler it is given.
     */
    public interface ShareHost {
        void setShareListener(ShareResultHandler listener);
    }

    public interface ShareResultHandler {
        void handleResult(int resultCode, Intent data);
    }

    public static <T extends Activity & ShareHost> void share(T host, final TourOrPoi object) {
        // The text is the title, a line break, then a deep link made of the scheme, the type's
        // name and the id.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, object.getTitle())
                .putExtra(Intent.EXTRA_TEXT, object.getTitle() + "\n" + "alpregio://" + object.getType().getName()
                        + "/" + object.getId());
        // The handler is registered before the chooser starts, so it is in place when the result
        // arrives. It only logs the result code.
        host.setShareListener(new ShareResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {
                AppLog.info(ShareSupport.class, "shared " + object.getId() + ", result " + resultCode);
            }
        });
        host.startActivityForResult(Intent.createChooser(send, host.getString(R.string.Teilen)), REQUEST_SHARE);
    }
}
