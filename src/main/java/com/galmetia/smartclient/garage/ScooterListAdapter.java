/*
 * Shows the garage's scooter list, turning each PlateData item into a recycled row. A row has the
 * plate, the marketing name, a pairing label, an LTE badge, a border for the scooter AppConfig
 * holds as default, and a picture loaded through Glide. getView fills the row through its cached
 * ViewHolder and gets paired and current state from Utils and isCurrentScooter. loadScooterImage
 * either crops the downloaded bitmap or falls back to a model icon. PlatePairComparator is a
 * separate sorter filled with paired IDs, and findCurrentPosition finds the default scooter's row
 * with the same isCurrentScooter test.
 */
package com.galmetia.smartclient.garage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.glide.DynamicUrl;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.log.AppLog;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

public class ScooterListAdapter extends ArrayAdapter<PlateData> {
    private LayoutInflater inflater;

    /**
     * The layout given to super is the same one getView inflates itself, so rows don't come from
     * ArrayAdapter's default row creation.
     */
    public ScooterListAdapter(@NonNull Context context, @NonNull List<PlateData> scooters) {
        super(context, R.layout.select_scooter_list_item2v2, scooters);
        inflater = LayoutInflater.from(context);
        context.getString(R.string.select_default_scooter_bt_paired);
    }

    /**
     * Holds a row's child views, found once at inflation and stored as the row's tag, so a
     * recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView borderImage;
        FlatButton plateText;
        FlatButton marketingNameText;
        FlatButton pairingText;
        ImageView scooterImage;
        View lteLabel;
    }

    /**
     * Puts paired scooters ahead of unpaired ones, and sorts within each group by plate with
     * String.compareTo, which is case-sensitive. For example, a paired "XYZ" against an unpaired
     * "ABC" returns -1, so XYZ comes first. Two paired plates "ABC" and "XYZ" fall through to the
     * plate comparison, which is negative.
     */
    public static class PlatePairComparator implements Comparator<PlateData> {
        /**
         * Filled only by addPairedScooters; while it is empty every scooter counts as unpaired, so
         * the order is by plate alone.
         */
        protected Set<UUID> pairedIds = new HashSet<>();

        @Override
        public int compare(PlateData o1, PlateData o2) {
            // A null item, ScooterId or Plate on either side makes the pair compare as equal (0)
            // instead of throwing.
            if (o1 == null || o2 == null) return 0;
            if (o1.ScooterId == null || o2.ScooterId == null) return 0;
            if (o1.Plate == null || o2.Plate == null) return 0;

            boolean o1_p = this.pairedIds.contains(o1.ScooterId);
            boolean o2_p = this.pairedIds.contains(o2.ScooterId);

            if (o1_p && !o2_p) {
                return -1;
            } else if (!o1_p && o2_p) {
                return 1;
            } else {
                return o1.Plate.compareTo(o2.Plate);
            }
        }

        /**
         * Records every scooter that Utils.isPairIdEqualAndChangeKeyExist reports. It returns this, so it can be chained
         * onto the constructor. Any exception, such as a null list or element, is only logged and
         * ends the loop. IDs added before that point are kept.
         */
        public PlatePairComparator addPairedScooters(List<PlateData> plateList) {
            try {
                for (int i = 0; i < plateList.size(); i++) {
                    PlateData scooter = plateList.get(i);
                    if (Utils.isPairIdEqualAndChangeKeyExist(scooter.ScooterId, scooter.PairId)) {
                        pairedIds.add(scooter.ScooterId);
                    }
                }
            } catch (Exception e) {
                AppLog.debug("PlatePairComparator PlatePairComparator:init:" + e + "," + Utils.getStackTrace(e));
            }

            return this;
        }
    }

    /**
     * True only when AppConfig has a default scooter whose id is non-null and equal to scooterId;
     * a null scooterId never matches because equals is called on the default id.
     */
    private boolean isCurrentScooter(UUID scooterId) {
        ScooterData defaultScooter = AppConfig.getInstance().getDefScooter();
        UUID defaultScooterId = defaultScooter != null ? defaultScooter.getId() : null;
        return (defaultScooterId != null) && defaultScooterId.equals(scooterId);
    }

