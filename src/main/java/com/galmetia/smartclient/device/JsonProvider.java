/*
 * Renders an object as a JSON string through one method.
 */
package com.galmetia.smartclient.device;

public interface JsonProvider {
    String toJson();
}
