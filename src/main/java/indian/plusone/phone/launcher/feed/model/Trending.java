package indian.plusone.phone.launcher.feed.model;

/**
 * A scored trending keyword with the page it opens.
 */
public class Trending {

    private String keyword;
    private double score;
    private String clickUrl;

    public String getKeyword() {
        return keyword;
    }

    public double getScore() {
        return score;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
