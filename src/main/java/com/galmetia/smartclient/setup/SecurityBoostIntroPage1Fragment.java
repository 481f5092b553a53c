/*
 * Shows a fixed image, title and description for the first intro step. onCreateView inflates the
 * layout and keeps the three views, and onActivityCreated, which the framework calls after it,
 * fills them from resources.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;

public class SecurityBoostIntroPage1Fragment extends HostedFragment {
    private ImageView introImage;
    private FlatButton titleButton;
    private FlatButton descriptionButton;

    public static SecurityBoostIntroPage1Fragment newInstance() {
        return new SecurityBoostIntroPage1Fragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is set here rather than at inflation, and the views cached in onCreateView
        // already exist by this point.
        introImage.setImageResource(R.drawable.security_intorduce_phone02);
        titleButton.setText(R.string.setup_security_boost_step1_title);
        descriptionButton.setText(R.string.setup_security_boost_step1_description_android);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing an image, a title and a description.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.security_boost_intro_page1, container, false);
        introImage = rootView.findViewById(R.id.sb_intro_page1_img);
        titleButton = rootView.findViewById(R.id.sb_intro_page1_title);
        descriptionButton = rootView.findViewById(R.id.sb_intro_page1_description);
        return rootView;
    }
}
