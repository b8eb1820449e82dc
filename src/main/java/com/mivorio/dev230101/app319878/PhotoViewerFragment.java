/*
 * Everything a page shows, including caption visibility, lives in the fragment's arguments, so it
 * is rebuilt after recreation; only the image store is passed as a field. onCreateView tags the
 * photo with its path, then either shows the cached drawable at once or leaves the tag for
 * ImageLoadTask to match. setCaptionsVisible may be called before the view exists: it updates the
 * arguments, and onCreateView applies them.
 */
package com.mivorio.dev230101.app319878;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the pager: the photo with its title and caption. Long-pressing the photo opens the
 * activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private CaptionStateStore imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, CaptionStateStore imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // A plain field, not an argument, so it is lost when the framework recreates the fragment.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);

        // A page rebuilt from saved state gets the app's store again.
        if (imageCache == null) {
            imageCache = CaptionStateStore.getInstance(getActivity());
        }
        ImageView photo = view.findViewById(R.id.photo);
        // The tag must be set before getDrawable, which may start the load; the finished task
        // fills the view only while this tag still names the path.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag marks the view as filled, so a later load of this path leaves it
            // alone.
            photo.setTag(null);
        }
        // A long press on the photo opens the hosting activity's context menu, whose selection the
        // activity handles.
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        showCaptions();
        return view;
    }

    /**
     * Shows or hides this page's caption. forAll tells whether the change was made on this page
     * for all pages, or is this page following it; both show the same.
     */
    public void setCaptionsVisible(boolean captions, boolean forAll) {
        // Stored in the arguments so the choice outlives the view and is read again by
        // onCreateView.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, captions);
        showCaptions();
    }

    private void showCaptions() {
        // Null until onCreateView has run; until then only the argument changes.
        if (captionView != null) {
            captionView.setVisibility(getArguments().getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        }
    }
}
