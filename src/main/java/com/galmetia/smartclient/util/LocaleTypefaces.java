/*
 * Static helpers that set a TextView's typeface from FontManager, choosing a font index by the
 * default locale and, for one helper, by a bold flag. Two locale tests are used: a substring test
 * for the Chinese code on the lowercased locale string, and a check of whether the default
 * locale's language displays as English.
 */
package com.galmetia.smartclient.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Locale;

public class LocaleTypefaces {

    /**
     * Matched as a substring of the lowercased Locale.toString, so zh, zh_TW and zh_CN all count.
     */
    public static String chineseCode = "zh";
    public static String englishCode = "en";

    public static void applyRegularFont(Context context, TextView textView) {
        textView.setTypeface(FontManager.getInstance().getTypeface(context, 0));
    }

    /**
     * Applies the same index 0 as applyRegularFont.
     */
    public static void applyRegularFontFallback(Context context, TextView textView) {
        textView.setTypeface(FontManager.getInstance().getTypeface(context, 0));
    }

    /**
     * Both typefaces are fetched before the locale test, but only one is applied: index 7 for a
     * Chinese locale, 4 otherwise.
     */
    public static void applyLocaleFont(Context context, TextView textView) {
        Typeface enTypeface = FontManager.getInstance().getTypeface(context, 4);
        Typeface zhTypeface = FontManager.getInstance().getTypeface(context, 7);
        Locale locale = Locale.getDefault();
        String language = locale.toString().toLowerCase();
        if (language.contains(chineseCode)) {
            textView.setTypeface(zhTypeface);
        } else {
            textView.setTypeface(enTypeface);
        }
    }

    public static void applyBoldFont(Context context, TextView textView) {
        textView.setTypeface(FontManager.getInstance().getTypeface(context, 6));
    }

    /**
     * getDisplayLanguage names the language in the default display locale, so an English default
     * yields English and index 6; any other language gets index 8.
     */
    public static void applyEnglishFont(Context context, TextView textView){
        Locale curLocale = Locale.getDefault();
        String language = curLocale.getDisplayLanguage();

        if (language.equalsIgnoreCase("English")) {
            textView.setTypeface(FontManager.getInstance().getTypeface(context, 6));
        } else {
            textView.setTypeface(FontManager.getInstance().getTypeface(context, 8));
        }
    }


    /**
     * Chinese locales use 8 when bold and 7 otherwise; all others use 6 when bold and 4 otherwise.
     * Example: en_US with isBold false gives index 4.
     */
    public static void applyLocaleFontStyled(Context context, TextView textView, boolean isBold) {
        Typeface enTypeface;
        Typeface zhTypeface;

        Locale locale = Locale.getDefault();
        String language = locale.toString().toLowerCase();
        boolean isChineseLang = language.contains(chineseCode);

        if (isChineseLang) {
            if (isBold) {
                zhTypeface = FontManager.getInstance().getTypeface(context, 8);
            } else {
                zhTypeface = FontManager.getInstance().getTypeface(context, 7);
            }
            textView.setTypeface(zhTypeface);

        } else {
            if (isBold) {
                enTypeface = FontManager.getInstance().getTypeface(context, 6);
            } else {
                enTypeface = FontManager.getInstance().getTypeface(context, 4);
            }
            textView.setTypeface(enTypeface);
        }

    }

    /**
     * Uses the same English test as applyEnglishFont, with index 7 for English and 4 otherwise.
     */
    public static void applyEnglishAltFont(Context context, TextView textView){
        Locale curLocale = Locale.getDefault();
        String language = curLocale.getDisplayLanguage();

        if (language.equalsIgnoreCase("English")) {
            textView.setTypeface(FontManager.getInstance().getTypeface(context, 7));
        } else {
            textView.setTypeface(FontManager.getInstance().getTypeface(context, 4));
        }
    }


}
