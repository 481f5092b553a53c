/*
 * Binds an image slider's count label, recycler view and placeholder image to typed fields. Unlike
 * the marker bindings, its only inflate overload inflates the layout straight into a required
 * parent and binds that parent, so the binding's root is the caller's container rather than a
 * separate inflated view. bind looks up the three children by ID across the root's subtree and
 * throws a NullPointerException naming the first one missing.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;
import com.galmetia.network.maputil.ui.ImagesSliderRecyclerView;

import java.util.Objects;

public final class LayoutViewImagesSliderBinding implements ViewBinding {
  /**
   * Typed as a plain View because the root is whatever container the caller supplied.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView imageCountTextview;

  @NonNull
  public final ImagesSliderRecyclerView imagesRecyclerView;

  @NonNull
  public final AppCompatImageView placeHolder;

  private LayoutViewImagesSliderBinding(@NonNull View rootView,
      @NonNull AppCompatTextView imageCountTextview,
      @NonNull ImagesSliderRecyclerView imagesRecyclerView, @NonNull AppCompatImageView placeHolder) {
    this.rootView = rootView;
    this.imageCountTextview = imageCountTextview;
    this.imagesRecyclerView = imagesRecyclerView;
    this.placeHolder = placeHolder;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewImagesSliderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout is attached to it and it becomes the binding's root.
    Objects.requireNonNull(parent, "parent");
    // Passing parent with no attach flag attaches the inflated content to parent. The return value
    // is ignored because the lookups that follow search from parent.
    inflater.inflate(R.layout.layout_view_images_slider, parent);
    // Binding the parent means getRoot later returns the caller's container, and any views already
    // inside it are searched along with the new ones.
    return bind(parent);
  }

  @NonNull
  public static LayoutViewImagesSliderBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout.
    String missingId;
    // The first missing view, checked in the order count text, recycler, placeholder, sets
    // missingId and exits to the throw. Only when all three are found is the binding returned.
    missingId: {
      AppCompatTextView imageCountTextview = rootView.findViewById(R.id.image_count_textview);
      if (imageCountTextview == null) {
        missingId = "imageCountTextview";
        break missingId;
      }

      ImagesSliderRecyclerView imagesRecyclerView = rootView.findViewById(R.id.images_recycler_view);
      if (imagesRecyclerView == null) {
        missingId = "imagesRecyclerView";
        break missingId;
      }

      AppCompatImageView placeHolder = rootView.findViewById(R.id.place_holder);
      if (placeHolder == null) {
        missingId = "placeHolder";
        break missingId;
      }

      // No cast is applied to rootView, so any View type can serve as the root.
      return new LayoutViewImagesSliderBinding(rootView, imageCountTextview, imagesRecyclerView,
          placeHolder);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
