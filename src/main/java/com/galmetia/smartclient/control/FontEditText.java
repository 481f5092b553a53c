package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.galmetia.smartclient.Styleable;
import com.galmetia.smartclient.util.FontManager;

/**
 * Edit field with the layout's font (Styleable.FONT_ATTRS, as GoTextView). setTextFont switches
 * the typeface to the text typed: the Chinese face when it holds a CJK character, else the
 * English one.
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.FONT_ATTRS);
        String typefaceName = ta.getString(0);
        if (!TextUtils.isEmpty(typefaceName)) {
            setTypeface(FontManager.getInstance().getTypeface(context, typefaceName));
        }
        ta.recycle();
    }

    public void setTextFont(Editable text) {
        boolean hasCjk = false;
        for (int i = 0; text != null && i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                hasCjk = true;
                break;
            }
        }
        Typeface typeface = FontManager.getInstance().getTypeface(getContext(), hasCjk ? 7 : 4);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
