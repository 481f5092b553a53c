/*
 * Holds one badge's texts, image URLs, hashes and times, built by two factories: one parses unlock
 * and update times from strings, the other copies a BadgeData and stamps the update time with the
 * current UTC time. Name, description and exclaim getters localize the stored text, while their
 * Json variants return it raw. Icons are decoded lazily from the files BadgesManager locates, the
 * border color is derived from the small icon, and badges sort by unlock time, latest first.
 */
package com.galmetia.smartclient.pages.achievement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.BadgeData;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BadgeInfo implements Comparable<BadgeInfo> {
    //*****************************************************
    // ~ Fields
    //*****************************************************
    @Expose
    private UUID mId;
    @Expose
    private String mName;
    @Expose
    private String mDescription;
    @Expose
    private String mExclaim;
    @Expose
    private String mLargeUrl;
    @Expose
    private String mLargeHash;
    @Expose
    private String mSmallUrl;
    @Expose
    private String mSmallHash;
    @Expose
    private String mUrl;
    @Expose
    private DateTime mUnlockTime;
    @Expose
    private DateTime mUpdateTime;

    /**
     * Zero means not yet derived; getBorderColor computes and caches it.
     */
    @Expose
    private int mBorderColor;
    /**
     * Decoded icons are cached here after the first successful decode.
     */
    @Expose
    private Bitmap mLargeIcon;
    @Expose
    private Bitmap mSmallIcon;

    //*****************************************************
    // ~ Methods
    //*****************************************************
    public int getBorderColor() {
        // Zero triggers the scan, so an icon yielding no match is rescanned on every call.
        if (mBorderColor == 0) {
            int size = 0;
            int pixel = 0; // ARGB format

            Bitmap icon = getSmallIcon();
            if (icon == null)
                return mBorderColor;

            // Only the diagonal from the top-left corner is sampled; a 48 by 64 icon checks pixels
            // (0,0) through (47,47).
            size = Math.min(icon.getWidth(), icon.getHeight());
            for (int i = 0; i < size; i++) {
                pixel = icon.getPixel(i, i);
                // Takes the first pixel whose alpha byte is 255: 0xFF336699 qualifies, while
                // 0x80336699 has alpha 128 and is skipped.
                if (pixel != 0 && ((pixel >> 24) & 0xff) == 255) {
                    mBorderColor = pixel;
                    break;
                }
            }
        }

        return mBorderColor;
    }

    public String getDescription() {
        return Utils.getLocalizedValue(mDescription);
    }

    public String getDescriptionJson() {
        return mDescription;
    }

    public String getExclaim() {
        return Utils.getLocalizedValue(mExclaim);
    }

    public String getExclaimJson() {
        return mExclaim;
    }

    public String getHashLarge() {
        return mLargeHash;
    }

    public String getHashSmall() {
        return mSmallHash;
    }

    public UUID getId() {
        return mId;
    }

    public Bitmap getLargeIcon() {
        // decodeFile returns null for a missing or unreadable file, so the decode is retried on
        // each call until it succeeds.
        if (mLargeIcon == null) {
            String filePath = BadgesManager.getBadgeFilePath(this, false);
            mLargeIcon = BitmapFactory.decodeFile(filePath);
        }

        return mLargeIcon;
    }

    public String getName() {
        return Utils.getLocalizedValue(mName);
    }

    public String getNameJson() {
        return mName;
    }

    public Bitmap getSmallIcon() {
        if (mSmallIcon == null) {
            String filePath = BadgesManager.getBadgeFilePath(this, true);
            mSmallIcon = BitmapFactory.decodeFile(filePath);
        }

        return mSmallIcon;
    }

    public DateTime getUnlockTime() {
        return mUnlockTime;
    }

    public DateTime getUpdateTime() {
        return mUpdateTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrlLarge() {
        return mLargeUrl;
    }

    public String getUrlSmall() { return mSmallUrl; }

    @Override
    public int compareTo(BadgeInfo o) {
        // Negating reverses the order so a later unlock sorts first; equal unlock times fall back
        // to id order, and both values must be non-null.
        int compared = (-1) * mUnlockTime.compareTo(o.getUnlockTime());
        return (compared != 0) ? compared : mId.compareTo(o.getId());
    }

    //*****************************************************
    // ~ Methods - static
    //*****************************************************
    public static BadgeInfo from(UUID id, String name, String description, String exclaim,
                                 String smallUrl, String smallHash, String largeUrl, String largeHash, String html,
                                 String unlockTime, String updateTime) {
        BadgeInfo result = new BadgeInfo();

        result.mId = id;
        result.mName = name;
        result.mDescription = description;
        result.mExclaim = exclaim;
        result.mLargeUrl = largeUrl;
        result.mLargeHash = largeHash;
        result.mSmallUrl = smallUrl;
        result.mSmallHash = smallHash;
        // The html argument is what getUrl later returns.
        result.mUrl = html;
        // Joda's parse expects ISO-8601 text and throws on anything it cannot parse.
        result.mUnlockTime = DateTime.parse(unlockTime);
        result.mUpdateTime = DateTime.parse(updateTime);
        result.mBorderColor = 0; // calculate it on need

        return result;
    }

    public static BadgeInfo from(BadgeData badge) {
        BadgeInfo result = new BadgeInfo();

        result.mId = badge.Id;
        result.mName = badge.Name;
        result.mDescription = badge.Description;
        result.mExclaim = badge.Exclaim;
        result.mLargeUrl = badge.UrlFileLarge;
        result.mLargeHash = badge.HashFileLarge;
        result.mSmallUrl = badge.UrlFileSmall;
        result.mSmallHash = badge.HashFileSmall;
        result.mUrl = badge.Url;
        result.mUnlockTime = badge.UnlockTime;
        // The update time is not copied from the badge; it is the moment this object is built, in
        // UTC.
        result.mUpdateTime = DateTime.now(DateTimeZone.UTC);
        result.mBorderColor = 0; // calculate it on need

        return result;
    }
}
