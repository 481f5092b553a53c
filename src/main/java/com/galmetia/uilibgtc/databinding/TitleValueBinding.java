/*
 * Abstract base for a title/value row binding exposing two text views and an icon image; the
 * protected MessageBase viewModel has no setter here, so subclasses decide how it is set and
 * bound.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.galmetia.uilibgtc.message.MessageBase;

public abstract class TitleValueBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView valueView;
    @NonNull
    public final ImageView iconView;
  protected TitleValueBinding(Object object, View root, int fieldCount, TextView title,
      TextView value, ImageView icon) {
    super(object, root, fieldCount);
      this.titleView = title;
      this.valueView = value;
      this.iconView = icon;
  }
    protected MessageBase viewModel;
}
