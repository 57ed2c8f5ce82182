/*
 * Renders the kit screen once under Robolectric at a landscape 780 by 360 dp size, prints every
 * visible text and writes a PNG screenshot. main hands the class to run, which drives JUnit
 * directly and exits with the result. launch sets up the startup provider before building the
 * activity. It then passes the window's decor view to printTexts and then to shoot.
 */
package brirora.drumsolohd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the host would, outside the test run (Surefire's patterns skip this name):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=brirora.drumsolohd.LaunchApp
 * It builds the launcher activity, prints the texts on screen and saves target/screenshots/kit.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w780dp-h360dp-land")
public class LaunchApp {
    public static void main(String[] args) {
        run(LaunchApp.class);
    }

    /** Runs a Robolectric class outside Surefire, then exits: Robolectric keeps threads alive. */
    public static void run(Class<?> clase) {
        // The property is set before JUnitCore runs, so it is already in place when Robolectric
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(clase);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        // The exit status is 0 only when every test passed. The explicit exit is also what stops
        // the threads Robolectric leaves running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The startup provider is set up before the activity, as the manifest would do, so its
        // initializers have run by the time the kit starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "brirora.drumsolo.legend.androidx-startup");
        LivedrumsActivity kit = Robolectric.buildActivity(LivedrumsActivity.class).setup().get();
        // Draining the main looper lets queued layout and start-up work finish before the texts
        // are read and the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = kit.getWindow().getDecorView();
        printTexts(root);
        shoot(root, "kit");
    }

    public static void printTexts(View v) {
        // Only shown TextViews are printed, but the walk still descends into every group, whether
        // it is hidden or not.
        if (v instanceof TextView && v.isShown()) {
            System.out.println("on screen: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public static void shoot(View root, String name) throws Exception {
        // The bitmap takes the root's laid-out size, so the view must already be measured; a zero
        // width or height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored, because a directory that already exists is fine.
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }
}
