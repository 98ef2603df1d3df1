/*
 * Wraps the stop_flip_images layout: a RelativeLayout root with ten required descendants, among
 * them a background image, two images, an animation layout, a SlidingUpPanelLayout whose content
 * holds an image, a scroll view and a text view, and a progress bar. The inflate overloads build
 * the tree and pass it to bind, which looks up each id in turn and stops at the first one missing.
 * The root is cast only when the binding is constructed, after all ten lookups have passed. No
 * field other than rootView refers to the root.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class StopFlipImagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout stopFlipImagesAnimationLayout;

  @NonNull
  public final ImageView stopFlipImagesBackgroundImageview;

  /**
   * Bound to stop_flip_images_image_1; image 2 uses its own id, and both must be present.
   */
  @NonNull
  public final ImageView stopFlipImagesImage1;

  @NonNull
  public final ImageView stopFlipImagesImage2;

  /**
   * Container bound to stop_flip_images_sliding_content; the image, scroll view and text view
   * below are looked up by their own ids and are not checked to be inside it.
   */
  @NonNull
  public final RelativeLayout stopFlipImagesSlidingContent;

  @NonNull
  public final ImageView stopFlipImagesSlidingContentImage;

  @NonNull
  public final ScrollView stopFlipImagesSlidingContentScrollView;

  @NonNull
  public final OrpheoTextView stopFlipImagesSlidingContentTextview;

  /**
   * Type from the com.sothree.slidinguppanel package, bound by id like the platform views.
   */
  @NonNull
  public final SlidingUpPanelLayout stopFlipImagesSlidingPanel;

  @NonNull
  public final ProgressBar stopFlipProgressbar;

  /**
   * Only stores references; non-null is guaranteed by bind, which never calls this with a missing
   * view.
   */
  private StopFlipImagesBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout stopFlipImagesAnimationLayout,
      @NonNull ImageView stopFlipImagesBackgroundImageview, @NonNull ImageView stopFlipImagesImage1,
      @NonNull ImageView stopFlipImagesImage2,
      @NonNull RelativeLayout stopFlipImagesSlidingContent,
      @NonNull ImageView stopFlipImagesSlidingContentImage,
      @NonNull ScrollView stopFlipImagesSlidingContentScrollView,
      @NonNull OrpheoTextView stopFlipImagesSlidingContentTextview,
      @NonNull SlidingUpPanelLayout stopFlipImagesSlidingPanel,
      @NonNull ProgressBar stopFlipProgressbar) {
    this.rootView = rootView;
    this.stopFlipImagesAnimationLayout = stopFlipImagesAnimationLayout;
    this.stopFlipImagesBackgroundImageview = stopFlipImagesBackgroundImageview;
    this.stopFlipImagesImage1 = stopFlipImagesImage1;
    this.stopFlipImagesImage2 = stopFlipImagesImage2;
    this.stopFlipImagesSlidingContent = stopFlipImagesSlidingContent;
    this.stopFlipImagesSlidingContentImage = stopFlipImagesSlidingContentImage;
    this.stopFlipImagesSlidingContentScrollView = stopFlipImagesSlidingContentScrollView;
    this.stopFlipImagesSlidingContentTextview = stopFlipImagesSlidingContentTextview;
    this.stopFlipImagesSlidingPanel = stopFlipImagesSlidingPanel;
    this.stopFlipProgressbar = stopFlipProgressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopFlipImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the tree gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopFlipImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's root instead of the parent.
    View root = inflater.inflate(R.layout.stop_flip_images, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent makes this call throw NullPointerException.
      parent.addView(root);
    }
    // The view is already attached at this point, so a failing bind leaves it in the parent.
    return bind(root);
  }

  @NonNull
  public static StopFlipImagesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Ten lookups in declaration order; if both the background image view and image 2 are missing,
    // the error names only stop_flip_images_background_imageview.
    missingId: {
      id = R.id.stop_flip_images_animation_layout;
      // The result of findViewById is cast to the declared type, so a view with the right id but
      // another class throws ClassCastException rather than the missing-id error.
      RelativeLayout stopFlipImagesAnimationLayout = rootView.findViewById(id);
      if (stopFlipImagesAnimationLayout == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_background_imageview;
      ImageView stopFlipImagesBackgroundImageview = rootView.findViewById(id);
      if (stopFlipImagesBackgroundImageview == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_image_1;
      ImageView stopFlipImagesImage1 = rootView.findViewById(id);
      if (stopFlipImagesImage1 == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_image_2;
      ImageView stopFlipImagesImage2 = rootView.findViewById(id);
      if (stopFlipImagesImage2 == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content;
      RelativeLayout stopFlipImagesSlidingContent = rootView.findViewById(id);
      if (stopFlipImagesSlidingContent == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content_image;
      ImageView stopFlipImagesSlidingContentImage = rootView.findViewById(id);
      if (stopFlipImagesSlidingContentImage == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content_scroll_view;
      ScrollView stopFlipImagesSlidingContentScrollView = rootView.findViewById(id);
      if (stopFlipImagesSlidingContentScrollView == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content_textview;
      OrpheoTextView stopFlipImagesSlidingContentTextview = rootView.findViewById(id);
      if (stopFlipImagesSlidingContentTextview == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_panel;
      SlidingUpPanelLayout stopFlipImagesSlidingPanel = rootView.findViewById(id);
      if (stopFlipImagesSlidingPanel == null) {
        break missingId;
      }

      id = R.id.stop_flip_progressbar;
      ProgressBar stopFlipProgressbar = rootView.findViewById(id);
      if (stopFlipProgressbar == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException only here, so when a view is
      // also missing, the missing-id error wins.
      return new StopFlipImagesBinding((RelativeLayout) rootView, stopFlipImagesAnimationLayout,
          stopFlipImagesBackgroundImageview, stopFlipImagesImage1, stopFlipImagesImage2,
          stopFlipImagesSlidingContent, stopFlipImagesSlidingContentImage,
          stopFlipImagesSlidingContentScrollView, stopFlipImagesSlidingContentTextview,
          stopFlipImagesSlidingPanel, stopFlipProgressbar);
    }
    // Turns the numeric id into a readable "package:id/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
