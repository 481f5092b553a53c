/*
 * Models a campaign-game reply: a cache timestamp plus a list of events, of which callers read
 * only the first, through getCurrentEvent. Each Event keeps several server states as raw integers
 * and turns them into enums on read. Any out-of-range number maps to the enum's first constant, so
 * bad values never throw. Event also answers simple checks on its website URL and icon file name.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.common.base.Strings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class CampaignGameResponse extends JsonAble {

    @Expose
    @SerializedName("CachedTime")
    public DateTime cacheTime;
    /**
     * Starts as an empty immutable list, so a reply without an Events key still leaves it
     * non-null; an explicit JSON null can still replace it, which getCurrentEvent tolerates.
     */
    @Expose
    @SerializedName("Events")
    public List<Event> events = Collections.emptyList();

    @Override
    public String toString() {
        return "CampaignGameResponse{" +
                "events=" + (events == null ? "null" : Arrays.toString(events.toArray())) +
                ", cacheTime=" + cacheTime +
                '}';
    }

    // Only the first event is used
    public Event getCurrentEvent() {
        // A null list and an empty list both yield null, so callers must check the result; events
        // after the first are ignored.
        if (events != null && !events.isEmpty()) {
            return events.get(0);
        } else {
            return null;
        }
    }

    /**
     * The private int fields hold positions in the nested enums, one field per enum, and are read
     * only through the converting getters.
     */
    public static class Event extends JsonAble {

        @Expose
        @SerializedName("StartDate")
        public DateTime startDate;
        @Expose
        @SerializedName("EndDate")
        public DateTime endDate;
        @Expose
        @SerializedName("TeamName")
        public String teamName;
        @Expose
        @SerializedName("IconUrl")
        public String iconUrl;
        @Expose
        @SerializedName("FileName")
        public String iconFileName;
        @Expose
        @SerializedName("WebSiteUrl")
        public String websiteUrl;
        @Expose
        @SerializedName("EventTitle")
        public String eventTitle;

        @Expose
        @SerializedName("DisplayState")
        private int displayState;

        @Expose
        @SerializedName("EventPhase")
        private int eventState;

        @Expose
        @SerializedName("EligibilityState")
        private int eligibilityState;

        @Expose
        @SerializedName("WebRequest")
        private int webRequestType;

        @Expose
        @SerializedName("LaunchType")
        private int launchType;

        @Expose
        @SerializedName("HeaderColor")
        private String headerColor;

        @Expose
        @SerializedName("HeaderContentColor")
        private String headerContentColor;

        @Expose
        @SerializedName("Presentation")
        private int presentation;

        /**
         * Constant order matters: each getter indexes values() by the stored number, so reordering
         * or inserting constants changes how existing server values are read.
         */
        public enum DisplayState {
            DISABLE, ENABLE
        }

        public enum EventState {
            PREPARE, IN_PROGRESS, CLOSING
        }

        public enum EligibilityState {
            NOT_ELIGIBLE, ELIGIBLE
        }

        public enum RequestMethod {
            GET, POST
        }

        public enum LaunchType {
            WEB_VIEW, BROWSER
        }

        public enum PresentationType {
            DEFAULT, FULL_SCREEN
        }

        /**
         * For example, displayState 1 gives ENABLE, while 2 or -1 fails the range check against
         * length 2 and falls back to DISABLE.
         */
        public DisplayState getDisplayState() {
            return DisplayState.values()[getEnumIndexOrDefault(displayState, DisplayState.values().length)];
        }

        /**
         * Stores the raw number unchecked; getPresentationType later maps anything outside 0..1 to
         * DEFAULT.
         */
        public void setPresentation(int presentation) {
            this.presentation = presentation;
        }

        public EventState getEventState() {
            return EventState.values()[getEnumIndexOrDefault(eventState, EventState.values().length)];
        }

        public EligibilityState getEligibilityState() {
            return EligibilityState.values()[getEnumIndexOrDefault(eligibilityState, EligibilityState.values().length)];
        }

        public RequestMethod getRequestMethod() {
            return RequestMethod.values()[getEnumIndexOrDefault(webRequestType, RequestMethod.values().length)];
        }

        /**
         * Stores the ordinal, so POST becomes 1 and reads back as POST; a null argument throws
         * NullPointerException.
         */
        public void setRequestMethod(RequestMethod requestMethod) {
            this.webRequestType = requestMethod.ordinal();
        }

        public LaunchType getLaunchType() {
            return LaunchType.values()[getEnumIndexOrDefault(launchType, LaunchType.values().length)];
        }

        public PresentationType getPresentationType() {
            return PresentationType.values()[getEnumIndexOrDefault(presentation, PresentationType.values().length)];
        }

        public String getHeaderColor() {
            return headerColor;
        }

        public String getHeaderContentColor() {
            return headerContentColor;
        }

        /**
         * Only a non-empty website URL counts as launchable; its format is not checked.
         */
        public boolean canLaunch() {
            return !Strings.isNullOrEmpty(websiteUrl);
        }

        /**
         * True when either the icon URL or the icon file name is null or empty.
         */
        public boolean isDataLoss() {
            return Strings.isNullOrEmpty(iconUrl) || Strings.isNullOrEmpty(iconFileName);
        }

        /**
         * Returns index itself when 0 <= index < size, and 0 otherwise, so every enum getter lands
         * on a valid constant; with size 3, index 5 yields 0, which is PREPARE in EventState.
         */
        private int getEnumIndexOrDefault(int index, int size) {
            return inRange(index, size) ? index: 0;
        }

        /**
         * A file name ending in .json, such as a.json, counts as a Lottie file; the match is
         * case-sensitive, so A.JSON does not.
         */
        public boolean isLottie() {
            return !Strings.isNullOrEmpty(iconFileName) && iconFileName.endsWith(".json");
        }

        private boolean inRange(int index, int size) {
            return (index >= 0 && index < size);
        }

        /**
         * Prints the raw stored integers, not enum names, so out-of-range server values that the
         * getters hide stay visible.
         */
        @Override
        public String toString() {
            return "Event{" +
                    "startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", teamName='" + teamName + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", iconFileName='" + iconFileName + '\'' +
                    ", websiteUrl='" + websiteUrl + '\'' +
                    ", eventTitle='" + eventTitle + '\'' +
                    ", displayState=" + displayState +
                    ", eventState=" + eventState +
                    ", eligibilityState=" + eligibilityState +
                    ", webRequestType=" + webRequestType +
                    ", launchType=" + launchType +
                    ", headerColor='" + headerColor + '\'' +
                    ", headerContentColor='" + headerContentColor + '\'' +
                    ", presentation='" + presentation + '\'' +
                    '}';
        }
    }
}
