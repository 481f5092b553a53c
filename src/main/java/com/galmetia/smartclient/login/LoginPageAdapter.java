/*
 * Supplies a pager with a single login page built in code: a RelativeLayout holding two white
 * FlatButton labels, with a greeting placed above a text pinned to the bottom. instantiateItem
 * builds a fresh layout on each call, adds it to the container and returns that same layout as the
 * page key. isViewFromObject matches that key by identity, and destroyItem removes it again.
 */
package com.galmetia.smartclient.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.FontManager;

public class LoginPageAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        // There is only one page, so instantiateItem never reads its position argument.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Identity comparison works because instantiateItem returns the very view it adds to the
        // container.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = AppConfig.getInstance().getContext();
        RelativeLayout relativeLayout = new RelativeLayout(context);

        // Both typefaces are requested from FontManager before either FlatButton is created.
        FontManager.getInstance().loadTypeface(context, "Graphik-Light.otf");
        FontManager.getInstance().loadTypeface(context, "SourceHanSansTW-Light.otf");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.m1);
        // This rule points at the id given to the bottom text further down. RelativeLayout
        // resolves it at layout time, so adding the greeting first still places it above that
        // text; changing either id breaks the placement.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.login_page_1_text);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Resources resources = context.getResources();

        FlatButton hello = new FlatButton(AppConfig.getInstance().getContext());

        hello.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.7F);
        hello.setLayoutParams(layoutParams);
        // setNonUsFontSize receives pixels, so 20 dp becomes 40 px on a density-2.0 screen.
        hello.setNonUsFontSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics()));
        hello.setTextColor(Color.WHITE);
        hello.setText(resources.getString(R.string.login_text_page_1_hello));
        relativeLayout.addView(hello);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The cast truncates: 20.7 dp is 41.4 px at density 2.0 and is stored as 41.
        layoutParams2.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.7F, context.getResources().getDisplayMetrics());
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        FlatButton text = new FlatButton(AppConfig.getInstance().getContext());
        text.setId(R.id.login_page_1_text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3F);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setLayoutParams(layoutParams2);
        text.setNonUsFontSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics()));
        text.setText(resources.getString(R.string.login_text_page_1));
        relativeLayout.addView(text);
        // Filling the page lets ALIGN_PARENT_BOTTOM pin the text to the page's bottom edge.
        container.addView(relativeLayout, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return relativeLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
