/*
 * Describes a built-in widget's images, layout, label and cell spans, so the launcher can place
 * it.
 */
package indian.plusone.phone.launcher;

public interface CustomAppWidget {
    int getPreviewImage();

    int getIcon();

    int getWidgetLayout();

    String getLabel();

    int getMinSpanX();

    int getMinSpanY();

    int getResizeMode();

    int getSpanX();

    int getSpanY();
}
