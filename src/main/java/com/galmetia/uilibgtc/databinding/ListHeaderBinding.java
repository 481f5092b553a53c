/*
 * Abstract base for the list-header binding: its constructor hands the binding component, root
 * view and field count up to ViewDataBinding.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListHeaderBinding extends ViewDataBinding {
  protected ListHeaderBinding(Object object, View root, int fieldCount, ImageView button2,
      View line1, RecyclerView list, TextView title) {
    super(object, root, fieldCount);
  }
}
