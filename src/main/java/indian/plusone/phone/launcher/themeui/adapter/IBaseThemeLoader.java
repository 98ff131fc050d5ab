/*
 * Callback that receives the full list of loaded items.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import java.util.List;

public interface IBaseThemeLoader<T> {
    public void setItems(List<T> items);
}
