package com.galmetia.uilibgtc.view.abnormal2

import com.galmetia.uilibgtc.databinding.LayoutScooterAbnormalItemBinding

/**
 * Type marker: bind shows the alert icon for it, the same as the base fallback.
 */
class AbnormalAlertViewHolder(
    layoutScooterAbnormalItemBinding: LayoutScooterAbnormalItemBinding,
    onAbnormalClickListener: OnAbnormalClickListener,
    onAbnormalDeleteListener: OnAbnormalDeleteListener
) : AbnormalViewHolder(layoutScooterAbnormalItemBinding, onAbnormalClickListener, onAbnormalDeleteListener)
