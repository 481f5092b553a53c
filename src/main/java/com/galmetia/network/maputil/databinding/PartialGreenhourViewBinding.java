/*
 * Wraps a layout whose root is itself a CombinedChart chart view, so the binding has no child
 * fields and getRoot returns the chart. Inflate creates the layout and optionally adds it to a
 * parent before delegating to bind. bind checks only for null and casts the view.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.CombinedChart;
import com.galmetia.network.maputil.R;

public final class PartialGreenhourViewBinding implements ViewBinding {
  @NonNull
  private final CombinedChart rootView;

  private PartialGreenhourViewBinding(@NonNull CombinedChart rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CombinedChart getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialGreenhourViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialGreenhourViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment happens by hand below so bind always gets the chart itself; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.partial_greenhour_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialGreenhourViewBinding bind(@NonNull View rootView) {
    // The explicit check gives a named NullPointerException for null input instead of returning a
    // binding that wraps null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view that is not a CombinedChart fails this cast with ClassCastException.
    return new PartialGreenhourViewBinding((CombinedChart) rootView);
  }
}
