/*
 * Fills the achievement page's five annotated view fields from an inflated layout by id, each
 * checked to be of the declared type.
 */
package com.galmetia.smartclient.pages.achievement;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.view.ExpandableHeightGridView;

public class Achievement_ViewBinding implements Unbinder {

    /**
     * Each lookup fails with the quoted field description when the id is missing or the view has
     * another type; the fields are package-private so this class can assign them.
     */
    public Achievement_ViewBinding(Achievement target, View source) {
        target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.achieve_header_user_avatar, "field 'mUserAvatar'", ImageView.class);
        target.mUserInfoName = Utils.findRequiredViewAsType(source, R.id.user_info_name, "field 'mUserInfoName'", FlatButton.class);
        target.mUserInfoMemberSince = Utils.findRequiredViewAsType(source, R.id.user_info_member_since, "field 'mUserInfoMemberSince'", FlatButton.class);
        target.mProfile2Pager = Utils.findRequiredViewAsType(source, R.id.achieve_pager, "field 'mProfile2Pager'", GoPager.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.badge_list, "field 'mGridView'", ExpandableHeightGridView.class);
    }

    /**
     * Nothing is held here beyond the fields set on the page.
     */
    @Override
    public void unbind() {
    }

}
