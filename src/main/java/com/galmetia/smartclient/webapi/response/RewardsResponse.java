/*
 * Holds reward wallets and the time they were cached; hasData is true only when at least one
 * wallet arrived. Each wallet entry carries an id, a status code, its point balance, the points
 * expiring soon with their expiration date, and its update time.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class RewardsResponse extends JsonAble {

    /**
     * Has no default value, so a reply without a Wallets key leaves this null; hasData and
     * toString both allow for that.
     */
    @Expose
    @SerializedName("Wallets")
    public List<RewardResponseData> rewardDataList;

    @Expose
    @SerializedName("CachedTime")
    public DateTime cacheTime;

    public boolean hasData() {
        return rewardDataList != null && !rewardDataList.isEmpty();
    }

    @Override
    public String toString() {
        // Prints null for a missing list; each wallet prints through its own toString.
        return "RewardsResponse{" +
                "rewardDataList=" + (rewardDataList != null ? Arrays.deepToString(rewardDataList
                .toArray()) : null) +
                ", cacheTime=" + cacheTime +
                '}';
    }

    public static class RewardResponseData extends JsonAble {

        @Expose
        @SerializedName("Id")
        public String id;

        /**
         * Raw server status number, not mapped to named values here.
         */
        @Expose
        @SerializedName("Status")
        public int status;

        @Expose
        @SerializedName("PointBalance")
        public int pointBalance;

        @Expose
        @SerializedName("PointExpireSoon")
        public int pointExpireSoon;

        @Expose
        @SerializedName("PointsExpirationDate")
        public DateTime pointsExpirationDate;

        @Expose
        @SerializedName("UpdateTime")
        public DateTime updateTime;

        @Override
        public String toString() {
            return "RewardResponseData{" +
                    "id='" + id + '\'' +
                    ", status=" + status +
                    ", pointBalance=" + pointBalance +
                    ", pointExpireSoon=" + pointExpireSoon +
                    ", pointsExpirationDate=" + pointsExpirationDate +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }
}
