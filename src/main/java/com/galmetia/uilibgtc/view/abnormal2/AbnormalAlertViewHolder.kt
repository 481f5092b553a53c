/*
 * Adds no behaviour of its own. Its type alone makes bind show the alert icon and lets the swipe
 * callback slide it.
 */
package com.galmetia.uilibgtc.view.abnormal2

import com.galmetia.uilibgtc.databinding.ScooterPanelBinding

class AbnormalAlertViewHolder(
    layoutScooterAbnormalItemBinding: ScooterPanelBinding,
    onAbnormalClickListener: OnAbnormalClickListener,
    onAbnormalDeleteListener: OnAbnormalDeleteListener
) : AbnormalViewHolder(layoutScooterAbnormalItemBinding, onAbnormalClickListener, onAbnormalDeleteListener)
