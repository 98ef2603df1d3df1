/*
 * Wraps the stop_geocaching layout: a LinearLayout root holding a distance text, an image, a
 * button and a text. Three of its ids, stop_next_image, stop_next_next and stop_next_text, are the
 * same ones StopNextBinding looks up, plus stop_geocaching_distance. The inflate overloads build
 * the tree and pass it to bind, which checks each id in order and throws at the first one missing.
 * The root is also exposed as stopNextRootLayout.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;

public final class StopGeocachingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final OrpheoTextView stopGeocachingDistance;

  @NonNull
  public final ImageView stopNextImage;

  @NonNull
  public final Button stopNextNext;

  /**
   * Same object as rootView; bind fills it from the root itself, not from a lookup.
   */
  @NonNull
  public final LinearLayout stopNextRootLayout;

  @NonNull
  public final OrpheoTextView stopNextText;

  private StopGeocachingBinding(@NonNull LinearLayout rootView,
      @NonNull OrpheoTextView stopGeocachingDistance, @NonNull ImageView stopNextImage,
      @NonNull Button stopNextNext, @NonNull LinearLayout stopNextRootLayout,
      @NonNull OrpheoTextView stopNextText) {
    this.rootView = rootView;
    this.stopGeocachingDistance = stopGeocachingDistance;
    this.stopNextImage = stopNextImage;
    this.stopNextNext = stopNextNext;
    this.stopNextRootLayout = stopNextRootLayout;
    this.stopNextText = stopNextText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopGeocachingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the tree is neither given parent layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopGeocachingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root, not the parent.
    View root = inflater.inflate(R.layout.stop_geocaching, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopGeocachingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      // stop_geocaching_distance is checked first, so it is the one reported when several views
      // are missing.
      id = R.id.stop_geocaching_distance;
      OrpheoTextView stopGeocachingDistance = rootView.findViewById(id);
      if (stopGeocachingDistance == null) {
        break missingId;
      }

      id = R.id.stop_next_image;
      ImageView stopNextImage = rootView.findViewById(id);
      if (stopNextImage == null) {
        break missingId;
      }

      id = R.id.stop_next_next;
      Button stopNextNext = rootView.findViewById(id);
      if (stopNextNext == null) {
        break missingId;
      }

      // The root cast runs after three lookups; a non-LinearLayout root throws ClassCastException
      // only if those succeed.
      LinearLayout stopNextRootLayout = (LinearLayout) rootView;

      id = R.id.stop_next_text;
      OrpheoTextView stopNextText = rootView.findViewById(id);
      if (stopNextText == null) {
        break missingId;
      }

      // rootView and stopNextRootLayout get the same view.
      return new StopGeocachingBinding((LinearLayout) rootView, stopGeocachingDistance, stopNextImage,
          stopNextNext, stopNextRootLayout, stopNextText);
    }
    // Message names the first missing id in "package:id/entry" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
