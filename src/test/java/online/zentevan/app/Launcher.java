/*
 * Runs as a test but only probes the launch path. It resolves the MAIN/LAUNCHER activity of the
 * app's package and sets it up. While the current activity has finished and started another, it
 * sets up that one instead. It then waits, drains the main looper, prints the class name and the
 * text of every visible TextView, and draws the decor view into a PNG. Nothing is asserted, so
 * only an exception fails it.
 */
package online.zentevan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does (App, then the MAIN/LAUNCHER activity), follows the screen it
 *  hands on to, prints what that first screen shows and saves target/first-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launcher {
    @Test public void launch() throws Exception {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving fills in the component, making the intent explicit, so its class can be loaded
        // by name below.
        i.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).getComponentInfo().getComponentName());
        Activity a = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(i.getComponent().getClassName())
                .asSubclass(Activity.class), i).setup().get();
        Intent next;
        // A screen that starts another and finishes is followed; the loop stops at the first
        // activity that stays or started nothing.
        while (a.isFinishing() && (next = shadowOf(a).getNextStartedActivity()) != null) {
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // A real sleep followed by an idle lets background loads post their results before the
        // tree is read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("First screen: " + a.getClass().getSimpleName());
        View root = a.getWindow().getDecorView();
        print(root);
        // The bitmap takes the laid-out size of the decor view, which comes from the screen the
        // qualifiers set.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The target directory must already exist, or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Screenshot: target/first-screen.png");
    }

    static void print(View v) {
        // A view that isn't VISIBLE hides its whole subtree, so INVISIBLE and GONE both stop the
        // walk there.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) print(((ViewGroup) v).getChildAt(k));
    }
}
