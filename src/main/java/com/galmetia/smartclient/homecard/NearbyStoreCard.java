/*
 * A home card that shows a nearby store's image and stays hidden unless the store info is complete
 * and the image loads. StoreInfo is built from a server response, checked with isValid, and
 * compared with the info last shown, so the same store does not trigger a second download.
 * loadImage fetches the image under the "nearby" key. On success, Glide draws the local copy and
 * the card is shown; on failure, the card is hidden. showIfValid is the entry point and also
 * applies a show flag.
 */
package com.galmetia.smartclient.homecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import card.OnCardClickListener;

import com.galmetia.smartclient.ad.ResponseNearByStoreInfo;
import com.galmetia.smartclient.data.entities.File;
import com.google.common.base.Strings;

import databinding.NearbyStoreCardBinding;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import logging.Logger;

import image.ImageLoader;

public class NearbyStoreCard extends CardView {

    private NearbyStoreCardBinding binding;

    /**
     * The last info accepted by setInfo. It is null until then, and again after a failed load or a
     * hide, so the next valid info always starts a load.
     */
    private StoreInfo storeInfo = null;

    private Disposable imageLoad;

    private boolean reloadOnAttach = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reloadOnAttach) {
            reloadOnAttach = false;
            if (storeInfo != null) {
                loadImage(storeInfo.imageUrl, storeInfo.hash);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageLoad != null) {
            imageLoad.dispose();
            imageLoad = null;
            reloadOnAttach = true;
        }
        super.onDetachedFromWindow();
    }

    public NearbyStoreCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    private void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = NearbyStoreCardBinding.inflate(
                inflater,
                this,
                true
        );
    }

    public void loadImage(String url, String key) {
        Logger.log("NearbyStoreCard", "tryToLoadImage=> "
                + "url : " + url
                + " ,"
                + "hash : " + key);
        // The result arrives as the local path of the fetched image, and the callbacks change this
        // card's visibility.
        if (imageLoad != null) {
            imageLoad.dispose();
        }
        ImageLoader.fetch(url, "nearby", key)
                .P(Schedulers.c())
                .D(AndroidSchedulers.mainThread())
                .c(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        imageLoad = d;
                    }

                    @Override
                    public void onSuccess(String localUrl) {
                        imageLoad = null;
                        Glide.with(getContext())
                                .load(localUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(binding.storeImage);
                        // The card becomes visible only here, after a successful fetch. setInfo
                        // alone never shows it.
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        imageLoad = null;
                        storeInfo = null;
                        setVisibility(GONE);
                    }
                });
    }

    public void setCardClickListener(OnCardClickListener listener) {
        binding.setCardClickListener(listener);
    }

    public void setInfo(NearbyStoreCard.StoreInfo info) {
        String className = "NearbyStoreCard";
        Logger.log(className, "setInfo : " + info);
        // Incomplete info hides the card and leaves storeInfo unchanged.
        if (info == null || !info.isValid()) {
            setVisibility(GONE);
            return;
        }

        // equals compares all three strings, so a new hash alone forces a reload. Identical info
        // skips the fetch and leaves visibility as it was.
        if (!info.equals(this.storeInfo)) {
            this.storeInfo = info;
            loadImage(((StoreInfo) info).imageUrl, ((StoreInfo) info).hash);
        }
    }

    ImageLoader imageLoader = new ImageLoader(new ImageLoader.Callback() {
        @Override
        public void onLoaded(String tag, File storeImageInfo) {
        }

        @Override
        public void onFailed(File storeImageInfo) {

        }
    });

    public static void showIfValid(NearbyStoreCard card, StoreInfo info, boolean showNearbyStore) {
        // The card is hidden when the info is missing or incomplete or the flag is false.
        // Otherwise setInfo takes over, and the card appears only once the image has loaded.
        if (info == null || !info.isValid() || !showNearbyStore) {
            if (card.imageLoad != null) {
                card.imageLoad.dispose();
                card.imageLoad = null;
            }
            card.storeInfo = null;
            card.setVisibility(GONE);
        } else {
            card.setInfo(info);
        }
    }

    public static class StoreInfo {
        public final String imageUrl;
        public final String actionUrl;
        public final String hash;

        /**
         * Empty strings make isValid return false, so this instance always means "nothing to
         * show".
         */
        private StoreInfo() {
            this("", "", "");
        }

        StoreInfo(String imageUrl, String actionUrl, String hash) {
            this.imageUrl = imageUrl;
            this.actionUrl = actionUrl;
            this.hash = hash;
        }

        /**
         * A response without info gives the empty StoreInfo, which isValid rejects, so the card
         * stays hidden.
         */
        public static StoreInfo fromResponse(ResponseNearByStoreInfo response) {
            if (response.getInfo() == null) {
                return new StoreInfo();
            } else {
                return new StoreInfo(response.getImageUrl(), response.getActionUrl(), response.getInfo().Hash);
            }
        }

        public boolean isValid() {
            // All three fields must be non-null and non-empty. For example, a valid image and
            // action URL with hash "" still fail.
            return !Strings.isNullOrEmpty(imageUrl) && !Strings.isNullOrEmpty(actionUrl) && !Strings.isNullOrEmpty(hash);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof StoreInfo)) return false;
            StoreInfo storeInfo = (StoreInfo) o;
            return Objects.equals(imageUrl, storeInfo.imageUrl)
                    && Objects.equals(actionUrl, storeInfo.actionUrl)
                    && Objects.equals(hash, storeInfo.hash);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, so equal infos always have equal hash
            // codes.
            return Objects.hash(imageUrl, actionUrl, hash);
        }

        @Override
        public String toString() {
            return "NearByStoreInfo{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", actionUrl='" + actionUrl + '\'' +
                    ", hash='" + hash + '\'' +
                    '}';
        }
    }
}
