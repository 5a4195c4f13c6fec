/*
 * Checks that the Glide instance built for the application decodes with PREFER_ARGB_8888, the
 * option the manifest's module is expected to set. The format is read through Glide's non-public
 * getDecodeFormat by reflection, so if that method is renamed the test fails with an exception,
 * not an assertion.
 */
package landator.front.doors;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Glide, started in the app, takes its options from the module that the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideDecodesInArgb8888() throws Exception {
        final Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        final Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
