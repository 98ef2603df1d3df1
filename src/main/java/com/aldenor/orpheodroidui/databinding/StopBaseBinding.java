/*
 * Wraps the stop_base layout: a DrawerLayout root that holds a navigation view, a button and a
 * FrameLayout. Both inflate overloads build the tree and hand it to bind, which casts the root
 * first, then finds the three children by id in order. The first absent id throws an exception
 * naming it. The drawerLayout field and getRoot both return the root.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.R;

public final class StopBaseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView, since bind takes the root itself as the drawer.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Button stopChainingNext;

  @NonNull
  public final FrameLayout stopContent;

  private StopBaseBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull Button stopChainingNext,
      @NonNull FrameLayout stopContent) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.stopChainingNext = stopChainingNext;
    this.stopContent = stopContent;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root is returned; the parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.stop_base, parent, false);
    // Requires a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopBaseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type fails with
      // ClassCastException before any missing-id check.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Checked in the order navigation_view, stop_chaining_next, stop_content; only the first
      // missing one is reported.
      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.stop_chaining_next;
      Button stopChainingNext = rootView.findViewById(id);
      if (stopChainingNext == null) {
        break missingId;
      }

      id = R.id.stop_content;
      FrameLayout stopContent = rootView.findViewById(id);
      if (stopContent == null) {
        break missingId;
      }

      return new StopBaseBinding((DrawerLayout) rootView, drawerLayout, navigationView,
          stopChainingNext, stopContent);
    }
    // The name is in "package:id/entry" form, for example ending in ":id/stop_content".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
