// Stand-in for the InMobi SDK: the init callback (error is null on success).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
