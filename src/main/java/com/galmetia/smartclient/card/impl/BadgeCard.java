/*
 * Builds a home-page card for newly unlocked badges. fetchDataIT queries recent new badges and
 * replaces any BadgeCard already in the shared card list. It builds one folded card holding every
 * badge, or one card per badge when an earlier badge card was expanded. getView inflates the
 * layout, then bindControls fills it from the first badge and wires the taps.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.pages.achievement.BadgeInfo;
import com.galmetia.smartclient.pages.achievement.BadgesManager;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.task.LoadBadgesTask;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;

public class BadgeCard extends BaseCard {
    private View mRootView;
    private FlatButton mBadgeName;
    private FlatButton mBadgeExclaim;
    private ImageView mBadgeIcon;
    private FlatButton mExpandMore;
    /**
     * This is the only field in this class marked with Gson's Expose annotation, so it is the one
     * kept when Gson excludes fields without that annotation.
     */
    @Expose
    private BadgeInfo[] mInfos;
    private boolean mExpand;
    private boolean mShouldRemove;

    public BadgeCard(PageController pageController) {
        super(800, 3, pageController);
    }

    /**
     * Requires mInfos to hold at least one badge, and getView must assign the view fields first.
     * Only the first badge is displayed; any others appear just as the count on the expand button.
     */
    private void bindControls() {
        // link data to controls
        BadgeInfo info = mInfos[0];
        mBadgeIcon.setImageBitmap(BitmapFactory.decodeFile(BadgesManager.getBadgeFilePath(info, true)));
        mBadgeName.setText(info.getName());
        mBadgeName.setTextColor(info.getBorderColor());
        mBadgeExclaim.setText(info.getExclaim());

        // set click listener
        mExpandMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageController pc = getPageController();
                // Set before openPage, so the flag is already true when fetchDataIT next scans the
                // old cards and decides to build one card per badge.
                mExpand = true;
                if (null != pc) {
                    pc.openPage(BadgeCard.class);
                }
            }
        });

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With several badges, a tap anywhere on the card runs the expand button's
                // listener; with one badge it opens that badge's details and sets mShouldRemove.
                if (mInfos.length > 1) {
                    mExpandMore.performClick();
                } else {
                    // open the badge info & mark this card as removed
                    AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.NEW_BADGE);
                    TrackHelper.logTrackScreen("home_page", "new_badge_smartcard");
                    NaviUtils.openBadgeInfo(getPageController().getFragmentManager(), mInfos[0], true, true);
                    setCardRemoved();
                    getPageController().openPage(BadgeCard.class);
                }
            }
        });
    }

    /**
     * Every earlier BadgeCard is removed even when the query throws or finds nothing, so in those
     * cases the list ends with no badge card.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController pageController) {
        if (Utils.isFeatureDisabled()) {
            return;
        }
        BadgeInfo[] infos = null;
        try {
            LoadBadgesTask lvt = new LoadBadgesTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), null);
            // load new badges unlocked within the last 7 days
            lvt.setSelection("date(UnlockTime) >= date('now', '-7 days') AND New=1");
            WebResult wr = (WebResult) lvt.executeSync();
            infos = (BadgeInfo[]) wr.getData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean keepExpand = false;
        // remove old card & check whether it's expanded or not
        for (int i = cardList.size() - 1; i >= 0; --i) {
            BaseCard bc = cardList.get(i);
            if (bc instanceof BadgeCard) {
                if (((BadgeCard) bc).mExpand) {
                    keepExpand = true;
                }
                cardList.remove(i);
            }
        }

        // build inst list
        ArrayList<BadgeInfo> inst = new ArrayList<>();
        if (null != infos && infos.length > 0) {
            Collections.addAll(inst, infos);
        }

        if (inst.size() > 0) {
            // Uses BadgeInfo's own ordering, which decides the badge at index 0, the one a folded
            // card shows.
            Collections.sort(inst);
            if (!keepExpand) {
                // create normal card (folded)
                BadgeCard co2 = new BadgeCard(pageController);
                co2.mInfos = inst.toArray(new BadgeInfo[inst.size()]);
                cardList.add(co2);
            } else {
                // create expanded card
                for (BadgeInfo il : inst) {
                    BadgeCard co2 = new BadgeCard(pageController);
                    BadgeInfo[] infoList = new BadgeInfo[1];
                    infoList[0] = il;
                    co2.mInfos = infoList;
                    co2.mExpand = true;
                    cardList.add(co2);
                }
            }
        }
    }

    private void setCardRemoved() {
        mShouldRemove = true;
    }

    public BadgeInfo[] getInfos() {
        return mInfos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) AppConfig.getInstance().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup cardView = (ViewGroup) li.inflate(R.layout.card_badge, parent, false);
        mBadgeIcon = cardView.findViewById(R.id.badge);
        mBadgeName = cardView.findViewById(R.id.name);
        mBadgeExclaim = cardView.findViewById(R.id.exclaim);
        mExpandMore = cardView.findViewById(R.id.expand_more);
        mRootView = cardView.findViewById(R.id.card_layout);

        Context context = parent.getContext();
        if (mInfos.length > 1) {
            // change height of the card layout
            ViewGroup.LayoutParams params = mRootView.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.card_item_m_height_more);
            mRootView.setLayoutParams(params);

            // The count leaves out the badge already shown: with four badges, the text is
            // formatted with 3.
            mExpandMore.setText(String.format(context.getResources().getString(
                R.string.warning_card_more), (mInfos.length - 1)));
            mExpandMore.setVisibility(View.VISIBLE);

            setState(1);
        }

        bindControls();
        return cardView;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public void setInfos(BadgeInfo[] infos) {
        mInfos = infos;
    }

    public boolean shouldExpand() {
        return mExpand;
    }

    public boolean shouldRemove() {
        return mShouldRemove;
    }
}
