// Stand-in for the Appnext SDK: a native ad request.
package com.appnext.nativeads;

public class NativeAdRequest {

    public enum CachingPolicy {
        ALL
    }

    public enum CreativeType {
        STATIC_ONLY
    }

    public NativeAdRequest setCachingPolicy(CachingPolicy policy) {
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType type) {
        return this;
    }
}
