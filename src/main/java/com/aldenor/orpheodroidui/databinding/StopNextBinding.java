/*
 * Wraps the stop_next layout: a LinearLayout root holding an image, a button and a text, with the
 * root also exposed as stopNextRootLayout. Both inflate overloads build the tree and pass it to
 * bind, which looks up the three child ids in order and throws at the first one missing.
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

public final class StopNextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView stopNextImage;

  @NonNull
  public final Button stopNextNext;

  /**
   * Same object as rootView; filled from the root by a cast, not by lookup.
   */
  @NonNull
  public final LinearLayout stopNextRootLayout;

  @NonNull
  public final OrpheoTextView stopNextText;

  private StopNextBinding(@NonNull LinearLayout rootView, @NonNull ImageView stopNextImage,
      @NonNull Button stopNextNext, @NonNull LinearLayout stopNextRootLayout,
      @NonNull OrpheoTextView stopNextText) {
    this.rootView = rootView;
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
  public static StopNextBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopNextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the layout's root, not the parent, comes back.
    View root = inflater.inflate(R.layout.stop_next, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopNextBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Checked in the order stop_next_image, stop_next_next, stop_next_text; only the first absent
    // one is named.
    missingId: {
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

      // The cast comes after two lookups, so a root that is not a LinearLayout throws
      // ClassCastException only if both were found.
      LinearLayout stopNextRootLayout = (LinearLayout) rootView;

      id = R.id.stop_next_text;
      OrpheoTextView stopNextText = rootView.findViewById(id);
      if (stopNextText == null) {
        break missingId;
      }

      return new StopNextBinding((LinearLayout) rootView, stopNextImage, stopNextNext,
          stopNextRootLayout, stopNextText);
    }
    // The id is turned into a "package:id/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
