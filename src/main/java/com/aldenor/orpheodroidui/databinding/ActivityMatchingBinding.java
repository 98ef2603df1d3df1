/*
 * Wraps the activity_matching layout so callers reach its views through typed fields instead of
 * repeated id lookups. Either inflate overload builds the view tree and passes its root to bind,
 * which looks up each required view by id in a fixed order and builds the binding only if every
 * one is found. Callers that already hold an inflated tree can call bind directly. The root must
 * be a DrawerLayout, and that same object is returned by getRoot and held in the drawerLayout
 * field. The first absent id stops binding with an exception that names it.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;

public final class ActivityMatchingBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final RecyclerView answersRecyclerView;

  @NonNull
  public final RelativeLayout answersRelativeLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView optionsRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final OrpheoTextView questionTextView;

  @NonNull
  public final RelativeLayout wrapperRelativeLayout;

  private ActivityMatchingBinding(@NonNull DrawerLayout rootView,
      @NonNull RecyclerView answersRecyclerView, @NonNull RelativeLayout answersRelativeLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navigationView,
      @NonNull RecyclerView optionsRecyclerView, @NonNull ProgressBar progressBar,
      @NonNull OrpheoTextView questionTextView, @NonNull RelativeLayout wrapperRelativeLayout) {
    this.rootView = rootView;
    this.answersRecyclerView = answersRecyclerView;
    this.answersRelativeLayout = answersRelativeLayout;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.optionsRecyclerView = optionsRecyclerView;
    this.progressBar = progressBar;
    this.questionTextView = questionTextView;
    this.wrapperRelativeLayout = wrapperRelativeLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatchingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the tree gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent, while
    // a non-null parent still supplies layout params; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_matching, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since with null this addView call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after attaching, so if bind throws, the root has already been added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMatchingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Lookups run in this order and stop at the first null, so only one missing view is reported;
    // if both progressBar and questionTextView are absent, the message names progressBar.
    missingId: {
      id = R.id.answersRecyclerView;
      // findViewById searches the root and its descendants and is cast to the declared type, so a
      // view with this id but another class fails with ClassCastException instead of the
      // missing-id error.
      RecyclerView answersRecyclerView = rootView.findViewById(id);
      if (answersRecyclerView == null) {
        break missingId;
      }

      id = R.id.answersRelativeLayout;
      RelativeLayout answersRelativeLayout = rootView.findViewById(id);
      if (answersRelativeLayout == null) {
        break missingId;
      }

      // The drawer is the root itself, not a child; a root of another type throws
      // ClassCastException here, but only after the first two lookups have passed.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The resource id is navigation_view even though the field is named navigationView.
      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.optionsRecyclerView;
      RecyclerView optionsRecyclerView = rootView.findViewById(id);
      if (optionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.questionTextView;
      OrpheoTextView questionTextView = rootView.findViewById(id);
      if (questionTextView == null) {
        break missingId;
      }

      id = R.id.wrapperRelativeLayout;
      RelativeLayout wrapperRelativeLayout = rootView.findViewById(id);
      if (wrapperRelativeLayout == null) {
        break missingId;
      }

      // rootView and drawerLayout are passed the same object.
      return new ActivityMatchingBinding((DrawerLayout) rootView, answersRecyclerView,
          answersRelativeLayout, drawerLayout, navigationView, optionsRecyclerView, progressBar,
          questionTextView, wrapperRelativeLayout);
    }
    // getResourceName returns a "package:type/entry" name, so a missing progress bar yields a
    // message ending in ":id/progressBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
