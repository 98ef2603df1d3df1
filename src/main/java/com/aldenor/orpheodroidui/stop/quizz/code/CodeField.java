package com.aldenor.orpheodroidui.stop.quizz.code;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Field that shows the code typed in a code quizz answer.
 */
public class CodeField extends AppCompatTextView {

    public CodeField(Context context) {
        super(context);
    }

    public CodeField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
