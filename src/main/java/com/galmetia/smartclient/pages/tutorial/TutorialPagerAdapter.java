/*
 * Feeds TutorialPage items to a ViewPager2, binding each page's title, description and either a
 * static icon or a Lottie animation into tutorial_item_layout. An optional asset path and image
 * folder, set through setLottieSource, apply to every page whose Lottie flag is on. The holder
 * caches the four child views, so binding only sets content and visibility.
 */
package com.galmetia.smartclient.pages.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.smartclient.R;

import java.util.List;

public class TutorialPagerAdapter extends RecyclerView.Adapter<TutorialPagerAdapter.TutorialPageViewHolder> {
    private Context context;
    /**
     * The list is stored as given, and getItemCount reads its size, so later changes to it are not
     * signalled to the pager.
     */
    private List<TutorialPage> pages;
    private String lottieAnimationPath;
    private String lottieImageFolder;

    public TutorialPagerAdapter(Context context, List<TutorialPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void onBindViewHolder(@NonNull TutorialPageViewHolder tutorialPageViewHolder, int position) {
        // Title and description are treated as string resource ids, so a 0 id would fail to
        // resolve.
        TutorialPage page = pages.get(position);
        tutorialPageViewHolder.title.setText(page.getTitleResId());
        tutorialPageViewHolder.description.setText(page.getDescriptionResId());
        if (page.isWithLottieAnimation()) {
            if (lottieAnimationPath != null && lottieAnimationPath.length() > 0) {
                // The asset path is applied first; a non-zero resId below replaces it, so the
                // landing page's resId 0 keeps the asset animation.
                tutorialPageViewHolder.animation.setAnimation(lottieAnimationPath);
            }
            if (lottieImageFolder != null && lottieImageFolder.length() > 0) {
                // The image folder lets the asset animation find its bitmap images; it is skipped
                // when unset or empty.
                tutorialPageViewHolder.animation.setImageAssetsFolder(lottieImageFolder);
            }
            if (page.getResId() != 0) {
                tutorialPageViewHolder.animation.setAnimation(page.getResId());
            }
            // Playback starts on every bind, so a page scrolled back into view restarts its
            // animation.
            tutorialPageViewHolder.animation.playAnimation();
        }
        else {
            // For static pages, resId is used as the icon background, and any animation left over
            // from a recycled holder is cancelled.
            tutorialPageViewHolder.icon.setBackgroundResource(page.getResId());
            tutorialPageViewHolder.animation.cancelAnimation();
        }

        // INVISIBLE rather than GONE keeps both views in the layout, so the text does not shift
        // between icon pages and animated pages.
        tutorialPageViewHolder.icon.setVisibility(page.isWithLottieAnimation() ? View.INVISIBLE : View.VISIBLE);
        tutorialPageViewHolder.animation.setVisibility(page.isWithLottieAnimation() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    @NonNull
    public TutorialPageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Items are inflated without attaching them to the pager, because the RecyclerView adds
        // them itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tutorial_item_layout, viewGroup, false);
        return new TutorialPageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Nothing is rebound when this is called, so it has to run before the pages are bound.
     */
    public void setLottieSource(String lottieAnimationPath, String lottieImageFolder){
        this.lottieAnimationPath = lottieAnimationPath;
        this.lottieImageFolder = lottieImageFolder;
    }

    public static class TutorialPageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        LottieAnimationView animation;

        /**
         * Looks up the four child views once per holder so onBindViewHolder can reuse them across
         * recycles.
         */
        public TutorialPageViewHolder(@NonNull View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.tutorial_icon);
            this.title = (TextView) view.findViewById(R.id.title_text);
            this.description = (TextView) view.findViewById(R.id.description_text);
            this.animation = (LottieAnimationView) view.findViewById(R.id.tutorial_lottie_animation);
        }
    }
}
