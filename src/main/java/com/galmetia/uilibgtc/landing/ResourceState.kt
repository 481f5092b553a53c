/*
 * These are the two outcomes published by the patch resource check.
 */
package com.galmetia.uilibgtc.landing

enum class ResourceState{
    Available,
    Unavailable
}
