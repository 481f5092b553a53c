/*
 * Supplies list rows for a fixed set of badges, each showing the small icon and the upper-cased
 * name in the badge's border colour. The badges are copied once in the constructor and never
 * changed afterwards. The context is held weakly, so the adapter doesn't keep it alive.
 */
package com.galmetia.smartclient.pages.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.log.AppLog;

//----------------------------------------------
//  Achievement list adapter
//----------------------------------------------
public class BadgesAdapter extends BaseAdapter
{
    /**
     * Placeholder row returned once the weakly held context has been collected.
     */
    private View emptyView;
    private ArrayList<BadgeInfo> badges = null;
    private WeakReference<Context> contextRef;

    /**
     * A null varargs array leaves the list empty.
     */
    BadgesAdapter(Context context, BadgeInfo... badges)
    {
        this.badges = new ArrayList<>();
        this.badges.clear();

        if (badges != null)
        {
            Collections.addAll(this.badges, badges);
        }

        contextRef = new WeakReference<>(context);
        // Return dummy empty view if need
        emptyView = new View(context);
    }

    @Override
    public int getCount()
    {
        return badges.size();
    }

    @Override
    public Object getItem(int position)
    {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids don't tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context context = contextRef.get();
        if (context == null)
        {
            AppLog.warn("[BadgesAdapter] null context");
            return emptyView;
        }

        // fast view version
        if (convertView != null)
        {
            // A recycled row is rebound in place. If its views aren't the expected ones, the
            // exception is logged and a fresh row is inflated below.
            try
            {
                BadgeInfo badgeInfo = badges.get(position);
                FlatButton nameButton = convertView.findViewById(R.id.title);
                bindTitle(nameButton, badgeInfo.getName());
                nameButton.setTextColor(badgeInfo.getBorderColor());
                ImageView icon = convertView.findViewById(R.id.badge);
                icon.setImageBitmap(badgeInfo.getSmallIcon());
                return convertView;
            }
            catch (Exception ex)
            {
                AppLog.error("BadgesAdapter:getView:" + ex + "," + Utils.getStackTrace(ex));
            }
        }

        ViewGroup badgeItemView = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The parent supplies layout parameters but the row isn't attached to it, since the list
        // attaches the returned view itself.
        badgeItemView = (ViewGroup) inflater.inflate(R.layout.badge_item, parent, false);

        BadgeInfo badge = badges.get(position);
        ImageView icon = badgeItemView.findViewById(R.id.badge);
        icon.setImageBitmap(badge.getSmallIcon());

        FlatButton nameButton = badgeItemView.findViewById(R.id.title);
        bindTitle(nameButton, badge.getName());
        nameButton.setTextColor(badge.getBorderColor());

        return badgeItemView;
    }

    /**
     * A fixed locale is used for upper-casing. A null name or any other failure falls back to the
     * raw name.
     */
    private void bindTitle(FlatButton nameButton, String badgeName)
    {
        try
        {
            nameButton.setText(badgeName.toUpperCase(Locale.US));
        }
        catch (Exception ex)
        {
            AppLog.error("BadgesAdapter:getView.toUpperCase:" + ex + "," + Utils.getStackTrace(ex));
            nameButton.setText(badgeName);
        }
    }
}
