package com.aldenor.orpheodroidui.stop.quizz.code;

import android.content.Context;
import android.util.AttributeSet;

import com.aldenor.orpheodroidui.stop.keyboard.KeyboardView;

/**
 * Keypad to type the code of a code quizz answer.
 */
public class CodeKeyboard extends KeyboardView {

    public CodeKeyboard(Context context) {
        super(context);
    }

    public CodeKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
