/*
 * Carries the result of a scooter-message request as an ApiResponse: a status, an optional
 * message, an optional error text resource id and a list of MsgScooterEntity. The three factories
 * each fix the status and fill the remaining fields for that case.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.common.ui.message.response.ApiResponse;
import com.galmetia.common.ui.message.response.ResponseStatus;
import com.galmetia.uilibgtc.message.MsgScooterEntity;

import java.util.List;

public class GetMsgScooterResponse extends ApiResponse<List<MsgScooterEntity>> {
    private final List<MsgScooterEntity> MsgScooterEntityList;

    /**
     * Package-private, so code outside the repository package builds responses through the
     * factories; the status goes into the inherited field directly, the message and error id
     * through setters.
     */
    GetMsgScooterResponse(ResponseStatus responseStatus, List<MsgScooterEntity> list, String message, Integer errorTextResId) {
        this.responseStatus = responseStatus;
        setResponseMessage(message);
        setResponseErrorTextResId(errorTextResId);
        MsgScooterEntityList = list;
    }

    public static GetMsgScooterResponse fail(String message) {
        // A failure keeps the message but has a null list, so getResponseData returns null.
        return new GetMsgScooterResponse(ResponseStatus.FAIL, null, message, null);
    }

    public static GetMsgScooterResponse none() {
        // NONE leaves the message, the error id and the list all null.
        return new GetMsgScooterResponse(ResponseStatus.NONE, null, null, null);
    }

    public static GetMsgScooterResponse success(List<MsgScooterEntity> list) {
        // Success stores an empty message rather than null, along with the given list.
        return new GetMsgScooterResponse(ResponseStatus.SUCCESS, list, "", null);
    }

    @Override
    public List<MsgScooterEntity> getResponseData() {
        return MsgScooterEntityList;
    }
}
