/*
 * One pager page: inflates photo_viewer, fills the title and caption from its arguments and shows
 * the photo, either at once from the ImageLoader cache or later through ImageLoadCallback. Whether
 * the caption panel shows is kept in captionsVisible: seeded from the arguments, carried across
 * recreation in the saved state, and applied whenever the view is built. setCaptionsVisible works
 * with or without a view, so the value can change while the page has none.
 */
package landator.front.doors;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /**
     * The same key serves the arguments and the saved state, so onCreate reads whichever bundle it
     * gets.
     */
    private static final String STATE_CAPTIONS_VISIBLE = "captions_visible";

    private ImageLoader imageLoader;
    private boolean captionsVisible;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(STATE_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Not in the bundle, so a recreated fragment loses it and onCreate falls back to the
        // shared instance.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the last toggled value is used;
        // a missing key means visible.
        final Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        captionsVisible = state.getBoolean(STATE_CAPTIONS_VISIBLE, true);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer, container, false);
        final Bundle args = getArguments();
        final String path = args.getString(ARG_PATH);
        final ImageView photo = view.findViewById(R.id.photo);
        // The tag records which path the view waits for; ImageLoadCallback sets the photo only
        // while the tag still matches.
        photo.setTag(path);
        final BitmapDrawable drawable = imageLoader.loadDrawable(path, new ImageLoadCallback(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting, as the callback does after a
            // late load.
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Applies the stored state without animation, so a rebuilt page does not fade in.
        setCaptionsVisible(captionsVisible, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that a toggle while the page has no view only records the value.
        captionPanel = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAPTIONS_VISIBLE, captionsVisible);
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Recorded before the null check, so the value is saved and applied when the view is next
        // created.
        captionsVisible = visible;
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            captionPanel.startAnimation(AnimationUtils.loadAnimation(captionPanel.getContext(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        // GONE removes the panel from layout; the fade only animates it.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
