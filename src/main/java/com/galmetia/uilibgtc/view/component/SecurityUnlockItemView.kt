/*
 * Empty subclass; its class selects the security-unlock id and onSecurityUnlockClick.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet

class SecurityUnlockItemView(
	context: Context,
	attrs: AttributeSet? = null
) : RemoteControlItemView(
	context,
	attrs
)
