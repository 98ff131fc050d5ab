/*
 * Declares what a listed entry of type TYPE_LWP or TYPE_THEME exposes: name, package, thumbnail,
 * tags, download count, version and time, flags for downloaded, applied and large layout, and a
 * JSON dump.
 */
package indian.plusone.phone.launcher.themeui.model;

import java.util.List;

public interface IModel {

    int TYPE_LWP = 1;

    int TYPE_THEME = 3;

    long getDownloads();

    String getDownloadsText();

    String getName();

    String getPackageName();

    List<String> getTags();

    String getThumbUrl();

    long getTime();

    int getType();

    int getVersion();

    boolean isApplied(String packageName);

    boolean isDownloaded();

    boolean isTypeLarge();

    void setDownloaded(boolean isDownloaded);

    void setDownloads(long downloads);

    void setTypeLarge(boolean typeLarge);

    String asJSON();
}
