/*
 * Combines the icon generator base with the generator and outbound-icon contracts into one
 * abstract type.
 */
package com.galmetia.network.maputil.pin

import android.content.Context

internal abstract class BoundaryIconGenerator(context: Context) : IconGenerator(context),
  IGenerator, IOutboundIconGenerator
