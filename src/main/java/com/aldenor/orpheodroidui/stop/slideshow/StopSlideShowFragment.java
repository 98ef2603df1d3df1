/*
 * Builds a black full-screen ImageViewPager in code. In onViewCreated it fills the pager's adapter
 * with the bitmaps of the stop's image assets, then jumps to the page index taken from the host
 * activity's intent. The adapter starts empty and is attached before loading, so the pager has one
 * even when no image loads. The StopFragment hooks do nothing, so images are loaded once per view.
 */
package com.aldenor.orpheodroidui.stop.slideshow;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of the stop's images, opened at the intent's "position" and scaled by its
 * "EXTRA_OVERRIDE_IMAGE_SCALING_TYPE" when given.
 */
public class StopSlideShowFragment extends StopFragment {

    private static final String EXTRA_OVERRIDE_IMAGE_SCALING_TYPE = "EXTRA_OVERRIDE_IMAGE_SCALING_TYPE";
    private static final String EXTRA_POSITION = "position";

    private ImageViewPager mViewPager;
    private ImagePagerAdapter imagePagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = new ImageViewPager(inflater.getContext());
        mViewPager.setId(View.generateViewId());
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setBackgroundColor(Color.BLACK);
        return mViewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imagePagerAdapter = new ImagePagerAdapter(new ArrayList<>());

        // With no activity, neither the scaling override nor the position is read, and the pager
        // opens on page 0.
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null && intent.hasExtra(EXTRA_OVERRIDE_IMAGE_SCALING_TYPE)) {
            imagePagerAdapter.setImageScalingType(intent.getStringExtra(EXTRA_OVERRIDE_IMAGE_SCALING_TYPE));
        }
        // A missing "position" extra gives 0, the first image; for example, 2 with three readable
        // images opens the third.
        int position = intent != null ? intent.getIntExtra(EXTRA_POSITION, 0) : 0;

        mViewPager.setAdapter(imagePagerAdapter);
        loadImages(position);
    }

    /**
     * Shows the bitmap of each image asset of the stop that can be read, in order, at the given
     * position. The persistence answers on this thread.
     */
    private void loadImages(int position) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Asset asset : TourMLManager.getInstance().getAssets(mTour, mStop, "image")) {
            // An asset is skipped when there is no persistence or it has no source; only the first
            // source of an asset is used.
            if (dataPersistence == null || asset.getSourceList().isEmpty()) {
                continue;
            }
            dataPersistence.getSourceByUri(asset.getSourceList().get(0).getUri(), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourceDB) {
                    // A null record or an unreadable file adds no page, so later images move up:
                    // if the second of three fails, the third shows at index 1.
                    Bitmap bitmap = sourceDB == null ? null
                            : ImageFactory.createBitmapFromFilePath(getContext(), sourceDB.getFilePath());
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
            });
        }
        // The adapter is notified before setCurrentItem so the pager knows the new page count when
        // it moves; false makes the move without a scroll animation.
        imagePagerAdapter.setBitmaps(bitmaps);
        imagePagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the images follow any orientation the sensor and the user's rotation setting allow.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
