/*
 * Drives a RecyclerView feed made of an optional header row (weather card and trends), a list of
 * documents fetched through FeedService, and loading or empty placeholders. In place of the list
 * it can show a single Taboola classic unit in row 1. load() and loadMore() set isLoading, refresh
 * the rows and request documents with this adapter as the ResponseListener. processResult appends
 * the documents, and processError switches to the Taboola row for any error other than no
 * connectivity unless ad-free; both then notify the IOnFeedListener. getItemCount, getItemViewType and
 * getPosition all read the same flags (showHeader, isLoading, showTFeed) and the documents size,
 * so a change to one of them must be matched in the other two.
 */
package indian.plusone.phone.launcher.feed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.Taboola;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import indian.plusone.phone.launcher.feed.interfaces.IOnFeedListener;
import indian.plusone.phone.launcher.feed.interfaces.ResponseListener;
import indian.plusone.phone.launcher.feed.model.ContentResponse;
import indian.plusone.phone.launcher.feed.model.Document;
import indian.plusone.phone.launcher.feed.model.Thumbnail;
import indian.plusone.phone.launcher.feed.request.FeedService;
import indian.plusone.phone.launcher.feed.request.NewsDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.Holder> implements ResponseListener<ContentResponse> {
    /**
     * View type codes only need to be distinct from each other: onCreateViewHolder compares
     * against them, and any unmatched type falls back to the empty holder.
     */
    private static int _TYPE_EMPTY = 0x10;
    private static int _TYPE_HEADER = 0x11;
    private static int _TYPE_FEED_FIRST = 0x12;
    private static int _TYPE_FEED = 0x13;
    private static int _TYPE_LOADING = 0x14;
    private static int _TYPE_LOADING_MORE = 0x15;
    private static int _TYPE_LOADING_TFEED = 0x16;

    private final IOnFeedListener mListener;

    final Activity mContext;
    private final LayoutInflater mInflater;
    private boolean showHeader = false;
    private boolean isLoading = false;
    /**
     * Set only in processResult when the list was empty before the append, so it records when the
     * first page after a load() arrived; getTime exposes it.
     */
    private long lastNewsFeedTime = 0;
    /**
     * Remembered by load() so that loadMore() asks FeedService for the same category.
     */
    private String category = "";
    private final List<Document> documents = new ArrayList<>();
    private boolean hasWeather = true;
    private boolean hasTrends = true;
    /**
     * Mirrored into the Taboola unit by setWidgetScrolling, and read by TaboolaHolder so that a
     * newly created unit starts in the current scroll state.
     */
    private boolean canWidgetScroll;
    private boolean showTFeed = false;
    private boolean isAdFree;
    private final TBLClassicListener mTaboolaEventListener;
    /**
     * Null until the Taboola row's holder is created; afterwards it is used for refresh() and for
     * toggling scroll interception.
     */
    private TBLClassicUnit mGlobalTaboolaView;

    public FeedAdapter(Activity context, boolean isAdFree, IOnFeedListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        this.isAdFree = isAdFree;
        // Header visibility flags are read once here and again in updateheader().
        hasWeather = NewsDbHelper.showWeather(mContext);
        hasTrends = NewsDbHelper.showTrends(mContext);

        mTaboolaEventListener = new TBLClassicListener() {
            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
                // Once the unit reports it is at its top, its own scrolling is switched off so the
                // outer list scrolls again.
                setWidgetScrolling(false);
            }

            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String unitID) {
                // Non-organic (sponsored) clicks return true, leaving them to the SDK's own
                // handling; organic items are opened in BrowserActivity and return false.
                if (organic == false) {
                    return true;
                }
                BrowserActivity.openTaboola(context, clickUrl);
                return false;
            }

        };
    }

    /**
     * Rebinds row 0 only, which holds the header only while showHeader is true.
     */
    public void updateheader() {
        hasWeather = NewsDbHelper.showWeather(mContext);
        hasTrends = NewsDbHelper.showTrends(mContext);
        notifyItemChanged(0);
    }

    /**
     * When the unit exists its content is refetched; otherwise row 1 is rebound, which with a
     * header is the first document row.
     */
    public void updateFeed() {
        if (mGlobalTaboolaView != null) {
            mGlobalTaboolaView.refresh();
        } else {
            notifyItemChanged(1);
        }
    }

    @Override
    public int getItemCount() {
        int itemCountInList = documents.size();
        if (showTFeed) {
            return 2;
        }
        if (itemCountInList == 0) {
            return !showHeader ? 1 : 2;
        } else {
            int listOffset = showHeader ? 1 : 0;
            if (isLoading) {
                return itemCountInList + 1 + listOffset;
            }
            return itemCountInList + listOffset;
        }
    }

    public long getTime() {
        return lastNewsFeedTime;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showHeader) {
            return _TYPE_HEADER;
        }
        if (showTFeed && position == 1) {
            return _TYPE_LOADING_TFEED;
        }
        int itemCountInList = documents.size();
        if (isLoading && itemCountInList == 0) {
            return _TYPE_LOADING;
        }
        if (itemCountInList == 0) {
            return _TYPE_EMPTY;
        }
        if (isLoading) {
            if (showHeader && itemCountInList + 1 == position) {
                return _TYPE_LOADING_MORE;
            }
            if (!showHeader && itemCountInList == position) {
                return _TYPE_LOADING_MORE;
            }
        }
        if (showHeader) {
            if (position == 1) {
                return _TYPE_FEED_FIRST;
            }
        } else {
            if (position == 0) {
                return _TYPE_FEED_FIRST;
            }
        }
        return _TYPE_FEED;
    }

    /**
     * Maps an adapter position to a documents index by removing the header offset; for example,
     * with a header and 10 documents, position 1 maps to 0 and position 10 to 9. Positions past
     * the list are returned unchanged.
     */
    public int getPosition(int position) {
        if (!showHeader) {
            return position;
        }
        int itemCountInList = documents.size();
        if (isLoading && itemCountInList == 0) {
            return 0;
        }
        if (position > 0 && itemCountInList >= position) {
            return position - 1;
        }
        return position;
    }

    @Override
    public void onBindViewHolder(Holder holder, int pos) {
        // FirstFeedHolder extends FeedHolder, so this branch also binds the first feed row.
        if (holder instanceof FeedHolder) {
            int position = getPosition(pos);
            // An index beyond the list is clamped to the first document instead of throwing.
            if (position >= documents.size()) {
                position = 0;
            }
            Document item = documents.get(position);
            ((FeedHolder) holder).bind(item, this);
        } else if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(hasWeather, hasTrends);
        }
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == _TYPE_FEED) {
            return new FeedAdapter.FeedHolder(mInflater.inflate(R.layout.holder_content_news, parent, false));
        }
        if (viewType == _TYPE_FEED_FIRST) {
            return new FeedAdapter.FirstFeedHolder(mInflater.inflate(R.layout.holder_content_news_first, parent, false), this);
        }
        if (viewType == _TYPE_HEADER) {
            return new FeedAdapter.HeaderHolder(mInflater.inflate(R.layout.holder_content_header, parent, false), this);
        }
        if (viewType == _TYPE_LOADING) {
            return new FeedAdapter.Holder(mInflater.inflate(R.layout.holder_content_loading, parent, false));
        }
        if (viewType == _TYPE_LOADING_MORE) {
            return new FeedAdapter.Holder(mInflater.inflate(R.layout.holder_content_loading_more, parent, false));
        }
        if (viewType == _TYPE_LOADING_TFEED) {
            TaboolaHolder holder = new FeedAdapter.TaboolaHolder(mInflater.inflate(R.layout.holder_content_tfeed, parent, false), this);
            unRegisterScrollListener();
            // Building the holder already adds the unit to the page and starts fetching; the
            // reference is kept for refresh and scroll control.
            mGlobalTaboolaView = holder.mTaboolaWidget;
            return holder;
        }
        return new FeedAdapter.EmptyHolder(mInflater.inflate(R.layout.holder_content_empty, parent, false), this);
    }

    public void unRegisterScrollListener() {
    }

    /**
     * In Taboola mode only the unit row is rebound. Otherwise the list is cleared so a full-screen
     * loading row shows, and processResult will stamp lastNewsFeedTime again. The category is
     * reread and "organic" is requested when ad-free, else "mix".
     */
    void load() {
        if (showTFeed) {
            notifyItemChanged(1);
            return;
        }
        documents.clear();
        isLoading = true;
        notifyDataSetChanged();
        category = FeedService.getInstance().getCategory(mContext);
        FeedService.getInstance().loadFeed(mContext, category, isAdFree == true ? "organic" : "mix", this);

    }

    /**
     * Keeps the current documents and category; the loading-more row appears after them until
     * processResult appends the next page.
     */
    void loadMore() {
        isLoading = true;
        notifyDataSetChanged();
        FeedService.getInstance().loadFeed(mContext, category, isAdFree == true ? "organic" : "mix", this);
    }


    @Override
    public void processError(ERROR error) {
        isLoading = false;
        showHeader = true;
        if (ERROR.NO_INTERNET == error) {
            Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else if (!isAdFree) {
            showTFeed = true;
        }
        notifyDataSetChanged();
        mListener.onFeedError();
    }

    @Override
    public void processResult(ContentResponse response) {
        if (isEmpty()) {
            lastNewsFeedTime = System.currentTimeMillis();
        }

        documents.addAll(response.getDocuments());
        showHeader = true;
        isLoading = false;
        notifyDataSetChanged();
        mListener.onFeedLoaded();
    }

    boolean isLoading() {
        return isLoading;
    }

    boolean isEmpty() {
        return documents.size() == 0;
    }

    public boolean isEnableWidgetScroll() {
        return canWidgetScroll;
    }

    /**
     * The flag is kept even before the unit exists; enabling scroll also shows the unit's progress
     * bar.
     */
    public void setWidgetScrolling(boolean canScroll) {
        canWidgetScroll = canScroll;
        if (mGlobalTaboolaView != null) {
            if (canWidgetScroll) {
                mGlobalTaboolaView.showProgressBar();
            }
            mGlobalTaboolaView.setInterceptScroll(canWidgetScroll);
            mGlobalTaboolaView.setScrollEnabled(canWidgetScroll);
        }
    }

    public boolean isShowingTFeed() {
        return showTFeed;
    }

    boolean isAdFree() {
        return isAdFree;
    }

    /**
     * Turning ad-free on leaves Taboola mode, but no notify is issued here, so rows change only on
     * the next refresh.
     */
    public void setAdFree(boolean adFree) {
        isAdFree = adFree;
        if (adFree) {
            showTFeed = false;
        }
    }

    /**
     * Ignored when ad-free or when the state is unchanged. Turning it on forces the header and
     * ends loading so the two-row layout applies. With no documents, onFeedLoaded is still sent so
     * the host treats the feed as ready.
     */
    public void showTFeed(boolean showFeed) {
        if (isAdFree) {
            return;
        }
        if (showTFeed == showFeed) {
            return;
        }
        showTFeed = showFeed;
        if (showFeed) {
            showHeader = true;
            isLoading = false;
        }
        setWidgetScrolling(showFeed);
        notifyDataSetChanged();
        if (documents.size() == 0) {
            mListener.onFeedLoaded();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the views of one news row; FirstFeedHolder reuses it with an extra reload button.
     */
    static class FeedHolder extends Holder {
        private final ImageView mNewsImageView;
        private final TextView mTitleTextView;
        private final TextView mDescTextView;
        private final TextView mDateTextView;
        private final TextView mPublisherTextView;
        private final TextView mPromotedTextView;
        private final TextView mCategoryTextView;

        FeedHolder(View itemView) {
            super(itemView);

            mNewsImageView = itemView.findViewById(R.id.item_image_thumb);
            mTitleTextView = itemView.findViewById(R.id.item_text_heading);
            mDescTextView = itemView.findViewById(R.id.item_text_short_content);
            mDateTextView = itemView.findViewById(R.id.item_text_time);
            mPublisherTextView = itemView.findViewById(R.id.item_text_author);
            mPromotedTextView = itemView.findViewById(R.id.item_text_sponsored);
            mCategoryTextView = itemView.findViewById(R.id.item_text_category);

            // The description is capped at two lines whatever the layout sets.
            mDescTextView.setMaxLines(2);

        }

        void bind(final Document item, final FeedAdapter adapter) {
            // The click listener is attached before the null check, so even a null item row
            // forwards its click with null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mListener.onClickFeed(item);
                }
            });
            if (item == null) {
                return;
            }
            String imgUrl = item.getImpressionImageUrl();
            // Prefers the impression image URL and falls back to the first thumbnail's URL when
            // that is missing or empty.
            if ((imgUrl == null || imgUrl.isEmpty()) && item.getThumbnails() != null && !item.getThumbnails().isEmpty()) {
                imgUrl = ((Thumbnail) item.getThumbnails().get(0)).getUrl();
            }


            if (imgUrl != null && imgUrl.isEmpty() == false) {
                // Glide loads without disk caching, so each bind fetches the image again unless it
                // is in memory.
                Glide.with(itemView.getContext()).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(mNewsImageView);
            } else {
                // No image: a recycled row drops the previous article's picture and pending load.
                Glide.with(itemView.getContext()).clear(mNewsImageView);
            }

            mCategoryTextView.setText(item.getCategory());
            // INVISIBLE rather than GONE keeps the row layout the same for promoted and normal
            // items.
            mPromotedTextView.setVisibility(item.isPromoted() ? View.VISIBLE : View.INVISIBLE);

            mDescTextView.setText(item.getDescription());
            mTitleTextView.setText(item.getTitle());
            mDateTextView.setText(FeedService.getTimeAgo(item.getPublishedTime(), itemView.getContext()));
            mPublisherTextView.setText(item.getAuthor());
        }
    }

    /**
     * The reload button calls adapter.load(), which clears the list and fetches again.
     */
    static class FirstFeedHolder extends FeedHolder {

        FirstFeedHolder(View itemView, final FeedAdapter adapter) {
            super(itemView);

            ImageButton imageButton = itemView.findViewById(R.id.btn_reload);
            imageButton.setColorFilter(0xFF696969, PorterDuff.Mode.SRC_ATOP);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.load();
                }
            });
        }
    }

    /**
     * The weather card and trending layout are initialised once per holder with the activity; bind
     * only passes the current visibility flags.
     */
    static class HeaderHolder extends Holder {
        private final WeatherCard card;
        private final TrendingLayout mTrendingLayout;

        HeaderHolder(View itemView, final FeedAdapter adapter) {
            super(itemView);

            card = itemView.findViewById(R.id.weather_card);
            card.onCreate(adapter.mContext);

            itemView.findViewById(R.id.lin_feed_searchbar).setClickable(true);
            itemView.findViewById(R.id.lin_feed_searchbar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mListener.onSearchTap();
                }
            });

            itemView.findViewById(R.id.ib_voice_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mListener.onVoiceSearchTap();
                }
            });

            mTrendingLayout = itemView.findViewById(R.id.trending);
            mTrendingLayout.create(adapter.mContext);

            itemView.findViewById(R.id.btn_navigation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mListener.onNavigation();
                }
            });
        }

        void bind(boolean showWeather, boolean showTrends) {
            card.bind(showWeather);
            mTrendingLayout.bind(showTrends);
        }
    }

    static class EmptyHolder extends Holder {

        EmptyHolder(View itemView, final FeedAdapter adapter) {
            super(itemView);
        }
    }

    /**
     * Registers the unit on a classic page with the adapter's listener, then fetches content. The
     * height is twice the display height with auto-resize off, and the width is MATCH_PARENT.
     */
    static class TaboolaHolder extends Holder {
        private TBLClassicUnit mTaboolaWidget;

        public TaboolaHolder(View itemView, final FeedAdapter adapter) {
            super(itemView);
            mTaboolaWidget = itemView.findViewById(R.id.taboola_view);
            Taboola.getClassicPage("https://play.google.com/store/apps/details?id=indian.plusone.phone.launcher", "category")
                    .addUnitToPage(mTaboolaWidget, "App Below Main Column Thumbnails", "thumbnails-a", 2, adapter.mTaboolaEventListener);


            int taboolaViewHeight = TBLSdkDetailsHelper.getDisplayHeight(itemView.getContext()) * 2;
            mTaboolaWidget.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, taboolaViewHeight));
            mTaboolaWidget.setProgressBarEnabled(true);
            mTaboolaWidget.setProgressBarDuration(1);
            mTaboolaWidget.setProgressBarColor(0xFFDE454E);
            mTaboolaWidget.setAutoResizeHeight(false);
            mTaboolaWidget.setInterceptScroll(adapter.canWidgetScroll);
            mTaboolaWidget.setScrollEnabled(adapter.canWidgetScroll);
            HashMap<String, String> extraProperties = new HashMap<String, String>();
            extraProperties.put("useOnlineTemplate", "true");
            mTaboolaWidget.setUnitExtraProperties(extraProperties);
            mTaboolaWidget.fetchContent();
        }
    }
}
