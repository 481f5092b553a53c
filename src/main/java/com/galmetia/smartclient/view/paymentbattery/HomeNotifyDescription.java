/*
 * Text view subclass that only passes the XML inflation constructor through, adding no behavior.
 */
package com.galmetia.smartclient.view.paymentbattery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HomeNotifyDescription extends AppCompatTextView {
  public HomeNotifyDescription(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
