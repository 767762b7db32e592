/*
 * Drives the app under Robolectric the way a device launch would. ensureServer prepares the local
 * SchoolServer and the proxy, and the package manager's launch intent picks the first activity.
 * When -Dlogin is given, the login form is filled and submitted, and the main looper runs until
 * that screen finishes or shows an alert. Whatever activity was started is then built as the final
 * screen, whose decor view is measured, drawn into a bitmap saved as PNG, and walked to print its
 * visible texts.
 */
package br.com.quanedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host here: starts the school's server stand-in, points the http proxy at it and launches the
 * manifest's launcher activity, as a device would. With -Dlogin and -Dpassword (and -Dschool, escolateste by
 * default) it signs in from the login screen and shows the next screen. It writes a picture of the screen to target/screen.png and prints its texts.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=maria -Dpassword=maria123]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppTestSupport.ensureServer();
        // The activity class comes from the manifest's launcher entry, so whatever the manifest
        // declares is launched without being named here; setup() takes it through create, start
        // and resume.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<?> controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        Activity screen = controller.get();
        String login = System.getProperty("login");
        // Without -Dlogin the launched screen is pictured just as it opens.
        if (login != null) {
            ((EditText) screen.findViewById(R.id.login_school)).setText(System.getProperty("school", AppTestSupport.SCHOOL));
            ((EditText) screen.findViewById(R.id.login_user)).setText(login);
            ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login_button).performClick();
            final Activity login1 = screen;
            // The lambda needs an effectively final copy because screen is reassigned below.
            // Waiting stops either when sign-in succeeds and the screen finishes, or when a
            // message alert shows.
            AppTestSupport.waitUntil(() -> login1.isFinishing() || AppTestSupport.messageShown());
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A refused sign-in starts no activity, so the login screen itself is the one
            // pictured.
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                // Gives the new screen's requests and timers three seconds to fill its views
                // before it is drawn.
                AppTestSupport.settle(3000);
            }
        }
        View root = screen.getWindow().getDecorView();
        // Measuring with the current width and height as EXACTLY specs keeps the view at the
        // window's size before it is drawn into a bitmap of that same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 does not change the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (picture: " + file.getPath() + ")");
        printTexts(root);
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped together with all its
     * children, so hidden panels print nothing. A TextView prints its text, or its hint in
     * brackets when the text is empty; one with neither is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
