/*
 * Extends the raw ResponseMapper and re-declares wrap as taking and returning Object.
 */
package com.galmetia.smartclient.data.wrapper;

import mapper.ResponseMapper;

public interface UsageConverter<T> extends ResponseMapper {
    @Override
    Object wrap(Object o);
}
