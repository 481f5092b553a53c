/*
 * A proximity tip page that plays a tip video with an optional title and note, configured through
 * the arguments createPage stores. It overrides VideoTipPageBase's hooks to supply the strings,
 * the video source, the player's cache key and a 1920 by 1080 video size.
 */
package com.galmetia.smartclient.setup;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;

public class VideoTipPage extends VideoTipPageBase {

    public VideoTipPage() {
        setLayoutId(R.layout.how_to_use_page_video_description_note);
    }

    /**
     * Keeps every value in the arguments bundle under fixed keys instead of in fields, so the
     * fragment can be rebuilt from its arguments. index is the tip number used for the video and
     * its cache key, 1 to 3 as ProximityHowToUsePage passes it.
     */
    public static VideoTipPage createPage(int index, int titleResId, int descriptionResId, int noteResId, int buttonHeight) {
        final  VideoTipPage instance = new VideoTipPage();

        Bundle args = new Bundle();
        args.putInt("page_index", index);
        args.putInt("title", titleResId);
        args.putInt("description", descriptionResId);
        args.putInt("note", noteResId);
        args.putInt("button_height", buttonHeight);
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected String getDescription(int resId) {
        return getContext().getString(resId);
    }

    @Override
    protected String getNote(int resId) {
        // A 0 id means no note and gives null. getDescription has no such check, so its id must be
        // a real string resource.
        if(0 != resId) {
            return getContext().getString(resId);
        } else {
            return null;
        }
    }

    @Override
    protected String getTitle(int resId) {
        if(0 != resId) {
            return getContext().getString(resId);
        } else {
            return null;
        }
    }

    @Override
    protected AssetFileDescriptor getVideoDescriptor(int index) {
        return ScooterResourceProvider.getProximityTipVideo(index);
    }

    @Override
    protected String getVideoKey() {
        // Keys players by page index; for example, the second tip uses "VideoTipPageWithNote2".
        return "VideoTipPageWithNote" + getArguments().getInt("page_index");
    }

    @Override
    protected int getVideoWidth() {
        return 1920;
    }

    @Override
    protected int getVideoHeight() {
        return 1080;
    }
}
