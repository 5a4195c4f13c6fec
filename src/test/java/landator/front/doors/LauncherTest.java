/*
 * Checks under Robolectric that the launcher screen lists six gallery titles in a fixed order, and
 * that picking one row starts the gallery screen class for that row.
 */
package landator.front.doors;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void listsTheSixGalleriesAndOpensTheChosenOne() {
        final MainActivity launcher = AppDriver.launcher();
        final ListAdapter rows = AppDriver.galleryList(launcher).getAdapter();
        final String[] titles = {"Classic Doors", "Modern Doors", "Country Doors", "Painted Doors", "Wooden Doors", "Glass Doors"};
        assertEquals(titles.length, rows.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rows.getItem(i));
        }

        // Position 2 is the third row, "Country Doors". The view is null because the click
        // listener is only handed the position and id.
        AppDriver.galleryList(launcher).performItemClick(null, 2, 2);
        final Intent started = AppDriver.startedIntent(launcher);
        // Only the target class of the started intent is compared, so extras or flags on it are
        // not checked.
        assertEquals(Gallery84478_Content.class.getName(), started.getComponent().getClassName());
    }
}
