/*
 * Stand-in for Fresco's SimpleDraweeView: a plain ImageView that keeps the Uri it is given.
 * A res://<package>/<id> or android.resource://<package>/<id> Uri shows that resource directly;
 * nothing is downloaded, so any other Uri (http and the like) shows the placeholder, which is the
 * image the view was inflated with (android:src), or nothing.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class SimpleDraweeView extends ImageView {

    private final Drawable placeholder;
    private final GenericDraweeHierarchy hierarchy;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder = getDrawable();
        hierarchy = new GenericDraweeHierarchy(this);
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if ("res".equals(scheme) || "android.resource".equals(scheme)) {
            try {
                setImageResource(Integer.parseInt(uri.getLastPathSegment()));
                return;
            } catch (NumberFormatException e) {
                // not a resource id: falls through to the placeholder
            }
        }
        setImageDrawable(placeholder);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }
}
