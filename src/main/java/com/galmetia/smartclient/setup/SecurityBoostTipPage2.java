/*
 * A tutorial page that shows one image stretched to the full screen width with its aspect ratio
 * kept, plus a description text. onCreateView inflates the page1 layout and keeps its image and
 * text views. onActivityCreated then sizes the image. If the image would be taller than 71% of the
 * screen height, a negative top margin pulls it up by the excess. Finally it sets the drawable and
 * the text.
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

public class SecurityBoostTipPage2 extends HostedFragment {

    private ImageView image;
    private FlatButton description;

    public static SecurityBoostTipPage2 newInstance(){
        return new SecurityBoostTipPage2();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Worked example: a 1080 px wide screen and a 540×1200 drawable give a ratio of 2.222 and
        // a height of 2400.
        int width = Utils.getScreenWidth(getContext());
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();

    	Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.tutorial_security_step2);
        int dW = d.getIntrinsicWidth();
        int dH = d.getIntrinsicHeight();

        params.width = width;
        float ratio = (float)dH/(float)dW;
        params.height= (int) (ratio * width);
        
        float height = params.height;
        // On a 2000 px tall screen, 2400/2000 = 1.2 exceeds 0.71, so the shift is 2400 − 1420 =
        // 980. The image is raised 980 px, and its bottom lands 1420 px below its unshifted top.
        if(height/Utils.getScreenHeight(getContext()) > 0.71f)
        {
            int shift = (int)(height -  Utils.getScreenHeight(getContext())*0.71f);
            params.topMargin = -shift;
        }

    	image.setLayoutParams(params);

    	image.setImageDrawable(d);

	    description.setText(R.string.security_boost_tips_page2_description_android);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This page reuses the page1 layout and its view ids.
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.security_boost_how_to_use_page1, container, false);
        image = root.findViewById(R.id.sb_page1_how_to_use_img);
        description = root.findViewById(R.id.sb_page1_how_to_use_txt);
        return root;
    }
}
