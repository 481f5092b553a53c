/*
 * Shows the first tips illustration scaled to the full screen width with its aspect ratio kept,
 * plus a description line. onCreateView caches the two views, and onActivityCreated sizes and
 * fills them. When the scaled image would be taller than 71% of the screen height, a negative top
 * margin lifts it so its bottom ends at that 71% mark below its parent's top.
 */
package com.galmetia.smartclient.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.Utils;

public class SecurityBoostTipsPage1Fragment extends HostedFragment {
    private ImageView illustrationImage;
    private FlatButton descriptionButton;

    public static SecurityBoostTipsPage1Fragment newInstance() {
        SecurityBoostTipsPage1Fragment fragment = new SecurityBoostTipsPage1Fragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int screenWidth = Utils.getScreenWidth(getContext());
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) illustrationImage.getLayoutParams();
        Drawable imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.tutorial_security_step1);
        // Cast before dividing so the ratio keeps its fraction; it is height over width, so a
        // 1000×1500 drawable gives 1.5.
        float aspectRatio = (float)imageDrawable.getIntrinsicHeight() /
                imageDrawable.getIntrinsicWidth();
        params.width = screenWidth;
        params.height = (int)(aspectRatio * screenWidth);
        float heightRatio = (float)params.height / (float)Utils.getScreenHeight(getContext());
        final float IMAGE_BOUNDARY_RATIO = 0.71f;
        // Example: a 1080×1920 screen with ratio 1.5 gives height 1620 and heightRatio 0.84, which
        // is above 0.71, so the margin is -(int)(1620 - 1363.2) = -256, shifting the image up 256
        // px.
        if (heightRatio > IMAGE_BOUNDARY_RATIO) {
            params.topMargin = -(int)(params.height - (IMAGE_BOUNDARY_RATIO * Utils.getScreenHeight(getContext())));
        }
        illustrationImage.setLayoutParams(params);
        illustrationImage.setImageDrawable(imageDrawable);

        descriptionButton.setText(R.string.security_boost_tips_page1_description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing an illustration and a description.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.security_boost_how_to_use_page1, container, false);
        illustrationImage = rootView.findViewById(R.id.sb_page1_how_to_use_img);
        descriptionButton = rootView.findViewById(R.id.sb_page1_how_to_use_txt);
        return rootView;
    }
}
