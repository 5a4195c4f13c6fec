package landator.front.doors;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a user does, from its launcher screen.
 */
final class AppDriver {
    private AppDriver() {
    }

    /** Registers the host parts that Robolectric lacks, as the app needs them before it starts. */
    static void registerHostParts() {
        Robolectric.buildContentProvider(OldPlatformMediaStore.class).create(MediaStore.AUTHORITY);
    }

    static MainActivity launcher() {
        registerHostParts();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView galleryList(MainActivity launcher) {
        return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Chooses the gallery at the given row of the launcher and returns the intent it started. */
    static Intent chooseGallery(int row) {
        final MainActivity launcher = launcher();
        galleryList(launcher).performItemClick(null, row, row);
        return startedIntent(launcher);
    }

    static Intent startedIntent(Activity activity) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        final Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Forgets the process-wide image loader, so that a test starts with an empty cache. */
    static void resetImageLoader() throws ReflectiveOperationException {
        final Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
