/*
 * Binds a summary panel made of two header texts and a two-by-two grid of items. Each item has an
 * indicator image, a value, a unit and a description. The constructor finds each cell by its own
 * id, then finds the inner views by shared item ids inside that cell, so the four cells reuse one
 * item layout. Setters update only the parts given: indicator 0 and null strings keep the current
 * content. HasSummaryPanel lets a host share its instance.
 */
package com.galmetia.smartclient.dashboard2;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.LocaleTypefaces;

public class SummaryPanelViews {
    private View root;
    private TextView text1;
    private TextView text2;

    private ImageView row1LeftIndicator;
    private TextView row1LeftValue;
    private TextView row1LeftUnit;
    private TextView row1LeftDesc;

    private ImageView row1RightIndicator;
    private TextView row1RightValue;
    private TextView row1RightUnit;
    private TextView row1RightDesc;

    private ImageView row2LeftIndicator;
    private TextView row2LeftValue;
    private TextView row2LeftUnit;
    private TextView row2LeftDesc;

    private ImageView row2RightIndicator;
    private TextView row2RightValue;
    private TextView row2RightUnit;
    private TextView row2RightDesc;

    public SummaryPanelViews(View root) {
        this.root = root;
        this.text1 = root.findViewById(R.id.summary_text1);
        this.text2 = root.findViewById(R.id.summary_text2);

        // Header line one is bold; line two uses the locale font.
        LocaleTypefaces.applyBoldFont(root.getContext(), this.text1);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.text2);

        // Inner lookups are scoped to the cell because all four cells use the same item ids.
        // Searching from root would match one cell's views every time.
        View row1Left = root.findViewById(R.id.summary_row1_left);
        this.row1LeftIndicator = row1Left.findViewById(R.id.item_indicator);
        this.row1LeftValue = row1Left.findViewById(R.id.item_value);
        this.row1LeftUnit = row1Left.findViewById(R.id.item_unit);
        this.row1LeftDesc = row1Left.findViewById(R.id.item_desc);
        // Within each cell, value and unit are bold and the description uses the locale font. The
        // same pattern repeats for all four cells.
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row1LeftValue);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row1LeftUnit);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.row1LeftDesc);

        View row1Right = root.findViewById(R.id.summary_row1_right);
        this.row1RightIndicator = row1Right.findViewById(R.id.item_indicator);
        this.row1RightValue = row1Right.findViewById(R.id.item_value);
        this.row1RightUnit = row1Right.findViewById(R.id.item_unit);
        this.row1RightDesc = row1Right.findViewById(R.id.item_desc);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row1RightValue);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row1RightUnit);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.row1RightDesc);

        View row2Left = root.findViewById(R.id.summary_row2_left);
        this.row2LeftIndicator = row2Left.findViewById(R.id.item_indicator);
        this.row2LeftValue = row2Left.findViewById(R.id.item_value);
        this.row2LeftUnit = row2Left.findViewById(R.id.item_unit);
        this.row2LeftDesc = row2Left.findViewById(R.id.item_desc);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row2LeftValue);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row2LeftUnit);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.row2LeftDesc);

        View row2Right = root.findViewById(R.id.summary_row2_right);
        this.row2RightIndicator = row2Right.findViewById(R.id.item_indicator);
        this.row2RightValue = row2Right.findViewById(R.id.item_value);
        this.row2RightUnit = row2Right.findViewById(R.id.item_unit);
        this.row2RightDesc = row2Right.findViewById(R.id.item_desc);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row2RightValue);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.row2RightUnit);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.row2RightDesc);


    }
    /**
     * Hides with GONE, so the panel takes no layout space while hidden.
     */
    public void setRootVisible(boolean b) {
        this.root.setVisibility(b
                ? View.VISIBLE
                : View.GONE);
    }

    public View getRoot(){
        return this.root;
    }

    /**
     * Only this cell takes a SpannableStringBuilder value, for styled text; the other three cells
     * take plain strings.
     */
    public void setRow1Left(int indicator, SpannableStringBuilder value,  String unit, String desc) {
        // 0 means "keep the current indicator", since 0 is not a valid resource id. For example,
        // setRow1Left(0, null, unit, null) changes only the unit.
        if (indicator != 0) {
            this.row1LeftIndicator.setImageResource(indicator);
        }
        if (value != null) {
            this.row1LeftValue.setText(value);
        }
        if (unit != null) {
            this.row1LeftUnit.setText(unit);
        }
        if (desc != null) {
            this.row1LeftDesc.setText(desc);
        }
    }

    /**
     * Same partial-update rule as setRow1Left: indicator 0 or a null string leaves that part
     * unchanged.
     */
    public void setRow1Right(int indicator, String value, String unit, String desc) {
        if (indicator != 0) {
            this.row1RightIndicator.setImageResource(indicator);
        }
        if (value != null) {
            this.row1RightValue.setText(value);
        }
        if (unit != null) {
            this.row1RightUnit.setText(unit);
        }
        if (desc != null) {
            this.row1RightDesc.setText(desc);
        }
    }

    /**
     * Same partial-update rule, applied to the row-two left cell.
     */
    public void setRow2Left(int indicator, String value, String unit, String desc) {
        if (indicator != 0) {
            this.row2LeftIndicator.setImageResource(indicator);
        }
        if (value != null) {
            this.row2LeftValue.setText(value);
        }
        if (unit != null) {
            this.row2LeftUnit.setText(unit);
        }
        if (desc != null) {
            this.row2LeftDesc.setText(desc);
        }
    }

    /**
     * Same partial-update rule, applied to the row-two right cell.
     */
    public void setRow2Right(int indicator, String value, String unit, String desc) {
        if (indicator != 0) {
            this.row2RightIndicator.setImageResource(indicator);
        }
        if (value != null) {
            this.row2RightValue.setText(value);
        }
        if (unit != null) {
            this.row2RightUnit.setText(unit);
        }
        if (desc != null) {
            this.row2RightDesc.setText(desc);
        }
    }

    /**
     * Each header line is replaced only by a non-null value, so either line can be updated alone.
     */
    public void setText(String text1, String text2) {
        if (text1 != null) {
            this.text1.setText(text1);
        }
        if (text2 != null) {
            this.text2.setText(text2);
        }
    }

    public interface HasSummaryPanel {
        SummaryPanelViews getSummaryPanel();
    }

}
