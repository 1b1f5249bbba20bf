/*
 * Walks the app screen by screen in a single test. Starting from SplashActivity, it builds each
 * requested activity under Robolectric and lets half a second pass with the main looper running.
 * It then draws the window into a bitmap saved as a numbered PNG and takes the next activity the
 * app started. The walk ends when no new activity with a component arrives within five seconds.
 */
package in.gov.calvidex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import in.gov.calvidex.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): runs the app from its launcher activity, the stand-in web
 * service answering, starts each screen it opens as the system would, and writes a PNG of each
 * screen into target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(app(), SplashActivity.class);
        for (int screen = 1; intent != null; screen++) {
            // The started intent names the class to build; asSubclass throws at once if that class
            // is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            long shown = System.currentTimeMillis();
            // waitUntil idles the main looper while it waits, so answers posted from other threads
            // reach the screen before it is drawn.
            waitUntil(() -> System.currentTimeMillis() - shown > 500);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + png);
            intent = null;
            long end = System.currentTimeMillis() + 5000;
            while (intent == null && System.currentTimeMillis() < end) {
                waitUntil(() -> true);
                Intent next = shadowOf(app()).getNextStartedActivity();
                // Implicit intents carry no class that could be built, so they are passed over and
                // polling continues until the deadline.
                if (next != null && next.getComponent() != null) {
                    intent = next;
                }
                Thread.sleep(50);
            }
        }
    }
}
