/*
 * Inflates the music_screen layout twice and hands each view tree to one of two generated
 * bindings, MusicScreenBinding and MusicScreenAltBinding. It checks that each binding's fields
 * point at the very views of its tree: the root as the drawer, its first child as the coordinator
 * layout, and the rest by id. It also checks that each view stub proxy names its binding as the
 * containing one. Finally it checks that every binding schedules a rebind that the main looper
 * runs, and schedules another after invalidateAll().
 */
package landator.front.doors.binding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import landator.front.doors.MainActivity;
import landator.front.doors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Both bindings of the music screen layout bind its views and run their scheduled rebind.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreenBindingTest {

    @Test
    public void bothBindingsBindTheMusicScreenViews() {
        // A started activity provides the themed context the layout needs to inflate.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no parent, inflate returns the layout's own root view.
        final View first = LayoutInflater.from(activity).inflate(R.layout.music_screen, null);
        final MusicScreenBinding binding = new MusicScreenBinding(null, first);
        assertSame(first, binding.rootDrawer);
        assertSame(((ViewGroup) first).getChildAt(0), binding.coordinatorLayout);
        assertSame(first.findViewById(R.id.background_image), binding.backgroundImage);
        assertSame(first.findViewById(R.id.bannerScrimStart), binding.bannerScrimStart);
        assertSame(first.findViewById(R.id.bannerScrim), binding.bannerScrim);
        assertSame(first.findViewById(R.id.bannerDivider), binding.bannerDivider);
        // The field name and the view id differ, so this checks the id-to-field mapping rather
        // than a name match.
        assertSame(first.findViewById(R.id.bannerAdStaticContainer), binding.bannerAdContainer);
        assertSame(first.findViewById(R.id.contentAdLayout), binding.contentAdLayout);
        assertSame(binding, binding.appBarStub.containingBinding);
        assertSame(binding, binding.musicControlsStub.containingBinding);
        assertRebindRuns(binding);

        final View second = LayoutInflater.from(activity).inflate(R.layout.music_screen, null);
        // A fresh inflation gives the second binding a tree of its own, untouched by the first.
        final MusicScreenAltBinding alt = new MusicScreenAltBinding(null, second);
        assertSame(second, alt.rootDrawer);
        assertSame(((ViewGroup) second).getChildAt(0), alt.coordinatorLayout);
        assertSame(second.findViewById(R.id.contentAdLayout), alt.contentAdLayout);
        assertSame(alt, alt.musicControlsStub.containingBinding);
        assertRebindRuns(alt);
    }

    /** Pending until the rebind that the binding scheduled has run, and again after invalidateAll(). */
    private static void assertRebindRuns(ViewDataBinding binding) {
        // Building the binding schedules a rebind, so bindings are pending until the main looper
        // runs it.
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
        // invalidateAll() must mark the bindings pending again and schedule a run that clears them
        // on the next idle.
        binding.invalidateAll();
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }
}
