/*
 * Layout that hosts a GoogleMap and forwards touches to a separately held info-window view so its
 * children can react to them. bindMap supplies the map and a vertical offset. When a marker's info
 * window is shown and the map, marker and view are all present, each touch is copied, shifted into
 * the view's coordinates and dispatched there first. Normal layout dispatch runs only if the view
 * does not consume the touch.
 */
package com.galmetia.smartclient.battexp;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapContainer extends RelativeLayout {
    private GoogleMap map;
    private Marker marker;
    private View infoWindowView;
    private int infoWindowYOffset;

    public MapContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindMap(GoogleMap map, int infoWindowYOffset) {
        this.map = map;
        this.infoWindowYOffset = infoWindowYOffset;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindowView != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copy = MotionEvent.obtain(ev);
            // The view is taken to sit centred above the marker and raised by its height plus the
            // offset. Example: a marker at (300,500) with a 200x100 window and offset 20 gives a
            // shift of (-200,-380), so a touch at (300,440) lands at (100,60).
            copy.offsetLocation(-point.x + infoWindowView.getWidth() / 2, -point.y + infoWindowView.getHeight() + infoWindowYOffset);
            handled = infoWindowView.dispatchTouchEvent(copy);
            // The copy from obtain belongs to this method and is recycled here, while ev is left
            // unchanged for the superclass.
            copy.recycle();
        }

        return handled || super.dispatchTouchEvent(ev);
    }
}
