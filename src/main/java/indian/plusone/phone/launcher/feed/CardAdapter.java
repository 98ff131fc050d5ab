/*
 * Backs a settings list for feed cards. Row 0 holds switches for weather, trends and the opted
 * flag. Row 1 is the first category plus a select-all switch, and each later row is one more
 * category checkbox. The constructor copies the three flags from NewsDbHelper, and the holders
 * then edit those copies and the CardCategory checked states in memory only. save writes back only
 * what differs, sets the matching static change flags on ManageCardActivity and finishes the
 * activity.
 */
package indian.plusone.phone.launcher.feed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.feed.model.CardCategory;
import indian.plusone.phone.launcher.feed.request.NewsDbHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder>
{
    private final Activity mContext;
    private final LayoutInflater mInflater;
    private final List<CardCategory> items;
    /**
     * View type ids only need to differ from each other: getItemViewType returns them and
     * onCreateViewHolder picks a layout by them.
     */
    private static int _TYPE_FEED = 19;
    private static int _TYPE_FEED_FIRST = 18;
    private static int _TYPE_HEADER = 17;

    /**
     * Working copies edited by the header switches; save compares them with the stored values
     * before writing.
     */
    private boolean hasWeather = true;
    private boolean hasOpted = false;
    private boolean hasTrends = true;
    /**
     * Set by any category checkbox change or by select-all, and decides whether save rewrites the
     * stored category set.
     */
    private boolean changed = false;

    public CardAdapter(Activity context)
    {
        items = new ArrayList<>();

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        items.clear();

        hasWeather = NewsDbHelper.showWeather(context);
        hasTrends = NewsDbHelper.showTrends(mContext);
        hasOpted = NewsDbHelper.showOpted(mContext);
        changed = false;
    }

    public void save(){
        // Weather and trends changes both raise the header flag, while the opted flag raises the
        // trend flag instead.
        if( NewsDbHelper.showWeather(mContext) != hasWeather ){
            NewsDbHelper.setShowWeather(mContext, hasWeather);
            ManageCardActivity._HeaderCardChanged = true;
        }

        if( NewsDbHelper.showTrends(mContext) != hasTrends ){
            NewsDbHelper.setShowTrends(mContext, hasTrends);
            ManageCardActivity._HeaderCardChanged = true;
        }

        if( NewsDbHelper.showOpted(mContext) != hasOpted ){
            NewsDbHelper.setShowOpted(mContext, hasOpted);
            ManageCardActivity._TrendCardChanged = true;
        }

        // Ids are stored as strings, e.g. checked categories with ids 3 and 7 give {"3","7"}.
        Set<String> selectedIds = new HashSet<>();
        for (CardCategory item : items){
            if(item.isChecked()){
                selectedIds.add(""+item.getCategoryId());
            }
        }

        // Without a category change, the stored set is left as it was, even when header flags were
        // written.
        if(changed){
            SharedPreferences preferences = mContext.getSharedPreferences("card_filter", Context.MODE_PRIVATE);
            preferences.edit().putStringSet("categories", selectedIds).apply();
            ManageCardActivity._NewsCardChanged = true;
        }

        mContext.finish();
    }

    /**
     * Counts the checked items, and none checked counts the same as all: 0 of 5 or 5 of 5 gives
     * true, 2 of 5 gives false, and an empty list gives true.
     */
    private boolean isCheckAll(){
        boolean flag = false;

        int total = items.size();
        int checked = 0;
        for(CardCategory item : items){
            if(item.isChecked()){
                checked ++;
            }
        }

        if(checked == 0 || checked == total){
            flag = true;
        }

        return flag;
    }

    /**
     * The full rebind runs FeedFirstHolder.bind again, which turns the select-all switch on and
     * disables it, while every checkbox shows checked.
     */
    private void setCheckAll(){
        for (CardCategory item : items){
            item.setChecked(true);
        }

        changed = true;
        notifyDataSetChanged();
    }

    /**
     * All means what isCheckAll means, every row or none checked. Row 1 is rebound only when the
     * caller's earlier reading differs, so the select-all switch shows the new state.
     */
    public void update(boolean all){
        boolean flag = false;

        int total = items.size();
        int checked = 0;
        for(CardCategory item : items){
            if(item.isChecked()){
                checked ++;
            }
        }

        if(checked == 0 || checked == total){
            flag = true;
        }
        // Set before the comparison, so even a change the user later undoes still makes save
        // rewrite the set.
        changed = true;

        // E.g. with 5 items and 4 checked, isCheckAll was false before the fifth was ticked and is
        // true after, so row 1 is rebound and its switch turns on.
        if(all != flag){
            notifyItemChanged(1);
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra row for the header at position 0.
        return items.size()+1;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        // FeedFirstHolder extends FeedHolder, so row 1 also takes this branch and its overriding
        // bind runs.
        if(holder instanceof FeedHolder){
            // Position 1 maps to items[0] and position 2 to items[1]; an index past the list falls
            // back to the first item.
            int p = getPosition(position);
            if(p >= items.size()){
                p = 0;
            }

            CardCategory item = items.get(p);
            ((FeedHolder) holder).bind(item, this);
        }
        
        else if(holder instanceof HeaderHolder){
            ((HeaderHolder) holder).bind(this);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Rows 0 and 1 each get their own layout, and every other row uses the plain checkbox
        // layout.
        if(viewType == _TYPE_HEADER){
            return new HeaderHolder(mInflater.inflate(R.layout.holder_item_check_header, parent, false));
        }else if(viewType == _TYPE_FEED_FIRST){
            return new FeedFirstHolder(mInflater.inflate(R.layout.holder_item_check_first, parent, false));
        }else{
            return new FeedHolder(mInflater.inflate(R.layout.holder_item_check, parent, false));
        }
    }
    
    boolean isEmpty(){
        return items.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return _TYPE_HEADER;
        }
        else if(position == 1){
            return _TYPE_FEED_FIRST;
        }
        else
            return _TYPE_FEED;
    }

    /**
     * Common base so the adapter can return header and category holders alike; onBindViewHolder
     * tells them apart with instanceof.
     */
    static class Holder extends RecyclerView.ViewHolder
    {
        public Holder(View itemView)
        {
            super(itemView);
        }
    }

    static class FeedHolder extends Holder
    {
        final TextView mTitleTextView;
        final CheckBox mCheckBox;
        
        FeedHolder(View itemView) {
            super(itemView);

            mTitleTextView = itemView.findViewById(R.id.title);
            mCheckBox = itemView.findViewById(R.id.check);
        }

        void bind(final CardCategory item, final CardAdapter adapter){
            // Tapping anywhere on the row toggles the checkbox, which then fires the listener set
            // below.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.toggle();
                }
            });

            // The row click listener is set even for a null item; the checkbox and title then keep
            // whatever a recycled holder last showed.
            if(item == null){
                return;
            }

            // Clearing the listener first stops setChecked from firing the previous item's
            // listener when a recycled holder is rebound.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(item.isChecked());
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is read before the change so update can compare it with the state
                    // after the change.
                    boolean all = adapter.isCheckAll();
                    item.setChecked(isChecked);
                    adapter.update(all);
                }
            });

            mTitleTextView.setText(item.getCategoryName());
        }
    }

    static class FeedFirstHolder extends FeedHolder
    {
        final View mAll;
        final Switch mCheckBoxAll;

        FeedFirstHolder(View itemView) {
            super(itemView);

            mCheckBoxAll = itemView.findViewById(R.id.check_all);
            mAll = itemView.findViewById(R.id.item_all);
        }
        
        @Override
        void bind(final CardCategory item, final CardAdapter adapter) {
            super.bind(item, adapter);
            
            // The whole-row toggle from super.bind is removed so that taps on the select-all area
            // don't toggle the first category; only the view with id first does that.
            itemView.setOnClickListener(null);

            itemView.findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.toggle();
                }
            });

            // With none or all checked, the switch shows on and disabled, so the user can't switch
            // it off; it turns off only when a rebind finds a mix.
            boolean all = adapter.isCheckAll();

            mCheckBoxAll.setOnCheckedChangeListener(null);
            mCheckBoxAll.setChecked(all);
            mCheckBoxAll.setEnabled(!all);
            mCheckBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning the switch on marks this first item checked, then setCheckAll checks
                    // the rest and rebinds every row.
                    item.setChecked(isChecked);
                    mCheckBoxAll.setEnabled(!isChecked);

                    if(isChecked){
                        adapter.setCheckAll();
                    }
                }
            });

            mAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the select-all area act only while the switch is enabled, which is
                    // only while it is off.
                    if(mCheckBoxAll.isEnabled()){
                        mCheckBoxAll.toggle();
                    }
                }
            });
        }

    }

    static class HeaderHolder extends Holder 
    {
        private final View headerWeather;
        private final Switch checkWeather;
        private final View headerTrends;
        private final Switch checkTrends;
        private final View headerOpted;
        private final CheckBox checkOptout;
        
        HeaderHolder(View itemView) {
            super(itemView);
            
            headerWeather = itemView.findViewById(R.id.header_1);
            checkWeather = itemView.findViewById(R.id.check_1);
            // These listeners only toggle this holder's own switches, so they are set once at
            // creation; the toggles reach the adapter through the listeners set in bind.
            headerWeather.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkWeather.toggle();
                }
            });
            checkOptout = itemView.findViewById(R.id.check_opted);
            headerOpted = itemView.findViewById(R.id.opted);
            headerOpted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkOptout.toggle();
                }
            });

            checkTrends = itemView.findViewById(R.id.check_2);
            headerTrends = itemView.findViewById(R.id.header_2);
            headerTrends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkTrends.toggle();
                }
            });
        }

        void bind(final CardAdapter adapter){
            // Each listener is cleared before setChecked so that loading the adapter's value
            // doesn't write it back; after that, switch changes go only to the adapter's working
            // copies.
            checkWeather.setOnCheckedChangeListener(null);
            checkWeather.setChecked(adapter.hasWeather);
            checkWeather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adapter.hasWeather = isChecked;
                }
            });

            checkTrends.setOnCheckedChangeListener(null);
            checkTrends.setChecked(adapter.hasTrends);
            checkTrends.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adapter.hasTrends = isChecked;
                }
            });

            checkOptout.setOnCheckedChangeListener(null);
            checkOptout.setChecked(adapter.hasOpted);
            checkOptout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adapter.hasOpted = isChecked;
                }
            });
        }
    }

    /**
     * Converts an adapter position to an index into items by skipping the header row, e.g. 3 gives
     * 2.
     */
    public int getPosition(int position) {
        return position - 1;
    }
}
