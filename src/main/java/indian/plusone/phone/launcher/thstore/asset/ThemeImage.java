package indian.plusone.phone.launcher.thstore.asset;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThemeImage {

    /**
     * Model type registered with Glide; the fetcher reads only getUri, and that URI must carry the
     * package as host and the key as query.
     */
    public interface ThemeUri {
        Uri getUri();
    }

    public static class ThemeResUri implements ThemeUri {
        final Uri uri;
        public ThemeResUri(String packageName, String key) {
            uri = Uri.parse("resource://"+packageName+"?"+key);
        }

        @Override
        public Uri getUri() {
            return uri;
        }
    }

    public static class ThemeAssetUri implements ThemeUri {
        final Uri uri;
        public ThemeAssetUri(String packageName, String key) {
            // Same layout as ThemeResUri under the asset scheme; the key is a path inside the
            // package's assets and may leave off its extension.
            uri = Uri.parse("asset://"+packageName+"?"+key);
        }

        @Override
        public Uri getUri() {
            return uri;
        }
    }

    public static class ThemeUriModelLoaderFactory implements ModelLoaderFactory<ThemeUri, InputStream> {
        private final Context context;

        public ThemeUriModelLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<ThemeUri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build call makes a new loader that shares this context.
            return new ThemeUriModelLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the context.
        }
    }

    /**
     * Resolves a resource id in another package and returns 0 for a null key or a miss. The retry
     * passes a fully qualified name, such as com.example.theme:drawable/icon, which getIdentifier
     * parses itself when type and package are null.
     */
    public static int getIdentifier(Resources resources,String key,String defType,String packageName){
        if (key==null) return 0;
        int identifier = resources.getIdentifier(key,
                defType,
                packageName);
        if (identifier==0){
            identifier = resources.getIdentifier(
                    packageName+":"+defType+"/"+key,
                    null,null);
        }
        return identifier;
    }

    /**
     * Serves one load: Glide calls loadData, then calls cleanup after it has consumed the stream.
     */
    static class ThemeUriFetcher implements DataFetcher<InputStream> {
        private final ThemeUri model;
        private final PackageManager manager;
        private InputStream stream;

        ThemeUriFetcher(Context context, ThemeUri model) {
            this.model = model;
            this.manager = context.getPackageManager();
        }

        @Override
        public void loadData(
                @NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // The stream is saved in the field before the null check, so cleanup can close it
                // later.
                InputStream is = stream = loadData(priority);
                if (is != null) {
                    callback.onDataReady(is);
                } else {
                    // A null result, such as an unknown resource name or a missing asset, is
                    // reported as a failure rather than as an empty image.
                    callback.onLoadFailed(new Exception("Failed to load"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Glide has read the stream by now; it is closed here.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Tells Glide the bytes come from the device rather than the network.
            return DataSource.LOCAL;
        }

        /**
         * Host is the package name and query is the resource name or asset path.
         * getResourcesForApplication throws when the package is not installed, and the outer catch
         * logs that and returns null.
         */
        public InputStream loadData(@NonNull Priority priority) throws Exception {
            String host = model.getUri().getHost();
            String path = model.getUri().getQuery();

            try {
                Resources resources = manager.getResourcesForApplication(host);

                // The scheme is matched by substring, and the resource branch is checked first;
                // the drawable is opened raw, so Glide receives the resource file's bytes.
                if (model.getUri().getScheme().contains("resource")) {
                    int identifier = ThemeImage.getIdentifier(resources,path,"drawable",host);
                    if (identifier==0) return null;
                    InputStream is = null;
                    try {
                        is = resources.openRawResource(identifier);
                    } catch (Exception e){}
                    return is;
                } else if (model.getUri().getScheme().contains("asset")) {
                    InputStream is = null;
                    // Tries the path as given, then with .webp, then with .jpg, and only
                    // FileNotFoundException moves on to the next name; for example, key bg tries
                    // bg, bg.webp and bg.jpg.
                    try {
                        is = resources.getAssets().open(path);
                    } catch (FileNotFoundException e){
                        try {
                            is = resources.getAssets().open(path+".webp");
                        } catch (FileNotFoundException ef){
                            try {
                                is = resources.getAssets().open(path+".jpg");
                            } catch (FileNotFoundException e2){
                                is = null;
                            }
                        }
                    }
                    return is;
                }
            } catch (Exception e) {
                Log.e("packag",model.getUri()+" "+e.getMessage());
                e.printStackTrace();
            }
            // Reached after an exception, or when the scheme is neither resource nor asset.
            return null;
        }
    }

    static final class ThemeUriModelLoader implements ModelLoader<ThemeUri, InputStream> {
        private final Context context;

        ThemeUriModelLoader(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(
                @NonNull ThemeUri uri, int width, int height, @NonNull Options options) {
            ThemeUriFetcher fetcher = new ThemeUriFetcher(context, uri);
            // The cache key is the model object itself; ThemeResUri and ThemeAssetUri define no
            // equals, so two models built with the same URI count as different keys.
            return new ModelLoader.LoadData<>(new ObjectKey(uri), fetcher);
        }

        @Override
        public boolean handles(@NonNull ThemeUri uri) {
            // Accepts every ThemeUri whatever its scheme; an unsupported scheme shows up later as
            // a null stream and a failed load.
            return true;
        }
    }
}
