/*
 * Receives either an error message or a shuffled list of keyword titles from KeywordHelper.
 */
package indian.plusone.phone.launcher.feed.keywords;

import java.util.List;

public interface KeywordsCallback {
    void onError(String error);
    void onSuccess(List<String> keywords);
}
