/*
 * Image view subclass that only passes the XML inflation constructor through, adding no behavior.
 */
package com.galmetia.smartclient.view.paymentbattery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HomeNotifyIcon extends AppCompatImageView {
  public HomeNotifyIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
