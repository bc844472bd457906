/*
 * Stand-in for the QR code scanner (it needs the camera, a device we can't have): a plain screen
 * that says it scans and shows the content of the code scanned before, if any.
 */
package de.mirorix.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;

public class QRCodeScannerActivity extends BaseActivity {
    private static final String EXTRA_LAST_CONTENT = "last_content";

    /** Opens the scanner again after the content of a code could not be used. */
    public static void start(Activity activity, String lastContent) {
        activity.startActivity(new Intent(activity, QRCodeScannerActivity.class).putExtra(EXTRA_LAST_CONTENT, lastContent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(getString(R.string.QR_Code_scannen));
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_LAST_CONTENT));
        setContentView(text);
    }
}
