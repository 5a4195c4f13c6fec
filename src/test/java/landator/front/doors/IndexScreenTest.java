/*
 * Runs the shared wallpaper and share rules plus index checks against each gallery's index screen,
 * opened from the launcher row given per parameter. Tests check the title, three asset thumbnails,
 * tapping and long-pressing the cell at PHOTO, Up, and that a rebound thumbnail ignores a stale
 * load. The wallpaper and share hooks pick a context menu item by group id from a long press on
 * PHOTO.
 */
package landator.front.doors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Each gallery index screen (grid, tap, long press, the wallpaper toast, Up), reached from the
 * launcher.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class IndexScreenTest extends WallpaperAndShareRules {
    /**
     * The second cell, whose position is also the item id of both context menu entries.
     */
    private static final int PHOTO = 1;

    @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
    public static Collection<Object[]> screens() {
        // Gallery 84478 is left out because its launcher row opens a detail screen, not an index.
        return Arrays.asList(new Object[][]{{"84476", 0}, {"84477", 1}, {"84479", 3}, {"84480", 4}, {"84481", 5}});
    }

    private final String gallery;
    private final int launcherRow;

    public IndexScreenTest(String gallery, int launcherRow) {
        this.gallery = gallery;
        this.launcherRow = launcherRow;
    }

    @Override
    protected AndromoActivity open() throws Exception {
        return AppDriver.<AndromoActivity>start(AppDriver.chooseGallery(launcherRow)).get();
    }

    private RecyclerView grid() {
        return screen.findViewById(R.id.recycler);
    }

    private ImageView thumbnail(int position) {
        // A grid child's index equals its adapter position here because all three cells are laid
        // out, as the first test asserts.
        return grid().getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** Long-presses the thumbnail and returns the menu it offers. */
    private ContextMenu longPress(int position) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        grid().getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Picks the first item whose group matches: 1 for Set as wallpaper, 3 for Share; no match
     * fails the test.
     */
    private void choose(int group) {
        final ContextMenu menu = longPress(PHOTO);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                assertTrue(screen.onContextItemSelected(item));
                return;
            }
        }
        throw new AssertionError("no item in group " + group);
    }

    @Override
    protected void chooseWallpaper() {
        choose(1);
    }

    @Override
    protected void chooseShare() {
        choose(3);
    }

    @Override
    protected String photoPath() {
        return "Gallery" + gallery + "/gallery_582020_182190_" + gallery + "/"
                + app.getResources().getStringArray(app.getResources().getIdentifier("Gallery" + gallery + "_photo_files", "array", app.getPackageName()))[PHOTO];
    }

    @Test
    public void showsItsTitleThumbnailsFromAssetsAndAdContainer() throws Exception {
        assertEquals(app.getString(app.getResources().getIdentifier("Gallery" + gallery + "_activity_title", "string", app.getPackageName())),
                screen.getSupportActionBar().getTitle());
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(3, grid().getChildCount());
        // Each thumbnail fills in only after its background decode, so all three are awaited
        // before any is checked.
        AppDriver.await(() -> thumbnail(0).getDrawable() != null && thumbnail(1).getDrawable() != null && thumbnail(2).getDrawable() != null);
        for (int i = 0; i < 3; i++) {
            assertTrue(thumbnail(i).getDrawable() instanceof BitmapDrawable);
        }
        assertTrue(screen.findViewById(R.id.contentAdLayout) instanceof LinearLayout);
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPhoto() throws Exception {
        grid().getChildAt(PHOTO).performClick();
        final Intent detail = AppDriver.startedIntent(screen);
        assertEquals("landator.front.doors.Gallery" + gallery + "_Content", detail.getComponent().getClassName());
        // The tapped position travels in the index_position extra, and the detail pager opens at
        // it.
        assertEquals(PHOTO, detail.getIntExtra("index_position", -1));
        final PhotoViewPager pager = AppDriver.start(detail).get().findViewById(R.id.pager);
        assertEquals(PHOTO, pager.getCurrentItem());
    }

    @Test
    public void longPressOffersSetAsWallpaperAndShare() {
        final ContextMenu menu = longPress(PHOTO);
        assertEquals(2, menu.size());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        assertEquals(PHOTO, menu.getItem(0).getItemId());
        assertEquals(PHOTO, menu.getItem(1).getItemId());
    }

    @Test
    public void upReturnsToTheLauncher() {
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        final Intent up = AppDriver.startedIntent(screen);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aThumbnailBoundAgainIgnoresTheLoadItWasWaitingFor() throws Exception {
        // An empty cache guarantees that the photo at position 0 is not cached, so binding it
        // leaves a load pending.
        AppDriver.resetImageLoader();
        // A fresh adapter of the grid's own class, built through its Context, int,
        // ItemClickListener constructor with the screen as listener.
        final RecyclerView.Adapter adapter = grid().getAdapter().getClass()
                .getConstructor(Context.class, int.class, ItemClickListener.class).newInstance(screen, 80, screen);
        // Binding position 2 and waiting puts that photo in the cache.
        final ImageView cached = bind(adapter, adapter.createViewHolder(grid(), 0), 2);
        AppDriver.await(() -> cached.getDrawable() != null);

        final RecyclerView.ViewHolder recycled = adapter.createViewHolder(grid(), 0);
        // The recycled holder now waits for the uncached photo at position 0.
        bind(adapter, recycled, 0);
        // A second holder asks for position 0 too; its load is queued after the first on the
        // loader's single thread, so it arrives only after that one.
        final ImageView witness = bind(adapter, adapter.createViewHolder(grid(), 0), 0);
        // Rebinding the recycled holder to the cached position 2 sets its photo at once.
        final ImageView view = bind(adapter, recycled, 2);
        assertSame(cached.getDrawable(), view.getDrawable());
        // Once the witness has its drawable, the earlier load for position 0 has been delivered;
        // the rebound view must still show position 2's drawable.
        AppDriver.await(() -> witness.getDrawable() != null);
        assertSame(cached.getDrawable(), view.getDrawable());
    }

    @SuppressWarnings("unchecked")
    private static ImageView bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        // Called on the raw adapter type, hence the unchecked suppression.
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.thumbnail);
    }
}
