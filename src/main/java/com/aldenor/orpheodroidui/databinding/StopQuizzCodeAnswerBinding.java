/*
 * Wraps the stop_quizz_code_answer layout: a LinearLayout root holding a CodeField, a CodeKeyboard
 * and a button. The inflate overloads build the tree and pass it to bind, which finds the three
 * views by id in order and throws, naming the id, at the first one missing. The root is reached
 * only through getRoot and is cast when the binding is constructed.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.quizz.code.CodeField;
import com.aldenor.orpheodroidui.stop.quizz.code.CodeKeyboard;

public final class StopQuizzCodeAnswerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound by id as a CodeField; a view with this id of another class makes findViewById's cast
   * throw ClassCastException.
   */
  @NonNull
  public final CodeField stopQuizzCodeField;

  @NonNull
  public final CodeKeyboard stopQuizzCodeKeyboard;

  @NonNull
  public final Button stopQuizzCodeValidate;

  /**
   * Only stores references; bind passes nothing null.
   */
  private StopQuizzCodeAnswerBinding(@NonNull LinearLayout rootView,
      @NonNull CodeField stopQuizzCodeField, @NonNull CodeKeyboard stopQuizzCodeKeyboard,
      @NonNull Button stopQuizzCodeValidate) {
    this.rootView = rootView;
    this.stopQuizzCodeField = stopQuizzCodeField;
    this.stopQuizzCodeKeyboard = stopQuizzCodeKeyboard;
    this.stopQuizzCodeValidate = stopQuizzCodeValidate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopQuizzCodeAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzCodeAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes inflate return this layout's root rather than the parent.
    View root = inflater.inflate(R.layout.stop_quizz_code_answer, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzCodeAnswerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Order is field, keyboard, validate button; with the keyboard and the button both missing,
    // only stop_quizz_code_keyboard is reported.
    missingId: {
      id = R.id.stop_quizz_code_field;
      CodeField stopQuizzCodeField = rootView.findViewById(id);
      if (stopQuizzCodeField == null) {
        break missingId;
      }

      id = R.id.stop_quizz_code_keyboard;
      CodeKeyboard stopQuizzCodeKeyboard = rootView.findViewById(id);
      if (stopQuizzCodeKeyboard == null) {
        break missingId;
      }

      id = R.id.stop_quizz_code_validate;
      Button stopQuizzCodeValidate = rootView.findViewById(id);
      if (stopQuizzCodeValidate == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three lookups
      // have passed.
      return new StopQuizzCodeAnswerBinding((LinearLayout) rootView, stopQuizzCodeField,
          stopQuizzCodeKeyboard, stopQuizzCodeValidate);
    }
    // The message carries the first missing id as a "package:id/entry" name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
