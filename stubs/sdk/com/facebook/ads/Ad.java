// Stand-in for Facebook Audience Network: an ad object as passed to the callbacks.
package com.facebook.ads;

public interface Ad {
}
