/*
 * Lays out up to three action buttons and two dividers inside a FrameLayout so that the visible
 * buttons share the host width equally and the visible dividers sit at equal fractions of it, and
 * animates that arrangement when a button is shown or hidden. A layout-change listener on the host
 * calls updateLayout until a pass reports a change, and then ignores later layout changes through
 * uiReady. It also skips any pass while the animation set is running. setButtonState first changes
 * visibility and then starts hideUnlockAnimation, which rebuilds the visible lists from the new
 * visibility and animates every visible view to its computed slot. The visible and hidden lists
 * are rebuilt from current view visibility on every call, so visibility must be set before any
 * layout or animation step reads it.
 */
package com.galmetia.smartclient;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.BLEImageButton;
import com.galmetia.smartclient.util.Utils;

import java.util.ArrayList;

import app.log.AppLog;

public class RemoteButtonsController
{
    /**
     * Container whose width is split among the visible buttons; its children below are looked up
     * once by id in the constructor.
     */
    protected final FrameLayout hostLayout;

    protected final BLEImageButton openTrunkButton;
    protected final BLEImageButton unlockButton;
    protected final BLEImageButton sBlockButton;
    protected final View divider1;
    protected final View divider2;

    /**
     * Set from updateLayout's result inside the layout listener. It becomes true only after a pass
     * that changed a width or position, and from then on the listener returns at once.
     */
    protected boolean uiReady = false;
    /**
     * Most recent set built by hideUnlockAnimation, or null until the first call; read by
     * isAnimating and by the layout listener.
     */
    private AnimatorSet animatorSet = null;

