// Stand-in for the Appnext SDK: the creative type of a loaded ad (never loaded here).
package com.appnext.core;

public enum AppnextAdCreativeType {
}
