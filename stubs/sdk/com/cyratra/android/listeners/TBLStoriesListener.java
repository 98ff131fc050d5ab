// Stand-in for the feed SDK: the callbacks of a unit with stories (no-op defaults).
package com.cyratra.android.listeners;

public class TBLStoriesListener extends TBLClassicListener {

    public void onStoriesViewLoaded() {
    }

    public void onUpdateContentCompleted() {
    }

    public void onAdReceiveSuccess() {
    }

    public void onEvent(int event, String placement) {
    }

    public void onResize(int height) {
    }
}
