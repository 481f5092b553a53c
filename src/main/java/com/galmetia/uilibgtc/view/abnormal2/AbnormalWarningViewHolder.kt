/*
 * Adds no behaviour of its own. Its type makes bind show the warning icon and makes the swipe
 * callback skip moving it.
 */
package com.galmetia.uilibgtc.view.abnormal2

import com.galmetia.uilibgtc.databinding.ScooterPanelBinding

class AbnormalWarningViewHolder(
    layoutScooterAbnormalItemBinding: ScooterPanelBinding,
    onAbnormalClickListener: OnAbnormalClickListener,
    onAbnormalDeleteListener: OnAbnormalDeleteListener
) : AbnormalViewHolder(layoutScooterAbnormalItemBinding, onAbnormalClickListener, onAbnormalDeleteListener)
