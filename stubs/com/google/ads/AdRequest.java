/*
 * Stand-in for an AdMob ad request of the outside ad service. It carries nothing, since the
 * stand-in AdView loads nothing.
 */
package com.google.ads;

public class AdRequest {
}
