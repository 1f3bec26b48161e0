// Small stand-in for the FormatEditText library's MaskNumberEditText (me.dkzwm.widget.fet), written
// for this project: an EditText that takes decimal numbers.
package me.dkzwm.widget.fet;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskNumberEditText extends EditText {
    public MaskNumberEditText(Context context) {
        this(context, null);
    }

    public MaskNumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaskNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
