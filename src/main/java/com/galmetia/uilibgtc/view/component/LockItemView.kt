/*
 * Empty subclass; its class alone picks the lock id and onLockClick.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet

class LockItemView(
	context: Context,
	attrs: AttributeSet? = null
) : RemoteControlItemView(
	context,
	attrs
)
