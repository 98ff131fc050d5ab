package indian.plusone.phone.launcher.feed.model;

/**
 * A news document; BrowserActivity.openNews opens its link.
 */
public class Document {

    private String clickUrl;

    public String getClickUrl() {
        return clickUrl;
    }
}
