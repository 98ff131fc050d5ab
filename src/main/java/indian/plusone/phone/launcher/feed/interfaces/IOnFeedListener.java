/*
 * Callbacks a feed host implements for item clicks, navigation, search taps and load outcomes.
 */
package indian.plusone.phone.launcher.feed.interfaces;

import indian.plusone.phone.launcher.feed.model.Document;

public interface IOnFeedListener {
    void onClickFeed(Document document);
    void onNavigation();
    void onVoiceSearchTap();
    void onSearchTap();
    void onFeedLoaded();
    void onFeedError();
}
