/*
 * StandardItemView subclass with no behavior beyond its parent's.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet

class FindScooterItemView(context: Context, attrs: AttributeSet?) : StandardItemView(context, attrs)
