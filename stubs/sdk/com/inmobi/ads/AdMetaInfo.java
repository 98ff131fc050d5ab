// Stand-in for the InMobi SDK: meta data of a loaded ad (never loaded here).
package com.inmobi.ads;

public final class AdMetaInfo {
}
