/*
 * Shows a reward card whose layout is inflated through a data binding at construction and bound to
 * a view model whenever a non-null one is set. The companion builds an entry animation from the
 * view model's current reward status. Active and completed statuses count up to the progress count
 * while the status image shrinks and the count text fades in. Inactive and closed statuses get no
 * animation. Callers must set rewardViewModel before asking for the animation, or null comes back.
 */
package com.galmetia.reward

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.cardview.widget.CardView
import databinding.RewardCardBinding
import logging.Logger
import rewards.ActiveRewardStatus
import rewards.ClosedRewardStatus
import rewards.CompletedRewardStatus
import rewards.InactiveRewardStatus
import rewards.RewardStatus
import rewards.RewardViewModel
import java.text.DecimalFormat

class RewardCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : CardView(context, attrs) {

    companion object {
        @JvmField
        val numberFormat = DecimalFormat().apply { applyPattern("#,###") }

        private const val DEFAULT_ANIMATION_DURATION = 800L

        private fun RewardCardBinding.createCountAnimator(targetCount: Int): Animator {
            // Counts up over at most the last 60 steps: a target of 100 starts at 40, and a target
            // of 30 starts at 0.
            val start = (targetCount - 60).takeIf { it > 0 } ?: 0
            val valueAnimator = ValueAnimator.ofInt(start, targetCount).apply {
                duration = DEFAULT_ANIMATION_DURATION
                addUpdateListener { updateCountText(it) }
            }

            // The status image starts at two and a half times its size and shrinks back to normal
            // over the same 800 ms as the count.
            val scaleX = ObjectAnimator.ofFloat(statusImage, "scaleX", 2.5f, 1f)
            val scaleY = ObjectAnimator.ofFloat(statusImage, "scaleY", 2.5f, 1f)
            val scaleDown = AnimatorSet().apply {
                playTogether(scaleX, scaleY)
                duration = DEFAULT_ANIMATION_DURATION
                interpolator = AccelerateDecelerateInterpolator()
            }

            return AnimatorSet().apply {
                playTogether(
                    mutableListOf<Animator>().apply {
                        // A zero target skips the count animator, so only the image scale and the
                        // text fade play.
                        if (targetCount > 0) add(valueAnimator)
                        add(scaleDown)
                        add(createFadeIn())
                    }
                )
            }
        }

        private fun RewardCardBinding.updateCountText(animation: ValueAnimator) {
            // The format groups thousands with the locale's separator, so 12345 shows as 12,345.
            countTextView.text = numberFormat.format(animation.animatedValue)
        }

        private fun RewardCardBinding.createFadeIn(): Animator {
            return ObjectAnimator.ofFloat(countTextView, "alpha", 0f, 1f).apply {
                duration = 300L
            }
        }

        @JvmStatic
        fun getRewardAnimation(rewardCard: RewardCard): Animator? {
            Logger.debug(
                "RewardCard",
                "getRewardAnimation currentRewardStatus ${rewardCard.rewardViewModel?.currentRewardStatus}"
            )
            return rewardCard.rewardViewModel?.currentRewardStatus?.let { rewardStatus ->
                getAnimationForStatus(rewardCard, rewardStatus)
            }
        }

        fun getAnimationForStatus(rewardCard: RewardCard, rewardStatus: RewardStatus): Animator? {
            val binding = rewardCard.binding
            // A missing progress or count falls back to 0, which leaves only the scale and fade
            // animations.
            val sentCount = when (rewardStatus) {
                is ActiveRewardStatus, is CompletedRewardStatus -> rewardStatus.progress?.count
                is InactiveRewardStatus, is ClosedRewardStatus -> return null
            } ?: 0

            return binding.createCountAnimator(sentCount)
        }
    }

    val binding by lazy { RewardCardBinding.inflate(LayoutInflater.from(context), this, true) }


    var ratio = 1.574074f

    var rewardViewModel: RewardViewModel? = null
        set(value) {
            field = value
            // Setting null leaves the previously set model still bound to the layout.
            value?.let { binding.setViewModel(value) }
        }

    init {
        // Touching the lazy binding inflates the layout right away
        binding.toString()
    }
}
