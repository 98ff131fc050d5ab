/*
 * Builds its own grid around a sectioned adapter holding a single MineWallpaperAdapter section,
 * which reloads on each resume. Setting a gallery image takes two chained results. The picker
 * returns under REQUEST_GALLERY, which starts the crop. The crop returns under CropImage's request
 * code, and its image is decoded and passed to ThemeManager.setWallpaperBitmap. update redraws the
 * whole adapter.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.activities.WallpaperCropActivity;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.themeui.adapter.MineWallpaperAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.InputStream;

/**
 * The wallpapers: a gallery entry, then each installed theme's wallpaper. A gallery image is
 * cropped in WallpaperCropActivity and becomes the wallpaper.
 */
public class MineWallpaperFragment extends Fragment {

    /**
     * Lets onActivityResult tell the picker's result from the crop's, so it must differ from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int REQUEST_GALLERY = 0x1b;
    private SectionedRecyclerViewAdapter mAdapter;
    private MineWallpaperAdapter mSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list, container, false);
        view.findViewById(R.id.title_fragment).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        mAdapter = new SectionedRecyclerViewAdapter();
        // The section is kept in its own field so onResume can reload it directly.
        mAdapter.addSection(mSection = new MineWallpaperAdapter(this));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Loaded items take one of the three columns; any other section view type takes the
            // full width.
            @Override
            public int getSpanSize(int position) {
                // The header and the loading row take the whole width.
                return mAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, the first one included.
        mSection.load();
    }

    public void update() {
        // The null check covers a call made before onCreateView has built the adapter.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void startGallery() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, results without data and a fragment no longer attached all stop here.
        if (resultCode != Activity.RESULT_OK || data == null || getActivity() == null) return;
        if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            // The crop runs in WallpaperCropActivity and reports back under the crop request code,
            // handled by the branch below.
            startActivityForResult(CropImage.activity(data.getData()).getIntent(getActivity(), WallpaperCropActivity.class),
                    CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Uri cropped = CropImage.getActivityResult(data).getUri();
            InputStream is = null;
            try {
                is = getActivity().getContentResolver().openInputStream(cropped);
                // decodeStream returns null for data it can't decode; the wallpaper is then left
                // unchanged.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) ThemeManager.setWallpaperBitmap(getActivity(), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream on every path, including after a failed
                // decode or failed wallpaper change.
                Utilities.closeSilently(is);
            }
        }
    }
}
