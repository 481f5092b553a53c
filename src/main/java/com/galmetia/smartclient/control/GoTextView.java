/*
 * TextView that reads a typeface name from the first entry of Styleable.FONT_ATTRS in its XML
 * attributes. If the name is not empty, it applies the typeface FontManager returns for it;
 * otherwise the default font stays.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galmetia.smartclient.Styleable;
import com.galmetia.smartclient.util.FontManager;

public class GoTextView extends AppCompatTextView
{
    public GoTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.FONT_ATTRS);
        String typefaceName = ta.getString(0);
        if(!TextUtils.isEmpty(typefaceName))
        {
            Typeface typeface = FontManager.getInstance().getTypeface(context, typefaceName);
            setTypeface(typeface);
        }
        // Recycles the TypedArray after reading, because it must be returned once its values are
        // taken.
        ta.recycle();
    }
}
