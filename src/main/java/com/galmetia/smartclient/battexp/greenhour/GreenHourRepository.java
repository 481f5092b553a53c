/*
 * Fetches per-hour green hour data for one station and turns it into chart input. fetchGreenHour
 * sends the request on a new thread and maps the HTTP response to a GreenHourResult.
 * buildChartData then converts a successful result's details into 24 hourly levels, together with
 * the standard count, the current hour and the maximal count.
 */
package com.galmetia.smartclient.battexp.greenhour;

import com.galmetia.network.maputil.greenhour.GreenHourViewGenerator;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.vm.VmGreenHourRequest;
import com.galmetia.smartclient.webapi.response.GetVmGreenHourInfoListResponse;

import java.util.ArrayList;
import java.util.Date;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

import retrofit2.Response;

class GreenHourRepository {

  /**
   * Scans the list in order, comparing each entry's id text to vmId, and returns the first match
   * or null when none match.
   */
  private GetVmGreenHourInfoListResponse.VmGreenHourInfo findVmInfo(
      final String vmId, final GetVmGreenHourInfoListResponse resp) {
    for (GetVmGreenHourInfoListResponse.VmGreenHourInfo vmGreenHourInfo :
        resp.getGreenHourInfoList()) {
      if (vmGreenHourInfo.getVmId().toString().contentEquals(vmId)) {
        return vmGreenHourInfo;
      }
    }
    return null;
  }

  /**
   * Response code 249 counts as a failure even when the response is marked successful.
   */
  private boolean isValidResponse(final boolean success, final int responseCode) {
    return success && responseCode != 249;
  }

  /**
   * A usable response with no entry for vmId becomes result code 901. A rejected response keeps
   * its own HTTP code.
   */
  private GreenHourResult toResult(
      final String vmId, final Response<GetVmGreenHourInfoListResponse> resp) {
    final GreenHourResult result;
    if (isValidResponse(resp.isSuccessful(), resp.code())) {
      final GetVmGreenHourInfoListResponse resultBody = resp.body();
      final GetVmGreenHourInfoListResponse.VmGreenHourInfo vmInfo = findVmInfo(vmId, resultBody);
      if (vmInfo == null) {
        result = GreenHourResult.ofResultCode(901);
      } else {
        result = GreenHourResult.ofInfo(vmInfo);
      }
    } else {
      result = GreenHourResult.ofResultCode(resp.code());
    }
    return result;
  }

  /**
   * Returns the hour of day, 0 to 23, in the device's default time zone.
   */
  public int currentHour() {
    return new Date(System.currentTimeMillis()).getHours();
  }

  public GreenHourViewGenerator.Companion.ChartData buildChartData(
      final GetVmGreenHourInfoListResponse.VmGreenHourInfo vmInfo) {
    // Hours with no detail stay at 0. For example, a detail at 14:00 with an average of 3.5 sets
    // index 14 to 3.5, and a later detail for the same hour overwrites it.
    final ArrayList<Float> levels = createFilledList(24, 0f);

    for (GetVmGreenHourInfoListResponse.VmGreenHourInfo.GreenhourDetail detail :
        vmInfo.getGreenhourDetails()) {
      int level = detail.getTime().getHourOfDay();
      levels.set(level, detail.getAvgCount());
    }

    return new GreenHourViewGenerator.Companion.ChartData(
        levels,
        (int) vmInfo.getStandardCount(),
        currentHour(),
        (int) vmInfo.getMaximalCount());
  }

  public ArrayList<Float> createFilledList(final int size, final float filledValue) {
    final ArrayList<Float> list = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      list.add(i, filledValue);
    }
    return list;
  }

  public Single<GreenHourResult> fetchGreenHour(final String vmId, final DateTime dateOfWeek) {
    OAuth2TokenData token = AppConfig.getInstance().getOAuth2Token();
    // Nothing is sent until the Single is subscribed. subscribeOn puts the request on a fresh
    // thread, so callers choose where results are observed.
    final Single<Response<GetVmGreenHourInfoListResponse>> t =
        App.getDIComponent()
            .goServer()
            .getVmGreenHourInfo(
                VmGreenHourRequest.requestByDateAndStation(
                    token.getAccessTokenData(), vmId, dateOfWeek))
            .subscribeOn(Schedulers.newThread());
    return t.map(resp -> toResult(vmId, resp));
  }
}
