/*
 * Stand-in for the legacy AdMob ad request: it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
