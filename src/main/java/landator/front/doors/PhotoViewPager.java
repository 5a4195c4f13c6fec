package landator.front.doors;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' pager of photos.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The page a pending scroll heads for; the detail screens clear it once a page is selected.
     */
    Integer scrollTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
