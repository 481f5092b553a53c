/*
 * A ListView with three header slots above the cards, each inside its own FrameLayout: a general
 * header, a BLE control header and a pull-to-refresh header. Both movable headers slide by
 * changing their top margin, where 0 shows a header fully and minus its height hides it.
 * onTouchEvent routes touch events to handleTouchDown, handleTouchMove and handleTouchUp, which
 * share pullStartY, pullDirection, lastDragY and headerOffset. A drag at the top of the list first
 * opens or closes the BLE header and then pulls the refresh header. Release either snaps the BLE
 * header into place or triggers or cancels a refresh through RefreshHandler.
 */
package com.galmetia.smartclient.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BLEImageButton;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;

import kit.ui.widget.list.DismissableListView;
import kit.ui.widget.list.dismiss.DismissableCallback;
import kit.ui.widget.list.dismiss.DismissableManager;

public class CardListView
        extends DismissableListView
{
    private FrameLayout headerContainer;
    private FrameLayout refreshContainer;
    private FrameLayout bleContainer;
    private View refreshView;
    private View refreshIcon;
    private View refreshBase;
    /**
     * Set to 1 while a drag at the list top is opening the BLE header, 2 while a drag that left
     * the top is closing it, and 3 when no BLE drag is in progress.
     */
    private int pullDirection = 3;
    private View bleHeader;
    /**
     * Height of the refresh view, measured once in onLayout; while it is 0, setHeaderViewPending
     * ignores every offset.
     */
    private int headerHeight;
    /**
     * Current top margin of the refresh view: minus headerHeight when hidden, 0 when fully shown,
     * and above 0 when pulled past that.
     */
    private int headerOffset;
    /**
     * Whether a down has been seen for the current gesture; reset on up or cancel.
     */
    private boolean touchHandled;
    /**
     * Y of the last down, or of a move treated as a down; both 5-pixel move thresholds measure
     * from here.
     */
    private float lastTouchY;
    /**
     * -1 means no refresh pull is armed; any other value is the Y from which the next refresh-pull
     * delta is taken.
     */
    private float pullStartY = -1.0F;
    /**
     * Float.MAX_VALUE means the BLE drag has no previous Y yet, so the first counted move takes
     * lastTouchY instead.
     */
    private float lastDragY = Float.MAX_VALUE;
    private RefreshHandler refreshHandler;
    private DismissableManager dismissableManager;
    /**
     * Kept so that handleTouchUp can hand the callback and manager back to DismissableListView
     * after a pull.
     */
    private DismissableCallback dismissableCallback;
    private boolean bleEnabled = false;
    private boolean bleVisible = false;

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }


    /**
     * Arms or disarms the refresh pull depending on whether the list sits at its very top.
     * Reaching the top with nothing armed starts a BLE opening drag (direction 1). Leaving the top
     * while armed starts a BLE closing drag (direction 2). While already armed at the top, only
     * the start Y moves.
     */
    private void handleTouchDown(MotionEvent e) {

        lastTouchY = e.getY();
        if ((getFirstVisiblePosition() == 0) && (this.headerContainer.getTop() == 0)){
            if ( pullStartY == -1 ) {
                pullDirection = 1;
            }
            pullStartY = lastTouchY;
        }
        else{
            if ( pullStartY != -1 ) {
                pullDirection = 2;
            }
            pullStartY = -1;
        }
    }


    /**
     * Returns true when this method consumes the move, so that onTouchEvent does not pass it on to
     * the list.
     */
    private boolean handleTouchMove(MotionEvent e)
    {
        int y;
        float f1;

        // The first move that finds the list at its top with nothing armed is handled as a fresh
        // down and consumed.
        if ((!(this.pullStartY != -1.0F)) && (getFirstVisiblePosition() == 0) && (this.headerContainer.getTop() == 0)) {
            handleTouchDown(e);
            return true;
        }
        else {

            float f;

            // ble container dragging
            if ( ( this.bleEnabled ) && ( this.bleHeader != null ) && ( this.pullDirection == 1 || this.pullDirection == 2 ) ) {

                // Moves count only once they are more than 5 pixels from lastTouchY.
                if ((Math.abs(this.lastTouchY - e.getY()) > 5F)) {
                    f = e.getY();


                    if (this.lastDragY == Float.MAX_VALUE) {
                        this.lastDragY = this.lastTouchY;
                    }

                    // Each delta is measured from the previous counted move. Downward deltas are
                    // damped by 1.7 and upward ones are not. Example: with a header 200 high
                    // sitting at Y -200, a 34-pixel downward move gives 20, so y becomes -180. The
                    // clamp keeps y between -200 and 0.
                    f1 = f - this.lastDragY;
                    if (f1 > 0.0F) {
                        f1 = (float) ((double) f1 / 1.7D);
                    }

                    this.lastDragY = f;
                    y = Math.max(Math.round(this.bleHeader.getY() + f1), -this.bleHeader.getHeight());
                    if (y > 0)
                        y = 0;


                    this.setBLEHeaderPending(y);

                    // ===== Gesture
                    if (y == 0 && this.pullDirection == 1)
                    {
                        // Reaching fully open ends the opening drag and stores BLE UI status 4. It
                        // also re-arms the refresh pull from the current Y, so the same gesture
                        // can go on to pull the refresh header.
                        this.pullDirection = 3;
                        this.lastDragY = Float.MAX_VALUE;
                        AppConfig.getInstance().setBleUiStatus(4);
                        this.pullStartY = f;
                    }

                    if (y == -this.bleHeader.getHeight() && this.pullDirection == 2)
                    {
                        // Reaching fully hidden ends the closing drag in the same way, with status
                        // 5.
                        this.pullDirection = 3;
                        this.lastDragY = Float.MAX_VALUE;
                        AppConfig.getInstance().setBleUiStatus(5);
                        this.pullStartY = f;
                    }
                    // ===== Gesture


                    if ( this.pullDirection == 1 ) {
                        // An opening drag is consumed here; a closing drag falls through to the
                        // refresh-pull code below.
                        return true;
                    }
                }
            }



            if (   (this.pullStartY != -1.0F)
                    && (getFirstVisiblePosition() == 0)
                    && (this.headerContainer.getTop() == 0)
                    && (Math.abs(this.lastTouchY - e.getY()) > 5.0F) ) {

                f = e.getY();
                // f1 is the delta since the previous move, because pullStartY moves to f just
                // below; downward deltas are damped by 1.7. y never goes below minus the refresh
                // view height but has no upper limit, so the header can be pulled past fully
                // shown.
                f1 = f - this.pullStartY;



                if (f1 > 0.0F) {
                    f1 = (float) ((double) f1 / 1.7D);
                }


                this.pullStartY = f;
                int minY = -this.refreshView.getHeight();
                y = Math.max(Math.round(f1 + this.headerOffset), minY);
                if (y != this.headerOffset) {

                    if (this.refreshIcon.getVisibility() == View.GONE)
                        this.refreshIcon.setVisibility(View.VISIBLE);

                    // The icon turns 1.5 degrees per pixel of offset.
                    this.refreshIcon.setRotation(y * 1.5F % 360.0F);

                    this.setHeaderViewPending(y);
                    if (this.refreshHandler != null) {
                        // Progress is the visible part of the refresh base, capped at its height.
                        // Example: a base of 120 and y of -45 give onPullProgress(75, 120), and
                        // any y at or above 0 gives (120, 120).
                        int i = this.refreshBase.getHeight();
                        int j = i + y;
                        int k = j > i ? i : j;
                        this.refreshHandler.onPullProgress(k, i);
                    }
                }

                // consume the event while the refresh header is partly shown
                if (this.headerOffset > minY) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Finishes whichever pull the gesture was in. A BLE drag snaps fully open or fully closed
     * however far it got, and returns before any refresh handling.
     */
    private void handleTouchUp(MotionEvent e) {


        if ( (bleEnabled) && (bleHeader != null ) && ( this.pullDirection == 1 || this.pullDirection == 2 ) ) {

            // Only one of these two branches runs, because the first sets pullDirection to 3
            // before the second is checked.
            if ( this.pullDirection == 1 ) {
                this.animateBleHeader(this.bleHeader.getY(), 0.0F);


                this.pullDirection = 3;
                this.lastDragY = Float.MAX_VALUE;
                AppConfig.getInstance().setBleUiStatus(4);
            }

            if ( this.pullDirection == 2 ) {
                this.animateBleHeader(this.bleHeader.getY(), -this.bleHeader.getHeight());

                this.pullDirection = 3;
                this.lastDragY = Float.MAX_VALUE;
                AppConfig.getInstance().setBleUiStatus(5);
            }


            // Passes the stored callback and manager back through the overriding setters, which
            // hand them to DismissableListView again.
            if (this.dismissableCallback != null)
            {
                setDismissableCallback(this.dismissableCallback);
                setDismissableManager(this.dismissableManager);
            }
            return;
        }


        // On release at the top, an offset below 0 means the header never came fully into view, so
        // it is hidden at once and the pull is cancelled. An offset of 0 or more starts a refresh.
        if ( ( this.pullStartY != -1F ) && ( getFirstVisiblePosition() == 0 ) ) {
            if (this.headerOffset < 0)
            {
                hideRefreshHeader(false);
                if (this.refreshHandler != null)
                {
                    this.refreshHandler.onPullCancel();
                }
            }
            else {
                this.refreshIcon.setVisibility(View.GONE);
                // Brings the header back to an offset of 0 over 200 ms. Nothing in this method
                // hides it again after onRefresh; hideRefreshHeader does that.
                ValueAnimator localValueAnimator = ValueAnimator.ofFloat(new float[]{this.headerOffset, 0.0F});
                localValueAnimator.setDuration(200L);
                localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        CardListView.this.setHeaderViewPending(((Float) animation.getAnimatedValue()).intValue());
                    }
                });

                localValueAnimator.start();
                setHeaderViewPending(0);
                refreshHandler.onRefresh();
            }
            if (this.dismissableCallback != null)
            {
                setDismissableCallback(this.dismissableCallback);
                setDismissableManager(this.dismissableManager);
            }
        }
    }

    private void initViews(Context context, AttributeSet set, int defStyle) {
        // No edge glow competes with the pull gestures.
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Headers are added in this order, so the general header sits above the BLE header, which
        // sits above the refresh header.
        this.headerContainer = new FrameLayout(context);
        addHeaderView(this.headerContainer);

        this.bleContainer = new FrameLayout(context);
        addHeaderView(this.bleContainer);

        this.refreshContainer = new FrameLayout(context);
        addHeaderView(this.refreshContainer);
    }


    /**
     * Disarms the refresh pull; the next move at the top re-arms it as a fresh down.
     */
    private void resetPullState()
    {
        this.pullStartY = -1.0F;
    }




    /**
     * Moves the refresh view through its top margin and records the offset. It does nothing until
     * a refresh view is set and onLayout has measured headerHeight, so any offset given before
     * then is dropped.
     */
    private void setHeaderViewPending(int y) {

        if ((this.refreshView == null) || (this.headerHeight == 0))
            return;
        this.headerOffset = y;
        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.refreshView.getLayoutParams();
        localLayoutParams.setMargins(0, this.headerOffset, 0, 0);
        this.refreshView.setLayoutParams(localLayoutParams);

    }



    @Override
    public void setDismissableCallback(DismissableCallback callback)
    {
        super.setDismissableCallback(callback);
        this.dismissableCallback = callback;
    }


    /**
     * Animates the BLE header's top margin from y1 to y2 over 200 ms, truncating each frame's
     * value to an int.
     */
    public void animateBleHeader(float y1, float y2)
    {
        ValueAnimator localValueAnimator = ValueAnimator.ofFloat(new float[]{y1, y2});
        localValueAnimator.setDuration(200L);
        localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                CardListView.this.setBLEHeaderPending(((Float) animation.getAnimatedValue()).intValue());
            }
        });
        localValueAnimator.start();
    }

    public boolean getEnableBLE()
    {
        return this.bleEnabled;
    }



    public ViewGroup getHeaderContainer() {
        return this.headerContainer;
    }


    /**
     * Maps the card state to a view type: STATE_DISMISSED (4) gives 0, STATE_NOT_ALLOW_DISMISS (1)
     * gives 1, STATE_NOT_ALLOW_DISMISS_FIXED (2) gives 2, and any other state gives 0. A null item
     * gives 2.
     */
    public int getCardViewType(int index) {

        BaseCard localBaseCard = (BaseCard) getAdapter().getItem(index);
        if (localBaseCard == null)
            return 2;

        int i = localBaseCard.getState();
        switch (i) {
            case 4:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return 0;
    }



    /**
     * Slides the refresh view to minus headerHeight, which hides it fully, either over 200 ms from
     * the current offset or at once.
     */
    public void hideRefreshHeader(boolean animate)
    {
        if (animate) {
            ValueAnimator localValueAnimator =
                    ValueAnimator.ofFloat(new float[]{this.headerOffset, -this.headerHeight});
            localValueAnimator.setDuration(200L);
            localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    CardListView.this.setHeaderViewPending(((Float) animation.getAnimatedValue()).intValue());
                }
            });
            localValueAnimator.start();
        }
        else {
            setHeaderViewPending(-this.headerHeight);
        }
    }


    /**
     * Replaces the content of the refresh header. The view is searched for refresh_icon and
     * refresh_base, which the pull code rotates and measures. headerHeight is only measured in
     * onLayout while it is still 0.
     */
    public void setRefreshHandler(View view, RefreshHandler handler) {
        AppLog.warn("[CardListView] setRefreshHandler");

        this.refreshContainer.removeAllViews();
        this.refreshContainer.addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.refreshHandler = handler;
        this.refreshIcon = view.findViewById(R.id.refresh_icon);
        this.refreshBase = view.findViewById(R.id.refresh_base);

        this.refreshView = view;
    }



    /**
     * State 2 shows the short disconnect notice. States 3 to 5 show the long notice with a
     * matching message. Any other state hides both notices and re-enables the buttons. A hidden
     * notice is INVISIBLE, which keeps layout space.
     */
    public void showBleDisconnect(int state) {

        // Needs setBLEHeader to have been called first; without a BLE header it logs and returns.
        if (bleHeader == null) {
            AppLog.error("showIQDisconnect()" + this.bleHeader);
            return;
        }

        View mainDisconnect = this.bleHeader.findViewById(R.id.ble_main_discon);
        View longtimeDisconnect = this.bleHeader.findViewById(R.id.ble_main_longtime_discon);
        BLEImageButton trunkButton = (BLEImageButton)this.bleHeader.findViewById(R.id.opentrunk);
        BLEImageButton unlockButton = (BLEImageButton)this.bleHeader.findViewById(R.id.unlock);


        if ( ( mainDisconnect == null ) || ( trunkButton == null ) || ( unlockButton == null ) )  {
            AppLog.error("showIQDisconnect()" + mainDisconnect + "," + trunkButton + "," + unlockButton);
            return;
        }


        switch ( state ) {

            case 2: // not connect

                mainDisconnect.setVisibility(View.VISIBLE);
                longtimeDisconnect.setVisibility(View.INVISIBLE);

                trunkButton.setClickable(false);
                unlockButton.setClickable(false);

                trunkButton.updateImage(true);
                unlockButton.updateImage(true);

                break;

            case 3: // auto shutdown
            case 4: // not support
            case 5: // phone not support
                mainDisconnect.setVisibility(View.INVISIBLE);
                longtimeDisconnect.setVisibility(View.VISIBLE);

                // If the message view is missing, the notices still switch and the buttons are
                // still disabled; only the text stays unchanged.
                FlatButton text = (FlatButton)longtimeDisconnect.findViewById(R.id.ble_iq_msg);

                if ( text == null ) {
                    AppLog.error("ble_iq_msg is null");
                }
                else {

                    if ( state == 3 ) { // auto shutdown

                        // The string resource id is stored as the button's int data as well as
                        // shown as its text.
                        text.setIntData( new Integer(R.string.keyless_auto_shutdown_message) );
                        text.setText( R.string.keyless_auto_shutdown_message );
                    }
                    else if ( state == 4 ) { // not support

                        text.setIntData( new Integer(R.string.watch_label_message_not_support) );
                        text.setText( R.string.watch_label_message_not_support );
                    }
                    else if ( state == 5 ) { // phone

                        text.setIntData( new Integer(R.string.phone_do_not_support_keyless_msg) );
                        text.setText( R.string.phone_do_not_support_keyless_msg );
                    }
                }


                trunkButton.setClickable(false);
                unlockButton.setClickable(false);

                trunkButton.updateImage(true);
                unlockButton.updateImage(true);

                break;


            default:

                mainDisconnect.setVisibility(View.INVISIBLE);
                longtimeDisconnect.setVisibility(View.INVISIBLE);

                trunkButton.setClickable(true);
                unlockButton.setClickable(true);

                trunkButton.updateImage(false);
                unlockButton.updateImage(false);
        }



    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // The body runs on the first layout after a refresh view is set. It records the refresh
        // view's height, hides that header, and places the BLE header shown or hidden according to
        // bleVisible. Later layouts skip it because headerHeight is then non-zero.
        if ((this.headerHeight == 0) && (this.refreshView != null)) {
            this.headerHeight = this.refreshView.getHeight();
            hideRefreshHeader(false);

            if (this.bleHeader != null)
            {
                if (!this.bleVisible) {
                    setBLEHeaderPending(-this.bleHeader.getHeight());
                }
                else
                    setBLEHeaderPending(0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The action values are MotionEvent codes: 0 down, 2 move, 1 up, 3 cancel. A move that
        // arrives with no recorded down is treated as the down.
        boolean flag = false;
        int i = e.getAction();

        switch (i) {

            case 0:
                handleTouchDown(e);
                touchHandled = true;
                break;
            case 2:
                if (!touchHandled){
                    handleTouchDown(e);
                    touchHandled = true;
                }
                else{
                    flag = handleTouchMove(e);
                }
                break;
            case 1:
            case 3:
                handleTouchUp(e);
                touchHandled = false;
        }

        // A consumed move stops here, and every other event is also passed to the superclass.
        return !flag ? super.onTouchEvent(e) : flag;
    }


    /**
     * Replaces the BLE header's content; its position comes from setBleVisible, setBleEnable or
     * the first onLayout.
     */
    public void setBLEHeader(View view)
    {
        this.bleContainer.removeAllViews();
        this.bleContainer.addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.bleHeader = view;
    }



    /**
     * A top margin of 0 shows the BLE header fully, and minus its height hides it.
     */
    protected void setBLEHeaderPending(int y) {

        if ( this.bleHeader == null )
            return;

        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.bleHeader.getLayoutParams();
        localLayoutParams.setMargins(0, y, 0, 0);
        this.bleHeader.setLayoutParams(localLayoutParams);
    }


    /**
     * Disabling hides the header at once and stops the BLE drag branches in the touch handlers;
     * enabling shows nothing by itself.
     */
    public void setBleEnable(boolean flag) {
        this.bleEnabled = flag;
        if ( (this.bleHeader != null) && (!flag) )
        {
            setBLEHeaderPending(-this.bleHeader.getHeight());
        }
    }



    /**
     * bleVisible is also read by onLayout the first time the refresh header is measured. Hiding
     * the header also disarms the refresh pull.
     */
    public void setBleVisible(boolean visible)
    {
        this.bleVisible = visible;
        if (this.bleHeader != null) {
            int i = this.bleHeader.getHeight();
            if (visible)
            {
                setBLEHeaderPending(0);
            }
            else
            {
                setBLEHeaderPending(-i);
                resetPullState();
            }
        }
    }



    @Override
    public void setDismissableManager(DismissableManager manager) {
        super.setDismissableManager(manager);
        this.dismissableManager = manager;
    }

    public void setHeader(View view) {
        this.headerContainer.removeAllViews();
        this.headerContainer.addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Callbacks for the refresh header. onRefresh runs when a pull is released at or past fully
     * shown, and onPullProgress(shown, total) runs during the pull. onPullCancel runs when a pull
     * is released short.
     */
    public static abstract interface RefreshHandler {

        public abstract void onRefresh();

        public abstract void onPullProgress(int y, int h);

        public abstract void onPullCancel();
    }
}
