/*
 * Holds one badge level's file names, hashes and medal target, each exposed to Gson with a
 * default.
 */
package com.galmetia.common.ui.badge.model

import com.google.gson.annotations.Expose

/**
 * JvmOverloads lets Java callers omit trailing arguments and fall back to these defaults.
 */
data class BadgeLevelEntity @JvmOverloads constructor(

	@Expose
	val Level: Int = 0,
	@Expose
	val LargeFileName: String = "",
	@Expose
	val LargeFileHash: String = "",
	@Expose
	val SmallFileName: String = "",
	@Expose
	val SmallFileHash: String = "",
	@Expose
	val MedalTarget: Double = 0.0
)
