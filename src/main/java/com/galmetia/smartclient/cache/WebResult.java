/*
 * Wraps one typed web outcome: data of type T plus an ErrorData whose code decides success, with 0
 * meaning success. The RawWebResponse constructor maps 200 to success with the body parsed into T,
 * 249 to an error parsed from the body, and any other code to -1 with no data. Setters return this
 * so results can be built in a chain.
 */
package com.galmetia.smartclient.cache;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.ErrorData;

public class WebResult<T> {
    public static final int HTTP_SUCCESS = 0;
    public static final int HTTP_FAILED = -1;
    private T data;
    private ErrorData error = new ErrorData();

    public WebResult() {
    }

    public ErrorData getError() {
        return error;
    }

    public boolean isSuccess() {
        return error.getCode() == HTTP_SUCCESS;
    }

    public T getData() {
        return data;
    }

    public WebResult<T> setErrorCode(int errorCode) {
        this.error.setCode(errorCode);
        return this;
    }

    public WebResult<T> setError(ErrorData newErr) {
        // Replaces the error object, so a later setErrorCode writes into newErr.
        this.error = newErr;
        return this;
    }

    public WebResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    public WebResult(RawWebResponse rawWebResponse, Class<T> targetClz) {
        switch (rawWebResponse.getCode()) {
            case 200:
                setErrorCode(HTTP_SUCCESS);
                setData(JsonUtils.fromJson(rawWebResponse.getBody(), targetClz));
                break;
            case RawWebResponse.ERROR_BERRER_TOKEN:
                // isSuccess now depends on the code inside the parsed body, not on 249 itself.
                setError(ErrorData.fromJson(rawWebResponse.getBody()));
                break;
            default:
                // Also covers NOT_FOUND_CODE (-1); data stays null.
                setErrorCode(HTTP_FAILED);
                break;
        }
    }
}
