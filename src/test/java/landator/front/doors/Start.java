/*
 * Starts the app the way the platform's launcher would, then saves a picture of the first screen.
 * It resolves the single activity that answers a MAIN/LAUNCHER intent for this package and builds
 * it from that same intent. It then runs the main looper until queued work is done and draws the
 * window's decor view into a bitmap. Native graphics mode makes that drawing produce real pixels,
 * so the saved PNG shows what a user would see.
 */
package landator.front.doors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, through the manifest's MAIN/LAUNCHER activity, with the host's
 * media store stood in by OldPlatformMediaStore, and writes what it shows to target/launcher.png.
 * Run by name: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Runs before the activity is built, so that what it registers is already in place when
        // the launcher screen starts.
        AppDriver.registerHostParts();
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity is required. Zero or several fail here, so the test never
        // picks one arbitrarily.
        assertEquals(1, launchers.size());
        final String name = launchers.get(0).activityInfo.name;
        // The class name makes the intent explicit, and NEW_TASK matches how a launcher starts an
        // app.
        main.setClassName(RuntimeEnvironment.getApplication(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // asSubclass throws if the manifest names a class that is not an Activity. setup() takes
        // the activity through create, start and resume, and makes it visible.
        final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        final View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. createBitmap rejects a width or height of
        // zero, so a window that never laid out fails here.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        final File png = new File("target/launcher.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; what it shows is in " + png.getAbsolutePath());
    }
}
