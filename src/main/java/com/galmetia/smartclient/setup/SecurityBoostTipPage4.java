/*
 * A tutorial page that shows an image stretched to the screen width with its aspect ratio kept,
 * plus a description. The drawable id is looked up at runtime through CustomizeMgr by its icon
 * name rather than taken directly from R.drawable. As on the other image pages, an image taller
 * than 71% of the screen height gets a negative top margin equal to the excess, and only then are
 * the layout params, drawable and text applied.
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
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.util.Utils;

public class SecurityBoostTipPage4 extends HostedFragment {

    private ImageView image;
    private FlatButton description;

    public static SecurityBoostTipPage4 newInstance(){
        return new SecurityBoostTipPage4();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        int width = Utils.getScreenWidth(getContext());
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
    
    	// The resource id comes from CustomizeMgr for the name "tutorial_security_step4".
    	Drawable d = ContextCompat.getDrawable(getContext(), CustomizeMgr.getInstance().getIconResId("tutorial_security_step4"));
        int dW = d.getIntrinsicWidth();
        int dH = d.getIntrinsicHeight();

        params.width = width;
        float ratio = (float)dH/(float)dW;
        params.height= (int) (ratio * width);
        
        // height is a float, so the ratio check uses float division. Example: a 720 px wide screen
        // and a 1000×2000 drawable give a height of 1440. On a 1280 px tall screen, 1440/1280 =
        // 1.125 exceeds 0.71, so the shift is (int)(1440 − 908.8) = 531 and the top margin is
        // -531.
        float height = params.height;
        if(height/Utils.getScreenHeight(getContext()) > 0.71f)
        {
            int shift = (int)(height -  Utils.getScreenHeight(getContext())*0.71f);
            params.topMargin = -shift;
        }

    	image.setLayoutParams(params);
	    image.setImageDrawable(d);
        description.setText(R.string.security_boost_tips_page4_description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.security_boost_how_to_use_page4, container, false);
        image = root.findViewById(R.id.sb_page4_how_to_use_fullscreen_img);
        description = root.findViewById(R.id.sb_page4_how_to_use_txt);
        return root;
    }
}
