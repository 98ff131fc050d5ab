/*
 * Names the four consent segment kinds, each paired with a camel-case text label.
 */
package app.model;

public enum SegmentType {
    CORE("core"),
    VENDORS_DISCLOSED("vendorsDisclosed"),
    VENDORS_ALLOWED("vendorsAllowed"),
    PUBLISHER_TC("publisherTC");
    
    public final String label;

    private SegmentType(String label) {
        this.label = label;
    }
}
