/*
 * Text view that applies a typeface chosen by an integer attribute, resolving it through
 * FontHelper once during construction.
 */
package com.mivolin.imcontrollers.gui.viewitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class TextViewCustomFont extends AppCompatTextView {

    private int fontType;
    private int defaultDimension = 0;



    public TextViewCustomFont(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Every constructor ends here. With null attrs and no style, the lookup yields the default, so
     * fontType is 0 for views created in code.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.font, defStyle, 0);

        // Index 0 is the only attribute read from the font styleable; 0 is used when it is unset.
        fontType = a.getInt(0, defaultDimension);
        a.recycle();

        setFontType(context);

    }

    /**
     * The typeface is applied once, so a later change to fontType has no effect unless this runs
     * again.
     */
    private void setFontType(Context context) {
        setTypeface(FontHelper.getFontByType(context, fontType));
    }
}
