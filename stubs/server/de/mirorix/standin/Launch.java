/*
 * The README's start, the host's part: starts the stand-in server, points the app's server setting
 * at it, launches a screen in Robolectric (-Dscreen=ClassName, default the start screen), prints
 * the texts it shows and writes a PNG of it to target/screen.png. -Ddata=URI gives the screen's
 * intent that data, as a link does (e.g. -Dscreen=DetailsTabActivity -Ddata=alpregio://tour/t100).
 * -Dlogin=email:password logs in to the community first, as the login screen does.
 */
package de.mirorix.standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import de.mirorix.api.ApiRequest;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.ServerConfig;
import de.mirorix.community.CommunityRequests;
import de.mirorix.community.CommunityUrls;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void show() throws Exception {
        ContentServer server = ContentServer.start();
        try {
            ServerConfig.setServerUrl(server.getUrl());
            String name = System.getProperty("screen", "StartActivity");
            Class<? extends Activity> screen = Class.forName(name.contains(".") ? name
                    : "de.mirorix.activities." + name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            if (System.getProperty("data") != null) {
                // a link as the user opens it: the intent's data, e.g. alpregio://tour/t100
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("data")));
            }
            HostServices.bindAll(RuntimeEnvironment.getApplication());
            if (System.getProperty("login") != null) {
                String[] login = System.getProperty("login").split(":", 2);
                CommunityUrls urls = new CommunityUrls(RuntimeEnvironment.getApplication());
                AppPreferences.getCommunityUserPreferences().saveLogin(login[0], new JSONObject(ApiRequest.fromUrl(urls.loginUrl())
                        .send("POST", CommunityRequests.loginRequest(login[0], login[1])).execute(urls)));
            }
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // the screen's background loads get 3 s to show their results
            for (int i = 0; i < 30; i++) {
                // Robolectric runs posted main-thread work only when idle() is called, unlike a
                // device's main looper, so each pass lets loaded results reach the screen.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