    public RemoteButtonsController(FrameLayout hostLayout)
    {
        this.hostLayout = hostLayout;
        // The listener reaches the button and divider fields through updateLayout, so the lookups
        // below must be done before the first layout pass runs it.
        this.hostLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // While the animators are moving views frame by frame, a layout pass here would
                // snap them straight to their final slots, so it is skipped.
                if(animatorSet != null && animatorSet.isRunning()) {
                    AppLog.warn("remotebtns animation is running");
                    return;
                }
                if(uiReady) {
                    AppLog.warn("remotebtns UI is ready");
                    return;
                }
                // A pass that finds nothing to change returns false, so the listener keeps trying.
                // For example, a zero measured width returns false and leaves uiReady unset for
                // the next pass.
                uiReady = updateLayout();
            }
        });

        openTrunkButton = hostLayout.findViewById(R.id.opentrunk);
        unlockButton = hostLayout.findViewById(R.id.unlock);
        sBlockButton = hostLayout.findViewById(R.id.sblock);
        divider1 = hostLayout.findViewById(R.id.dividing1);
        divider2 = hostLayout.findViewById(R.id.dividing2);
    }

    /**
     * Animates every visible button to an equal-width slot and every visible divider to an equal
     * fraction of the host width, all over one second. The target's image is blanked while the
     * views move. If the target ends up hidden, its width is set to 0 afterwards. Any exception is
     * logged and no animation starts.
     */
    private void hideUnlockAnimation(final BLEImageButton target)
    {
        try {
            ArrayList<View> visibleBtns = getVisibleButtons();
            ArrayList<View> visibleDivs = getVisibleDividers();

            // Guards the divisions by the visible-button count below, both in
            // calculateButtonOffsets and in the width target.
            if(visibleBtns.size()<=0)
            {
                AppLog.warn("remotebtns doHideUnlockAnimation is null");
                return;
            }

            // Example: host 1080 with two visible buttons gives button offsets 0 and 540. One
            // visible divider gives a divider offset of 1080 / 2 = 540.
            ArrayList<Integer> btnsOffset = calculateButtonOffsets(visibleBtns, hostLayout.getWidth());
            ArrayList<Integer> divOffset = calculateDividerOffsets(visibleDivs);

            ArrayList<Animator> valueAnimatorArrayList = new ArrayList<>();

            for (int i = 0; i < visibleBtns.size(); i++) {
                valueAnimatorArrayList.add(createXAnimator(visibleBtns.get(i), btnsOffset.get(i)));
                // The integer division drops the remainder; for example, 1000 / 3 gives each
                // button 333 px and leaves 1 px unused.
                valueAnimatorArrayList.add(createWidthAnimator(visibleBtns.get(i), (hostLayout.getWidth() / visibleBtns.size()) ));
            }
            for (int i = 0; i < visibleDivs.size(); i++) {
                valueAnimatorArrayList.add(createXAnimator(visibleDivs.get(i), divOffset.get(i)));
            }

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(1000);
            animatorSet.playTogether(valueAnimatorArrayList);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // Hides the target's icon while the remaining buttons slide and resize over
                    // it.
                    if (target != null) {
                        target.setImageAlpha(0);
                    }
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (target != null) {
                        target.setImageAlpha(255);

                        // An INVISIBLE view still keeps its layout width. Setting it to 0 frees
                        // the space, as updateButtonWidths does for hidden buttons.
                        if(target.getVisibility()!=View.VISIBLE) {
                            target.getLayoutParams().width = 0;
                            target.requestLayout();
                        }
                    }

                    // Runs only when the animation ends normally, not on cancel; the returned
                    // value is not used here.
                    ScooterServiceBinder.getInstance().isBtConnected(0);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    // The cancel path restores the same alpha and zero width as the end path, but
                    // makes no binder call.
                    if (target != null) {
                        target.setImageAlpha(255);

                        if(target.getVisibility()!=View.VISIBLE) {
                            target.getLayoutParams().width = 0;
                            target.requestLayout();
                        }
                    }
                }
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animatorSet.start();
        }catch (Exception ex){
            AppLog.error("remotebtns doAnimation:"+ex+","+ Utils.getStackTrace(ex));
        }
    }

    /**
     * Returns left edges at equal steps starting from 0, in the order of the list. For example,
     * three buttons in 1080 give 0, 360 and 720. The caller must pass a non-empty list, or the
     * division fails.
     */
    private ArrayList<Integer> calculateButtonOffsets(ArrayList<View> visibleButtons, int totalWidth)
    {
        ArrayList<Integer> offsets = new ArrayList<>();
        int offStep = totalWidth / visibleButtons.size();
        int offsetValue = 0;

        for (int i = 0; i < visibleButtons.size(); i++) {
            visibleButtons.get(i).getWidth();
            offsets.add(offsetValue);
            offsetValue += offStep;
        }
        return offsets;
    }

    /**
     * Places n dividers at width/(n+1) intervals, so they fall on the boundaries between n+1 equal
     * button slots. For example, two dividers in 1080 give 360 and 720. An empty list returns an
     * empty result, and the divisor is never zero.
     */
    private ArrayList<Integer> calculateDividerOffsets(ArrayList<View> visibleDividers)
    {
        ArrayList<Integer> offsets = new ArrayList<>();
        int offStep = hostLayout.getWidth() / (visibleDividers.size() + 1);
        int offsetValue = offStep;

        for (int i = 0; i < visibleDividers.size(); i++) {
            offsets.add(offsetValue);
            offsetValue += offStep;
        }
        return offsets;
    }

    /**
     * Interpolates the layout-param width, not the measured width, from its current value to the
     * target. Each frame writes the width and requests a layout so the change shows at once.
     */
    private ValueAnimator createWidthAnimator(View view, int targetWidth)
    {
        ValueAnimator va = ValueAnimator.ofInt(view.getLayoutParams().width, targetWidth);
        final View curBtn = view;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try
                {
                    // The cast holds because the animator was built with ofInt.
                    Integer value = (Integer) animation.getAnimatedValue();
                    curBtn.getLayoutParams().width = value;
                    curBtn.requestLayout();
                }catch (Exception ex){
                    AppLog.error("remotebtns getValueAnimatorSetW:"+ex+","+ Utils.getStackTrace(ex));
                }
            }
        });
        return va;
    }

    private ValueAnimator createXAnimator(View view, int targetX)
    {
        // Starts from the current X truncated to an int, so a fractional X jumps slightly on the
        // first frame.
        ValueAnimator va = ValueAnimator.ofInt((int)view.getX(), targetX);
        final View curBtn = view;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try
                {
                    Integer value = (Integer) animation.getAnimatedValue();
                    curBtn.setX(value);
                }catch (Exception ex){
                    AppLog.error("remotebtns getValueAnimatorSetX:"+ex+","+ Utils.getStackTrace(ex));
                }
            }
        });
        return va;
    }

    /**
     * Gives each visible button host/n width and each non-visible button width 0. It returns true
     * if any layout params were replaced. The measured width is compared, so a button whose new
     * params are not yet laid out counts as changed again.
     */
    private boolean updateButtonWidths(int hostLayoutWidth)
    {
        boolean needRequestLayout = false;
        ArrayList<View> visibleBtns = getVisibleButtons();
        AppLog.debug("remotebtns updateBtnsWidth visible btn count is="+visibleBtns.size());

        // With no visible buttons it returns false before the hidden buttons are zeroed.
        if(visibleBtns.size() <= 0)
        {
            AppLog.warn("remotebtns updateBtnsWidth btn count is "+visibleBtns.size());
            return needRequestLayout;
        }
        int newBtnWidth = hostLayoutWidth / visibleBtns.size();

        for(int i = 0; i < visibleBtns.size(); ++i)
        {
            View button = visibleBtns.get(i);
            if(button.getWidth() != newBtnWidth)
            {
                // Fresh params are built from the new width and the current measured height.
                button.setLayoutParams(new FrameLayout.LayoutParams(newBtnWidth, button.getHeight()));
                needRequestLayout = true;
            }
        }

        ArrayList<View> invisibleBtns = getHiddenButtons();
        for(int i=0; i<invisibleBtns.size(); ++i)
        {
            View button = invisibleBtns.get(i);
            if(button.getWidth()!=0)
            {
                button.setLayoutParams(new FrameLayout.LayoutParams(0, button.getHeight()));
                needRequestLayout = true;
            }
        }
        return needRequestLayout;
    }

    /**
     * Moves visible buttons and dividers to the same offsets the animation uses, via setX, and
     * returns true if any view moved. For example, a host of 1080 with three buttons puts them at
     * 0, 360 and 720 and the two dividers at 360 and 720.
     */
    private boolean updateButtonPositions(int hostLayoutWidth)
    {
        boolean needRequestLayout = false;

        ArrayList<View> visibleBtns = getVisibleButtons();
        ArrayList<View> visibleDivs = getVisibleDividers();

        AppLog.debug("remotebtns updatePosition getVisibleBtns count is="+visibleBtns.size()+", getVisibleDiv count is="+visibleDivs.size());
        if(visibleBtns.size() == 0) {
            AppLog.warn("remotebtns updatePosition setPosition size is 0");
            return needRequestLayout;
        }

        // Adjust button positions
        ArrayList<Integer> btnOffsets = calculateButtonOffsets(visibleBtns, hostLayoutWidth);
        for (int i = 0; i < visibleBtns.size(); i++) {
            View button = visibleBtns.get(i);
            int offset = btnOffsets.get(i);

            // This is an exact float-to-int comparison, so any fractional X left by earlier moves
            // counts as a change.
            if (button.getX() != offset) {
                button.setX(offset);
                needRequestLayout = true;
            }
        }

        // Adjust divider positions
        ArrayList<Integer> divOffsets = calculateDividerOffsets(visibleDivs);
        for (int i = 0; i < visibleDivs.size(); i++) {
            View divider = visibleDivs.get(i);
            int offset = divOffsets.get(i);

            if (divider.getX() != offset) {
                divider.setX(offset);
                needRequestLayout = true;
            }
        }
        return needRequestLayout;
    }

    // 1/3: hide/show the middle button, 2/4: hide/show the right button
    public void setButtonState(int buttonsState)
    {
        // Visibility is changed before the animation so it measures the new set. Example: with all
        // visible, state 1 hides the unlock button and divider2, leaving two buttons at 0 and 540
        // (width 540) in 1080, and divider1 at 540. Values other than 1 to 4 do nothing.
        if (buttonsState == 1)
        {
            showMiddleButtons(false);
            hideUnlockAnimation(unlockButton);
        }
        else if (buttonsState == 2)
        {
            showRightButtons(false);
            hideUnlockAnimation(sBlockButton);
        }
        else if (buttonsState == 3)
        {
            showMiddleButtons(true);
            hideUnlockAnimation(unlockButton);
        }
        else if (buttonsState == 4)
        {
            showRightButtons(true);
            hideUnlockAnimation(sBlockButton);
        }
    }

    /**
     * Anything not VISIBLE counts here, both INVISIBLE and GONE.
     */
    protected ArrayList<View> getHiddenButtons()
    {
        ArrayList<View> hiddenBtns = new ArrayList<>();
        if(openTrunkButton.getVisibility()!=View.VISIBLE)
            hiddenBtns.add(openTrunkButton);

        if(unlockButton.getVisibility()!=View.VISIBLE)
            hiddenBtns.add(unlockButton);

        if(sBlockButton.getVisibility()!=View.VISIBLE)
            hiddenBtns.add(sBlockButton);
        return hiddenBtns;
    }

    /**
     * Fixed order from left to right (trunk, unlock, sBlock); the offset lists are paired with it
     * by index.
     */
    protected ArrayList<View> getVisibleButtons()
    {
        ArrayList<View> visibleBtns = new ArrayList<>();
        if(openTrunkButton.getVisibility()==View.VISIBLE)
            visibleBtns.add(openTrunkButton);

        if(unlockButton.getVisibility()==View.VISIBLE)
            visibleBtns.add(unlockButton);

        if(sBlockButton.getVisibility()==View.VISIBLE)
            visibleBtns.add(sBlockButton);
        return visibleBtns;
    }

    /**
     * Fixed order, divider1 then divider2, matched by index to the divider offsets.
     */
    protected ArrayList<View> getVisibleDividers()
    {
        ArrayList<View> visibleDivs = new ArrayList<>();
        if(divider1.getVisibility()==View.VISIBLE)
            visibleDivs.add(divider1);

        if(divider2.getVisibility()==View.VISIBLE)
            visibleDivs.add(divider2);
        return visibleDivs;
    }

    public boolean isAnimating()
    {
        if (this.animatorSet == null)
        {
            return false;

        } else
        {
            return this.animatorSet.isRunning();
        }
    }

    public boolean isUnlockHidden()
    {
        return unlockButton.getVisibility() != View.VISIBLE;
    }

    public boolean isSBlockHidden()
    {
        return this.sBlockButton.getVisibility() != View.VISIBLE;
    }

    /**
     * 顯示左側車廂鈕 ＜＜＜＜＜＜＜＜＜
     *
     * @param enable show/hide
     */
    public void showLeftButtons(boolean enable)
    {
        // The trunk button and divider1 are shown or hidden together. INVISIBLE keeps their space
        // until widths are recomputed.
        if (enable)
        {
            openTrunkButton.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);

        } else
        {
            openTrunkButton.setVisibility(View.INVISIBLE);
            divider1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 顯示中間車鑰匙鈕 ＜＜＜＜＜＜＜＜＜
     *
     * @param enable show/hide
     */
    public void showMiddleButtons(boolean enable)
    {
        AppLog.debug("remotebtns showMiddleBtn:"+enable);
        // The unlock button is paired with divider2.
        if (enable)
        {
            unlockButton.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);

        } else
        {
            unlockButton.setVisibility(View.INVISIBLE);
            divider2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 顯示右側坐墊鈕 ＜＜＜＜＜＜＜＜＜
     *
     * @param enable show/hide
     */
    public void showRightButtons(boolean enable)
    {
        AppLog.debug("remotebtns showRightBtn:"+enable);
        if (enable)
        {
            this.sBlockButton.setVisibility(View.VISIBLE);
            // divider2 appears only when the unlock button is also visible, so no divider sits
            // beside a hidden middle slot. Hiding always hides divider2.
            if(this.unlockButton.getVisibility() == View.VISIBLE)
            {
                divider2.setVisibility(View.VISIBLE);
            }

        } else
        {
            this.sBlockButton.setVisibility(View.INVISIBLE);
            divider2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the equal-width and position rules in one pass and requests a host layout only if
     * either step changed something. That case is also the only one that returns true. Measured
     * width is 0 before the first measure, so that case returns false and is retried. Exceptions
     * are logged and give false.
     */
    public boolean updateLayout()
    {
        try
        {
            boolean needRequestLayout = false;

            final int hostLayoutWidth = hostLayout.getMeasuredWidth();
            if(hostLayoutWidth==0){AppLog.warn("remotebtns updatePosition mHost width is null"); return false;}

            needRequestLayout = updateButtonWidths(hostLayoutWidth);
            boolean needRequestLayout2 = updateButtonPositions(hostLayoutWidth);
            AppLog.debug("remotebtns updateLayout:"+hostLayoutWidth+","+needRequestLayout+","+needRequestLayout2);

            if (needRequestLayout || needRequestLayout2)
            {
                hostLayout.requestLayout();
                return true;
            }
        }catch (Exception ex){
            AppLog.error("remotebtnsupdateLayout:"+ex+","+Utils.getStackTrace(ex));
        }
        return false;
    }

}
