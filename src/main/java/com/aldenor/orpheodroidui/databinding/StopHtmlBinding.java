/*
 * Wraps the stop_html layout: a RelativeLayout root with a background image, a WebView, a
 * LinearLayout and three buttons named for decreasing text, increasing text and switching color.
 * Both inflate overloads build the tree and pass it to bind, which finds six views by id in order
 * and throws at the first one missing. The root itself is also exposed as stopHtmlLayout.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class StopHtmlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stopHtmlBackgroundImageview;

  @NonNull
  public final Button stopHtmlBtnDecreaseText;

  @NonNull
  public final Button stopHtmlBtnIncreaseText;

  @NonNull
  public final Button stopHtmlBtnSwitchColor;

  /**
   * Same object as rootView, taken from the root rather than looked up.
   */
  @NonNull
  public final RelativeLayout stopHtmlLayout;

  @NonNull
  public final LinearLayout stopHtmlLayoutAccessibility;

  /**
   * Held as found; no WebView settings are applied here.
   */
  @NonNull
  public final WebView stopHtmlWebview;

  /**
   * Only stores the references; bind guarantees none is null.
   */
  private StopHtmlBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView stopHtmlBackgroundImageview, @NonNull Button stopHtmlBtnDecreaseText,
      @NonNull Button stopHtmlBtnIncreaseText, @NonNull Button stopHtmlBtnSwitchColor,
      @NonNull RelativeLayout stopHtmlLayout, @NonNull LinearLayout stopHtmlLayoutAccessibility,
      @NonNull WebView stopHtmlWebview) {
    this.rootView = rootView;
    this.stopHtmlBackgroundImageview = stopHtmlBackgroundImageview;
    this.stopHtmlBtnDecreaseText = stopHtmlBtnDecreaseText;
    this.stopHtmlBtnIncreaseText = stopHtmlBtnIncreaseText;
    this.stopHtmlBtnSwitchColor = stopHtmlBtnSwitchColor;
    this.stopHtmlLayout = stopHtmlLayout;
    this.stopHtmlLayoutAccessibility = stopHtmlLayoutAccessibility;
    this.stopHtmlWebview = stopHtmlWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopHtmlBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopHtmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning this layout's root; a non-null parent still provides layout
    // params.
    View root = inflater.inflate(R.layout.stop_html, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopHtmlBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Order is background image, the three buttons, the accessibility layout, then the WebView;
    // with the decrease button and the WebView both absent, only stop_html_btn_decrease_text is
    // reported.
    missingId: {
      id = R.id.stop_html_background_imageview;
      // findViewById's result is cast to ImageView, so a view with this id but another class
      // throws ClassCastException instead of the missing-id error.
      ImageView stopHtmlBackgroundImageview = rootView.findViewById(id);
      if (stopHtmlBackgroundImageview == null) {
        break missingId;
      }

      id = R.id.stop_html_btn_decrease_text;
      Button stopHtmlBtnDecreaseText = rootView.findViewById(id);
      if (stopHtmlBtnDecreaseText == null) {
        break missingId;
      }

      id = R.id.stop_html_btn_increase_text;
      Button stopHtmlBtnIncreaseText = rootView.findViewById(id);
      if (stopHtmlBtnIncreaseText == null) {
        break missingId;
      }

      id = R.id.stop_html_btn_switch_color;
      Button stopHtmlBtnSwitchColor = rootView.findViewById(id);
      if (stopHtmlBtnSwitchColor == null) {
        break missingId;
      }

      // A root of the wrong type throws ClassCastException only after the four earlier lookups
      // pass.
      RelativeLayout stopHtmlLayout = (RelativeLayout) rootView;

      id = R.id.stop_html_layout_accessibility;
      LinearLayout stopHtmlLayoutAccessibility = rootView.findViewById(id);
      if (stopHtmlLayoutAccessibility == null) {
        break missingId;
      }

      id = R.id.stop_html_webview;
      WebView stopHtmlWebview = rootView.findViewById(id);
      if (stopHtmlWebview == null) {
        break missingId;
      }

      // rootView and stopHtmlLayout are the same view.
      return new StopHtmlBinding((RelativeLayout) rootView, stopHtmlBackgroundImageview,
          stopHtmlBtnDecreaseText, stopHtmlBtnIncreaseText, stopHtmlBtnSwitchColor, stopHtmlLayout,
          stopHtmlLayoutAccessibility, stopHtmlWebview);
    }
    // Builds the message from the resource name, in "package:id/entry" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
