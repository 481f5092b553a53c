/*
 * Adds no fields beyond the shared enabled flag and url.
 */
package com.galmetia.smartclient.global.service.configuration;

import com.galmetia.smartclient.global.service.ItemConfiguration;

public class Achievement extends ItemConfiguration {
}
