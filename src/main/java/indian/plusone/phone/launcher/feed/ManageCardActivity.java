/*
 * Screen for managing feed cards, listed in a RecyclerView through CardAdapter. The apply menu
 * item tells the adapter to save, and the up button closes the screen without saving. The three
 * public static change flags are reset to false each time the screen is created.
 */
package indian.plusone.phone.launcher.feed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.android.BaseActivity;

public class ManageCardActivity extends BaseActivity {

    public static boolean _NewsCardChanged = false;
    public static boolean _HeaderCardChanged = false;
    public static boolean _TrendCardChanged = false;
    private CardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _NewsCardChanged = false;
        _HeaderCardChanged = false;
        _TrendCardChanged = false;

        setContentView(R.layout.activity_manage_card);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recycler = findViewById(R.id.recycler_feed);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardAdapter(this);
        recycler.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is recreated.
        menu.clear();
        getMenuInflater().inflate(R.menu.card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.apply) {
            // Saving leaves the screen open; only the up button closes it.
            adapter.save();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
