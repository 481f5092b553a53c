/*
 * Declares a public class with no fields or methods.
 */
package com.galmetia.smartclient.browser;

public class LandingUtil {
}
