package com.galmetia.smartclient.pages.achievement;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.view.ExpandableHeightGridView;

public class Achievement_ViewBinding implements Unbinder {

    public Achievement_ViewBinding(Achievement target, View source) {
        target.mUserAvatar = c.c(source, R.id.achieve_header_user_avatar, "field 'mUserAvatar'", ImageView.class);
        target.mUserInfoName = c.c(source, R.id.user_info_name, "field 'mUserInfoName'", FlatButton.class);
        target.mUserInfoMemberSince = c.c(source, R.id.user_info_member_since, "field 'mUserInfoMemberSince'", FlatButton.class);
        target.mProfile2Pager = c.c(source, R.id.achieve_pager, "field 'mProfile2Pager'", GoPager.class);
        target.mGridView = c.c(source, R.id.badge_list, "field 'mGridView'", ExpandableHeightGridView.class);
    }

}
