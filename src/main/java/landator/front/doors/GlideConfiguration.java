package landator.front.doors;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Configures Glide to decode images in ARGB_8888 where possible.
 */
public class GlideConfiguration implements a {
    public final void a(f_2 configBuilder) {
        configBuilder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
