/*
 * Contract between the adapters, their holders and the loader: layout ids, click handling, applied
 * packages for badges, the loading flag and the mapping from row to model.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.content.Context;

public interface IBaseAdapter<T> extends IBaseThemeLoader<T> {
    public int getItemLayoutId();

    public void onItemClick(T model, int position);

    public int getHeaderLayoutId();

    public int getLargeItemLayoutId();

    public String getAppliedThemePackage();

    public String getLWPThemePackage();

    void setLoading(boolean isLoading);

    boolean isLoading();

    void load(Context context);

    /**
     * Row-to-model index, allowing for a header row.
     */
    int getModelPosition(int position);
}