    /**
     * Fallback picture: the icon CustomizeMgr picks for the model name, shown with the same entry
     * animation as a downloaded picture.
     */
    private void setDefaultScooterImage(ImageView imageView, PlateData scooter) {
        imageView.setImageDrawable(getContext().getDrawable(CustomizeMgr.getGarageModeIcon(scooter.ModelName)));
        imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.garage_scooter_image));
    }

    /**
     * When GarageImage is set, ScooterId must be non-null, because its toString becomes part of
     * the DynamicUrl.
     */
    private void loadScooterImage(final ImageView imageView, final PlateData scooter) {
        AppLog.debugTagged("GarageAdapter", "[Garage] scooter image url:" + scooter.GarageImage);
        if (TextUtils.isEmpty(scooter.GarageImage)) {
            // Cancels any request still bound to this recycled ImageView, so a late result for an
            // earlier row can't replace the default icon set next.
            Glide.clear(imageView);
            setDefaultScooterImage(imageView, scooter);
        } else {
            BitmapTypeRequest<DynamicUrl> request = Glide.with(getContext())
                    .load(DynamicUrl.DynamicUrlFactory.create(scooter.GarageImage, scooter.ScooterId.toString()))
                    .asBitmap();
            request.format(DecodeFormat.PREFER_ARGB_8888);
            request.dontAnimate();
            request.into(new ViewTarget<ImageView, Bitmap>(imageView) {
                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            AppLog.debugTagged("GarageAdapter", "[Garage] onLoadFailed, set default image.");
                            // A failed download leaves the row with the model icon rather than
                            // blank.
                            setDefaultScooterImage(imageView, scooter);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            AppLog.debugTagged("GarageAdapter", "[Garage] onResourceReady, set image by url.");

                            // crop region as fractions of the source image
                            double uW = 0.107;
                            double yRange = 0.708;
                            double xRange = 0.6;

                            // Keeps a rectangle starting at the left edge, with its top at 10.7%
                            // of the height, 60% of the width wide and 70.8% of the height tall.
                            // Since 0.107 + 0.708 is under 1, the rectangle always fits inside the
                            // source. For a 1000x800 bitmap: y = (int)85.6 = 85, width 600, height
                            // (int)566.4 = 566, ending at row 651.
                            Bitmap imageForShow = Bitmap.createBitmap(resource,
                                    0,
                                    (int)(resource.getHeight() * uW),
                                    (int)(resource.getWidth() * xRange),
                                    (int)(resource.getHeight() * yRange));
                            imageView.setImageBitmap(imageForShow);
                            imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.garage_scooter_image));
                        }
                    });
        }
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View rowView;

        // A row is inflated and its ViewHolder stored as the tag only when there is no
        // convertView; a recycled row reuses the holder from its first inflation.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.select_scooter_list_item2v2, parent, false);
            holder = new ViewHolder();

            holder.borderImage = rowView.findViewById(R.id.image_border);

            holder.plateText = rowView.findViewById(R.id.text);

            holder.marketingNameText = rowView.findViewById(R.id.text2);
            holder.pairingText = rowView.findViewById(R.id.text3);

            holder.scooterImage = rowView.findViewById(R.id.scooter_img);
            holder.lteLabel = rowView.findViewById(R.id.label_lte);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // getItem may give null. Every step below checks for that and still sets each view,
        // because a recycled row would otherwise keep the previous item's text, colors and
        // visibility.
        PlateData scooter = getItem(position);

        holder.plateText.setText(scooter != null ? scooter.Plate : "");

        if (scooter != null && scooter.MarketingName != null) {
            holder.marketingNameText.setText(scooter.MarketingName);
        } else {
            AppLog.debug("GarageAdapter  marketingName is null=" + position);
            holder.marketingNameText.setText("");
        }

        // GONE collapses the badge's space, while the border below uses INVISIBLE and so keeps
        // taking its space.
        holder.lteLabel.setVisibility((scooter != null && scooter.isLTEKitSupported()) ? View.VISIBLE : View.GONE);

        // Uses the same Utils check as addPairedScooters, so the label agrees with the
        // comparator's grouping when the comparator was filled from this list.
        boolean isPaired = scooter != null && Utils.isPairIdEqualAndChangeKeyExist(scooter.ScooterId, scooter.PairId);
        if (isPaired) {
            holder.pairingText.setText(R.string.garage_select_default_scooter_bt_paired);
            holder.pairingText.setTextColor(getContext().getResources().getColor(R.color.general_text_note));
        } else {
            holder.pairingText.setText(R.string.garage_select_default_scooter_bt_not_paired);
            holder.pairingText.setTextColor(getContext().getResources().getColor(R.color.light_grey));
        }

        if (scooter != null && isCurrentScooter(scooter.ScooterId)) {
            holder.borderImage.setVisibility(View.VISIBLE);
            holder.plateText.setTextColor(getContext().getResources().getColor(R.color.background_goconnect_label));
        } else {
            holder.borderImage.setVisibility(View.INVISIBLE);
            holder.plateText.setTextColor(getContext().getResources().getColor(R.color.general_text));
        }

        if (scooter != null) {
            holder.scooterImage.setVisibility(View.VISIBLE);
            loadScooterImage(holder.scooterImage, scooter);
        } else {
            // With no item the picture is hidden and any Glide load still pending for it is
            // cancelled.
            holder.scooterImage.setVisibility(View.GONE);
            Glide.clear(holder.scooterImage);
        }

        return rowView;
    }

    /**
     * Scans the rows in order and returns the first whose scooter is AppConfig's default, or -1
     * when none matches or the list is empty. Each row costs one isCurrentScooter call, and so one
     * getDefScooter lookup.
     */
    public int findCurrentPosition() {
        int sz = getCount();
        for (int i = 0; i < sz; i++) {
            PlateData scooter = getItem(i);
            if (scooter != null && isCurrentScooter(scooter.ScooterId)) {
                return i;
            }
        }
        return -1;
    }
}
