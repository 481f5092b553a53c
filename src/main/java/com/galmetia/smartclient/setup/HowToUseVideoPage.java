/*
 * Supplies the settings of one video tip page to VideoTipPageBase: a fixed video key, a 1920 by
 * 1080 size, a video from ScooterResourceProvider and a description string, both chosen by the
 * description resource id, and no title or note. After the base view is built, the video area gets
 * a color resource background, which the first sampled pixel color then replaces.
 */
package com.galmetia.smartclient.setup;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;

public class HowToUseVideoPage extends VideoTipPageBase {
    private View rootView;
    private boolean backgroundApplied;

    public HowToUseVideoPage() {
        setLayoutId(R.layout.how_to_use_page_video_description);
    }

    /**
     * Stores the page index and description id in the arguments under the keys page_index and
     * description.
     */
    public static HowToUseVideoPage newInstance(int pageIndex, int descriptionResId) {
        HowToUseVideoPage page = new HowToUseVideoPage();

        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        args.putInt("description", descriptionResId);

        page.setArguments(args);
        return page;
    }

    @Override
    protected String getVideoKey() {
        return "ObcTipPage1";
    }

    @Override
    protected int getVideoWidth() {
        return 1920;
    }

    @Override
    protected int getVideoHeight() {
        return 1080;
    }

    @Override
    protected String getNote(int descriptionResId) {
        return null;
    }

    @Override
    protected AssetFileDescriptor getVideoDescriptor(int descriptionResId) {
        // The same resource id that names the description picks the video.
        return ScooterResourceProvider.getObcTipVideo(descriptionResId);
    }

    @Override
    protected String getDescription(int descriptionResId) {
        return getContext().getString(descriptionResId);
    }

    @Override
    protected String getTitle(int descriptionResId) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Reset for each new view, so that view takes the next sampled color.
        backgroundApplied = false;
        if (null != rootView) {
            View videoLayout = rootView.findViewById(R.id.how_to_use_page_video_layout);
            if (null != videoLayout) {
                videoLayout.setBackgroundResource(R.color.tips_card_buttom);
            }
        }
        return rootView;
    }

    @Override
    protected boolean onPixelSampled(int color) {
        // Applies the first sampled color once per view and returns true only on that call; before
        // a view exists or after the color is set it returns false.
        if (null != rootView && !backgroundApplied) {
            View videoLayout = rootView.findViewById(R.id.how_to_use_page_video_layout);
            if (null != videoLayout) {
                videoLayout.setBackgroundColor(color);
                backgroundApplied = true;
                return true;
            }
        }

        return false;
    }
}
