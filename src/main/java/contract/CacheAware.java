package contract;

import com.galmetia.smartclient.device.JsonSerializable;

/**
 * A web request that WebApiImpl sends through its cached path (invokeCached): it gives its JSON
 * body, and with CacheCheck also decides whether a cached reply may answer it.
 */
public interface CacheAware extends JsonSerializable {
}
