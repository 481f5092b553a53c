/*
 * Shows the first security boost intro step: a fixed phone image, a title and a description. Views
 * are looked up in onCreateView and filled in onActivityCreated, which runs after the view exists,
 * so the content is set again each time the view is recreated.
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

public class SecurityBoostStepPage extends HostedFragment {
    private ImageView image;
    /**
     * Title and description are FlatButton views that this page uses only to show text.
     */
    private FlatButton title;
    private FlatButton description;

    public static SecurityBoostStepPage newInstance() {
        final SecurityBoostStepPage instance = new SecurityBoostStepPage();
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.image.setImageResource(R.drawable.security_intorduce_phone01);
        this.title.setText(R.string.setup_security_boost_step0_1_title);
        this.description.setText(R.string.setup_security_boost_step0_1description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.security_boost_intro_page1, container, false);

        this.image = (ImageView) view.findViewById(R.id.sb_intro_page1_img);
        this.title = (FlatButton) view.findViewById(R.id.sb_intro_page1_title);
        this.description = (FlatButton) view.findViewById(R.id.sb_intro_page1_description);

        return view;
    }
}
