/*
 * Runs the shared wallpaper and share rules plus detail checks against each gallery's Content
 * screen. open walks from the launcher: the row's intent starts either the detail screen directly,
 * when start is 0, or an index screen whose grid cell at start is clicked, and the intent that
 * cell starts is the detail screen's. Live pages are found by matching their title text against
 * the gallery's photo_titles array, and expected titles, captions and files come from resources
 * named after the gallery number.
 */
package landator.front.doors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each gallery detail screen (paging, captions, Set as wallpaper, Share), reached from the
 * launcher as a user reaches it: 84478's directly, the others by tapping the second photo of
 * their index.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailScreenTest extends WallpaperAndShareRules {

    @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}_Content")
    public static Collection<Object[]> screens() {
        // Each row is the gallery number, its launcher row and the photo the screen opens at.
        return Arrays.asList(new Object[][]{{"84476", 0, 1}, {"84477", 1, 1}, {"84478", 2, 0}, {"84479", 3, 1}, {"84480", 4, 1}, {"84481", 5, 1}});
    }

    private final String gallery;
    private final int launcherRow;
    /** The photo that the screen opens at: the one tapped in the index, or the first. */
    private final int start;
    /**
     * Kept so that the captions test can recreate the same activity.
     */
    private ActivityController<AndromoActivity> controller;

    public DetailScreenTest(String gallery, int launcherRow, int start) {
        this.gallery = gallery;
        this.launcherRow = launcherRow;
        this.start = start;
    }

    @Override
    protected AndromoActivity open() throws Exception {
        Intent intent = AppDriver.chooseGallery(launcherRow);
        if (start > 0) {
            final AndromoActivity index = AppDriver.<AndromoActivity>start(intent).get();
            ((android.support.v7.widget.RecyclerView) index.findViewById(R.id.recycler)).getChildAt(start).performClick();
            intent = AppDriver.startedIntent(index);
        }
        controller = AppDriver.start(intent);
        return controller.get();
    }

    private String[] array(String name) {
        // Looks a resource up by name, e.g. gallery 84476 and name photo_titles give the array
        // Gallery84476_photo_titles.
        return app.getResources().getStringArray(app.getResources().getIdentifier("Gallery" + gallery + "_" + name, "array", app.getPackageName()));
    }

    private PhotoViewPager pager() {
        return screen.findViewById(R.id.pager);
    }

    /** The live page that shows the photo at position, or null when the pager holds none. */
    private View page(int position) {
        for (int i = 0; i < pager().getChildCount(); i++) {
            final View page = pager().getChildAt(i);
            // Pages are the pager's children in no set order, so the title picks the page; a
            // position the pager holds no page for gives null.
            if (((TextView) page.findViewById(R.id.title)).getText().toString().equals(array("photo_titles")[position])) {
                return page;
            }
        }
        return null;
    }

    private boolean captionsShown(int position) {
        return page(position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    private void clickMenu(int id) {
        // Runs pending main-looper tasks before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        final Menu menu = ((Toolbar) screen.findViewById(R.id.app_bar)).getMenu();
        // True means the menu handled the item.
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    @Override
    protected void chooseWallpaper() {
        clickMenu(R.id.set_as_wallpaper);
    }

    @Override
    protected void chooseShare() {
        clickMenu(R.id.share);
    }

    @Override
    protected String photoPath() {
        // E.g. gallery 84476 gives Gallery84476/gallery_582020_182190_84476/ followed by the file
        // at start.
        return "Gallery" + gallery + "/gallery_582020_182190_" + gallery + "/" + array("photo_files")[start];
    }

    @Test
    public void opensAtItsPhotoWithTitleCaptionAndMenu() throws Exception {
        assertEquals(app.getString(app.getResources().getIdentifier("Gallery" + gallery + "_activity_title", "string", app.getPackageName())),
                screen.getSupportActionBar().getTitle());
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(start, pager().getCurrentItem());
        final View page = page(start);
        assertEquals(array("photo_captions")[start], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertTrue(captionsShown(start));
        final ImageView photo = page.findViewById(R.id.photo);
        // The photo arrives after a background decode and a posted callback, so the test polls the
        // looper for it.
        AppDriver.await(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        shadowOf(Looper.getMainLooper()).idle();
        final Menu menu = ((Toolbar) screen.findViewById(R.id.app_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        // The next page, which the pager is expected to keep alive beside the current one.
        final int neighbour = start + 1;
        clickMenu(R.id.captions);
        assertFalse(captionsShown(start));
        // Only the current page fades; the neighbour is hidden without an animation.
        assertNotNull(page(start).findViewById(R.id.caption_panel).getAnimation());
        assertFalse(captionsShown(neighbour));
        assertNull(page(neighbour).findViewById(R.id.caption_panel).getAnimation());

        // After recreation the hidden state comes back from the saved state on every live page.
        screen = controller.recreate().get();
        for (int i = 0; i < pager().getChildCount(); i++) {
            assertEquals(View.GONE, pager().getChildAt(i).findViewById(R.id.caption_panel).getVisibility());
        }
        // Moves without smooth scrolling; idling lets the page change settle before page 2 is
        // checked.
        pager().setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(2));

        clickMenu(R.id.captions);
        assertTrue(captionsShown(2));
        // Toggling again shows both the current page and its neighbour.
        assertTrue(captionsShown(1));
    }

    @Test
    public void swipingBringsThePageThatComesIntoViewInLineWithTheCaptionState() {
        final int neighbour = start + 1;
        clickMenu(R.id.captions);
        // Makes the neighbour disagree with the hidden state, so that the swipe is what brings it
        // back in line.
        page(neighbour).findViewById(R.id.caption_panel).setVisibility(View.VISIBLE);
        pager().setCurrentItem(neighbour, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(neighbour));
    }

    @Test
    public void longPressOnThePhotoOffersSetAsWallpaperAndShare() throws Exception {
        final ContextMenu menu = new ContextMenuBuilder(screen);
        page(start).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals(2, menu.size());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());

        // Share is tried first; Set as wallpaper is chosen only after the storage permission is
        // granted, and the chooser it starts carries ACTION_ATTACH_DATA.
        assertTrue(screen.onContextItemSelected(menu.getItem(1)));
        assertShared(startedChooser());
        shadowOf(app).grantPermissions(STORAGE);
        assertTrue(screen.onContextItemSelected(menu.getItem(0)));
        assertEquals(Intent.ACTION_ATTACH_DATA, startedChooser().getAction());
    }
}
