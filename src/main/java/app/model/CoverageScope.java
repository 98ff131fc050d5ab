/*
 * Lists two coverage scopes, each carrying a label equal to its constant name.
 */
package app.model;

public enum CoverageScope {
    NATIONAL("NATIONAL"),
    STATE_AND_NATIONAL("STATE_AND_NATIONAL");
    
    public final String label;

    private CoverageScope(String label) {
        this.label = label;
    }
}
