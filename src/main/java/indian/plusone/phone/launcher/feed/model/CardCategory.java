/*
 * One news category row for the manage-cards screen: id and name have getters only, while the
 * checked flag is the one value that can be set.
 */
package indian.plusone.phone.launcher.feed.model;

/**
 * A news category row of the manage-cards screen.
 */
public class CardCategory {

    private int categoryId;
    private String categoryName;
    private boolean checked;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
