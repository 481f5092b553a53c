/*
 * Converts a server error payload into a ServerError by looking up its code through
 * ResultCode.fromCode; the ServerError is returned, not thrown.
 */
package com.galmetia.smartclient.data.wrapper;

import com.galmetia.shared.data.remote.responses.ServerError;
import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.webapi.model.ErrorData;

import lombok.SneakyThrows;
import scooter.convert.Converter;
import app.api.result.ResultCode;

public class ErrorDataToException implements Converter<ErrorData, ServerError> {

    @SneakyThrows
    @Override
    public ServerError wrap(ErrorData errorData) throws GalmetiaException {
        // A null payload raises InvalidData instead of producing a ServerError.
        if (errorData == null) {
            throw new GalmetiaException.InvalidData();
        }
        return ServerError.createServerError(ResultCode.fromCode(errorData.getCode()));
    }
}
