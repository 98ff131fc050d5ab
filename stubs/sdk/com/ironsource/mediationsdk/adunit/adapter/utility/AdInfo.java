// Stand-in for IronSource mediation: information on a loaded ad (never loaded here).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public final class AdInfo {
}
