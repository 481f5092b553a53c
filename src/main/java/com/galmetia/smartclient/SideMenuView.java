/*
 * Drawer panel that inflates its layout into itself and paints its root background from
 * CustomizeMgr's current gradient resource. It exposes a cover mask whose opacity is set by
 * rewriting the alpha byte of its ColorDrawable, and a switch for the customize button. Only the
 * Context constructor exists, so initView always receives null attributes.
 */
package com.galmetia.smartclient;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;

public class SideMenuView extends RelativeLayout
{
    public SideMenuView(Context context)
    {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle)
    {
        inflate(context, R.layout.side_menu_v2, this);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setBackgroundResource(CustomizeMgr.getInstance().getDrawerBgGradientRes());

        coverMask = (ImageView) findViewById(R.id.cover_mask);
        customizeButton = (FlatButton)findViewById(R.id.customize);
    }

    /**
     * Refresh the background resource ID for this widget's layout.
     */
    public void refreshBackground()
    {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        // Reads the resource again, so a call after CustomizeMgr's choice changes repaints the
        // background.
        root.setBackgroundResource(CustomizeMgr.getInstance().getDrawerBgGradientRes());
    }

    public float getCoverMaskAlpha()
    {
        // Returns 0 until setCoverMaskAlpha has cached the drawable, and otherwise the drawable's
        // 0–255 alpha.
        if(this.coverMaskDrawable == null) return 0.f;

        return this.coverMaskDrawable.getAlpha();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * Set alpha value of the cover mask color drawable.
     */
    public void setCoverMaskAlpha(float alpha)
    {
        Drawable drawable = this.coverMask.getDrawable();

        // The drawable is cached on the first call only if it is a ColorDrawable. With any other
        // drawable the method does nothing.
        if(this.coverMaskDrawable == null && drawable instanceof ColorDrawable)
        {
            this.coverMaskDrawable = (ColorDrawable) drawable;
        }

        if(this.coverMaskDrawable != null)
        {
            // Only the low byte survives, so values wrap. For example, 128.0 on 0xFF000000 gives
            // 0x80000000, while 300 becomes 44.
            int alphaValue = (int)alpha & 0x000000ff;
            int color = this.coverMaskDrawable.getColor();
            int finalColor = (alphaValue<<24) | (color&0x00ffffff);
            this.coverMaskDrawable.setColor(finalColor);
            this.coverMask.invalidate();
        }
    }

    public void setCustomizeVisible(boolean visible)
    {
        // GONE frees the button's space, unlike INVISIBLE.
        this.customizeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ImageView coverMask;
    private ColorDrawable coverMaskDrawable;
    private FlatButton customizeButton;
}
