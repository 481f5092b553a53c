/*
 * A capsule-shaped item that inflates its own layout, shows a text label and reports both taps and
 * raw touches to one ItemSelectedListener. It switches between a highlighted, fully opaque look
 * set by playAppearAnimation, which bounces the label in from zero scale, and a dimmed look at 0.8
 * alpha set by show(). show() also acts on a selection queued by requestSelect(), and returns
 * early while the item is disabled. Ids blocked by BleSupportChecker get the disabled background
 * in both looks.
 */
package com.galmetia.smartclient.setup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.Styleable;
import com.galmetia.smartclient.btservice.BleSupportChecker;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;

public class CapsuleButton extends RelativeLayout {

    private FlatButton labelButton;
    private View background;
    private ImageView plusIcon;
    private String label;

    private boolean enabled = true;
    private Context context;
    /**
     * Set by requestSelect() and consumed by the next show(), which then reports a selection
     * instead of restyling.
     */
    private boolean selectPending;
    private boolean animatePending;
    private ItemSelectedListener itemListener;

    /**
     * Forwards each touch to the listener and returns false, so the event is not consumed and the
     * view's own click handling, which fires onItemSelected, still runs.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (itemListener != null)
                itemListener.onItemTouch(v, event);

            return false;
        }
    };

    public interface ItemSelectedListener {
        public void onItemSelected(CapsuleButton button);
        public void onItemTouch(View view, MotionEvent event);
    }

    public CapsuleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapsuleButton(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns this view itself, so the click and touch
        // listeners below are set on the whole capsule rather than on a child.
        View v = inflater.inflate(R.layout.capsule_button, this, true);

        labelButton = (FlatButton)findViewById(R.id.text);
        background = findViewById(R.id.background);
        plusIcon = (ImageView) findViewById(R.id.plus);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CapsuleButton);

        // Index 1 of the CapsuleButton styleable is read as the label; the TypedArray is recycled
        // once read.
        label = a.getString(1);
        labelButton.setText(label);
        a.recycle();

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener)
                    itemListener.onItemSelected(CapsuleButton.this);
            }
        });

        v.setOnTouchListener(touchListener);

        playAppearAnimation();
    }

    public void playAppearAnimation() {

        Drawable pressedBg = ContextCompat.getDrawable(context, CustomizeMgr.getInstance().getSetupBubblePressedRes());

        // If this item is disabled, simply draw disable color here
        if (BleSupportChecker.isPatternItemBlocked(getId())) {
            pressedBg = ContextCompat.getDrawable(context, R.drawable.bt_setup_bubble_disable);
        }

        background.setBackground(pressedBg);
        setAlpha(1f);

        // Runs 0 to 1 over 500 ms; the update listener uses the bounce-interpolated fraction as
        // the label scale on both axes, so the label grows from nothing and dips back a few times
        // before settling at full size.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.setInterpolator(new BounceInterpolator());
        scaleAnimator.setDuration(500);
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Swaps the plus icon for the label as the animation starts, so the label is
                // visible while it scales.
                plusIcon.setVisibility(GONE);
                labelButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                labelButton.setScaleX(f);
                labelButton.setScaleY(f);
            }
        });

        scaleAnimator.start();
    }

    public boolean isButtonEnabled() {
        return enabled;
    }

    public void requestSelect() {
        selectPending = true;
    }

    public void show() {
        // After setEnable(false) the capsule is gone and show() leaves it that way.
        if (!enabled)
            return;

        setVisibility(VISIBLE);

        // Only one branch runs: a pending selection wins over a pending animation, and either one
        // skips the dimmed styling below.
        if (selectPending) {

            selectPending = false;

            if (itemListener != null)
                itemListener.onItemSelected(this);

        } else if (animatePending) {

            animatePending = false;

            playAppearAnimation();
        } else {

            Drawable normalBg = ContextCompat.getDrawable(context, R.drawable.setup_bubble);

            // If this item is disabled, simply draw disable color here
            if (BleSupportChecker.isPatternItemBlocked(getId())) {
                normalBg = ContextCompat.getDrawable(context, R.drawable.bt_setup_bubble_disable);
            }

            background.setBackground(normalBg);
            setAlpha(0.8f);
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Hides the capsule whatever the mode; with true a later show() brings it back, with false
     * show() returns early.
     */
    public void setEnable(boolean mode) {
        enabled = mode;
        setVisibility(GONE);
    }

    public void setLabel(int strId) {
        label = context.getString(strId);
        labelButton.setText(label);
    }

    public void setLabelText(String text) {
        label = text;
        labelButton.setText(label);
    }

    public void setOnItemSelectedListener(ItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }
}
