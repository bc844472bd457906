/*
 * Composes a mail on one screen and hands it to another app. onCreate fills the info WebView and
 * the text field from the intent's extras. The send button calls send, which takes the text as
 * edited at that moment, builds a mailto intent from the recipient string resource and the subject
 * extra, and starts it. Only when an app takes the intent does the screen set RESULT_OK and close;
 * otherwise it stays open with the user's text.
 */
package de.mirorix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.navigation.NavigationHelper;

/**
 * A mail to write and send: shows the HTML asset ("assetPath"), lets the user edit the text
 * ("text_template") and hands the mail to the device's mail app, addressed to the recipient
 * ("recipient", a string resource id) with the subject ("subject"). Handing it over ends the
 * screen with RESULT_OK.
 */
public class SendMailActivity extends BaseActivity {
    /**
     * Kept as a field because send reads its current, edited text, not the template it was filled
     * with.
     */
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail);
        setActivityTitle(NavigationHelper.getTitle(this));
        ((WebView) findViewById(R.id.send_mail_info)).loadUrl(getIntent().getStringExtra("assetPath"));
        text = (EditText) findViewById(R.id.send_mail_text);
        text.setText(getIntent().getStringExtra("text_template"));
        findViewById(R.id.send_mail_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // ACTION_SENDTO with a mailto: URI restricts the choice to apps that handle mail
        // addresses. The address is the string of the resource id given in "recipient".
        Intent mail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(getIntent().getIntExtra("recipient", 0))));
        mail.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("subject"));
        mail.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
        try {
            startActivity(mail);
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.Keine_Email_App_gefunden);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
