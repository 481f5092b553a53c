/*
 * Combines view-to-bitmap rendering with both icon interfaces, so one generator serves every pin
 * state.
 */
package com.galmetia.network.maputil.pin

import android.content.Context

internal abstract class RangeIconGenerator(context: Context) : IconGenerator(context), IGenerator, IOutsideIconGenerator
