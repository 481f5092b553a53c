/*
 * Immutable outcome of a green hour fetch. It holds either station info with code 200 or a bare
 * result code with no info. Success is judged only by the code being 200, so callers check
 * isSuccess before reading the info.
 */
package com.galmetia.smartclient.battexp.greenhour;

import com.galmetia.smartclient.webapi.response.GetVmGreenHourInfoListResponse;

public class GreenHourResult {
  private final int resultCode;
  private final GetVmGreenHourInfoListResponse.VmGreenHourInfo vmGreenHourInfo;

  /**
   * This is the error form, so the info stays null.
   */
  private GreenHourResult(final int resultCode) {
    this.resultCode = resultCode;
    this.vmGreenHourInfo = null;
  }

  /**
   * This is the info form, so the code is fixed at 200 to mark success.
   */
  private GreenHourResult(final GetVmGreenHourInfoListResponse.VmGreenHourInfo vmGreenHourInfo) {
    this.resultCode = 200;
    this.vmGreenHourInfo = vmGreenHourInfo;
  }

  public static GreenHourResult ofResultCode(final int resultCode) {
    return new GreenHourResult(resultCode);
  }

  public static GreenHourResult ofInfo(
      final GetVmGreenHourInfoListResponse.VmGreenHourInfo vmGreenHourInfo) {
    return new GreenHourResult(vmGreenHourInfo);
  }

  public GetVmGreenHourInfoListResponse.VmGreenHourInfo getVmGreenHourInfo() {
    return vmGreenHourInfo;
  }

  public boolean isSuccess() {
    return resultCode == 200;
  }

  @Override
  public String toString() {
    return "GetGreenHourResult{"
        + "resultCode="
        + resultCode
        + ", vmGreenHourInfo="
        + vmGreenHourInfo
        + '}';
  }
}
