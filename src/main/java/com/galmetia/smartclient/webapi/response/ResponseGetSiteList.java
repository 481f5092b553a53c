/*
 * Paged reply for station site data: one page of sites plus record and page totals and a checksum.
 * createCachedData makes an empty instance carrying only a cache time. loadDataFromDB is a plain,
 * unannotated flag that starts false.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.dtos.GoStationSiteData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class ResponseGetSiteList
        extends GgrResponse<List<GoStationSiteData>>
        implements GgrResponse.Paging {

    @Expose
    @SerializedName("TotalRecord")
    public int totalRecord;

    @Expose
    @SerializedName("Page")
    public int page;

    @Expose
    @SerializedName("TotalPage")
    public int totalPage;

    @Expose
    @SerializedName("CheckSum")
    public byte[] checkSum;

    public boolean loadDataFromDB = false;

    /**
     * Sets only the cache time; data stays null and every counter stays zero.
     */
    public static ResponseGetSiteList createCachedData(DateTime time) {
        ResponseGetSiteList object = new ResponseGetSiteList();
        object.setCachedTime(time);
        return object;
    }

    /**
     * Reports totalPage, the page total, not the current page number.
     */
    @Override
    public int getPageCount() {
        return totalPage;
    }

    @Override
    protected void setCachedTime(DateTime date) {
        super.setCachedTime(date);
    }

    @Override
    public String toString() {
        // Prints the payload size instead of its contents, counting a null payload as 0.
        return "ResponseGetSiteList{" +
                "totalRecord=" + totalRecord +
                ", page=" + page + "/" + totalPage +
                ", checkSum=" + Arrays.toString(checkSum) +
                ", code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", dataSize=" + ((data != null) ? data.size() : 0) +
                ", CachedTime=" + CachedTime +
                '}';
    }
}
