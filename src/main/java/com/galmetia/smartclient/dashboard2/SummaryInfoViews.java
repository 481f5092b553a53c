/*
 * Holds the text views of a summary info area under one root: three source labels, plus left and
 * right value lines with descriptions. The constructor looks up all views once. It gives sources
 * and values a bold font and descriptions the locale font. Setters then change only text or
 * visibility. HasInfoViews lets a host share its instance with child panels.
 */
package com.galmetia.smartclient.dashboard2;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.LocaleTypefaces;

public class SummaryInfoViews {

    private View root;
    private TextView sourceMiddle;
    private TextView sourceLeft;
    private TextView sourceRight;

    private TextView infoLeft;
    private TextView infoLeftDesc;
    private TextView infoRight;
    private TextView infoRightUnit;
    private TextView infoRightDesc;

    public SummaryInfoViews(View root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, and later setters would then
        // throw. The root layout must contain every id looked up here.
        this.sourceLeft = root.findViewById(R.id.source_left);
        this.sourceRight = root.findViewById(R.id.source_right);
        this.sourceMiddle = root.findViewById(R.id.source_middle);

        this.infoLeft = root.findViewById(R.id.info_left);
        this.infoLeftDesc = root.findViewById(R.id.info_left_desc);
        this.infoRight = root.findViewById(R.id.info_right);
        this.infoRightUnit = root.findViewById(R.id.info_right_unit);
        this.infoRightDesc = root.findViewById(R.id.info_right_desc);

        // Sources, values and the right unit get bold; only the two descriptions get the locale
        // font.
        LocaleTypefaces.applyBoldFont(root.getContext(), this.sourceLeft);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.sourceRight);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.sourceMiddle);

        LocaleTypefaces.applyBoldFont(root.getContext(), this.infoLeft);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.infoRight);
        LocaleTypefaces.applyBoldFont(root.getContext(), this.infoRightUnit);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.infoLeftDesc);
        LocaleTypefaces.applyLocaleFont(root.getContext(), this.infoRightDesc);

    }

    public void setRootVisible(boolean b) {
        this.root.setVisibility(b
                ? View.VISIBLE
                : View.GONE);
    }

    public void setSourceVisible(boolean b) {
        // Hidden views use GONE, so they take no layout space. sourceMiddle is also set by
        // setMiddleVisible, and whichever call comes last decides it.
        this.sourceLeft.setVisibility(b
                ? View.VISIBLE
                : View.GONE);
        this.sourceMiddle.setVisibility(b
                ? View.VISIBLE
                : View.GONE);
        this.sourceRight.setVisibility(b
                ? View.VISIBLE
                : View.GONE);
    }

    public void setMiddleVisible(boolean b) {
        this.sourceMiddle.setVisibility(b
                ? View.VISIBLE
                : View.GONE);
    }

    public TextView getSourceMiddle() {
        return this.sourceMiddle;
    }

    public TextView getSourceLeft() {
        return this.sourceLeft;
    }

    public TextView getSourceRight() {
        return this.sourceRight;
    }


    /**
     * The left value takes a SpannableStringBuilder so it can carry styled spans. Unlike the
     * SummaryPanelViews setters, every argument is passed straight to setText.
     */
    public void setInfoLeft(SpannableStringBuilder value, String desc) {
        this.infoLeft.setText(value);
        this.infoLeftDesc.setText(desc);
    }

    /**
     * All three parts are replaced together; a null argument is handed to setText as is.
     */
    public void setInfoRight(String value, String unit, String desc) {
        this.infoRight.setText(value);
        this.infoRightUnit.setText(unit);
        this.infoRightDesc.setText(desc);
    }

    public interface HasInfoViews {
        SummaryInfoViews getInfoViews();
    }

}
