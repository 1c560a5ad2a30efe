/*
 * Connects a ShareFragment to its inflated layout. The constructor looks up the photo image view
 * and four buttons by id, stores the image view on the fragment, and routes each button's
 * debounced clicks to close, shareTo, save or shareInstagram. unbind reverses this by detaching
 * the click listeners and dropping every view reference, and it can run only once per binding.
 */
package by.elmera.apps.wnails.ui.pager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class ShareFragment_ViewBinding implements Unbinder {
    private ShareFragment fragment;

    private View closeButton;
    private View shareButton;
    private View saveButton;
    private View instaShareButton;

    @UiThread
    public ShareFragment_ViewBinding(final ShareFragment fragment, View view) {
        this.fragment = fragment;

        // The required-view lookups fail with the quoted description if an id is absent, so the
        // layout must contain all five ids.
        fragment.photo = Utils.findRequiredViewAsType(view, R.id.photo, "field 'photo'", ImageView.class);

        closeButton = Utils.findRequiredView(view, R.id.close, "method 'close'");
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.close();
            }
        });

        shareButton = Utils.findRequiredView(view, R.id.share_to, "method 'shareTo'");
        shareButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.shareTo();
            }
        });

        saveButton = Utils.findRequiredView(view, R.id.save, "method 'save'");
        saveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.save();
            }
        });

        instaShareButton = Utils.findRequiredView(view, R.id.insta_share, "method 'shareInstagram'");
        instaShareButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.shareInstagram();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying and then nulling the fragment field first makes a second call throw, rather than
        // touch views that were already cleared.
        ShareFragment fragment = this.fragment;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.photo = null;

        // Removing the listeners stops the buttons from calling into a fragment whose views are
        // gone.
        closeButton.setOnClickListener(null);
        closeButton = null;
        shareButton.setOnClickListener(null);
        shareButton = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
        instaShareButton.setOnClickListener(null);
        instaShareButton = null;
    }
}
