package com.aldenor.orpheodroidui.stop.slideshow;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.Image;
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

        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null && intent.hasExtra(EXTRA_OVERRIDE_IMAGE_SCALING_TYPE)) {
            imagePagerAdapter.setImageScalingType(intent.getStringExtra(EXTRA_OVERRIDE_IMAGE_SCALING_TYPE));
        }
        int position = intent != null ? intent.getIntExtra(EXTRA_POSITION, 0) : 0;

        mViewPager.setAdapter(imagePagerAdapter);
        loadImages(position);
    }

    /**
     * Loads the bitmap of each image, then shows them all, in order, at the given position.
     */
    private void loadImages(int position) {
        List<Image> images = TourMLManager.getInstance().getImages(mTour, mStop);
        if (images == null || images.isEmpty()) {
            return;
        }
        // Its own persistence: the same kind as the stop's, without depending on how Java sees it.
        IDataPersistence persistence = new DataFilesPersistence(mViewPager.getContext());

        Bitmap[] bitmaps = new Bitmap[images.size()];
        int[] pending = {images.size()};
        Runnable onAllLoaded = () -> {
            if (mViewPager == null || !isAdded()) {
                return;
            }
            List<Bitmap> list = new ArrayList<>();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    list.add(bitmap);
                }
            }
            imagePagerAdapter.setBitmaps(list);
            imagePagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position, false);
        };

        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            Image image = images.get(i);
            String uri = getSourceUri(image);

            if (image.bitmap != null || uri == null) {
                bitmaps[index] = image.bitmap;
                onImageLoaded(pending, onAllLoaded);
                continue;
            }

            persistence.getSourceByUri(uri, new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourceDB) {
                    if (sourceDB != null && sourceDB.getFilePath() != null) {
                        bitmaps[index] = ImageFactory.createBitmapFromFilePath(
                                mViewPager.getContext(), sourceDB.getFilePath());
                    }
                    onImageLoaded(pending, onAllLoaded);
                }
            });
        }
    }

    private void onImageLoaded(int[] pending, Runnable onAllLoaded) {
        synchronized (pending) {
            pending[0]--;
            if (pending[0] > 0) {
                return;
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onAllLoaded.run();
        } else {
            new Handler(Looper.getMainLooper()).post(onAllLoaded);
        }
    }

    /**
     * @return the uri of the first source of the image's asset, or null
     */
    private String getSourceUri(Image image) {
        if (mTour == null || mTour.getAssetList() == null || image.id == null) {
            return null;
        }
        for (Asset asset : mTour.getAssetList()) {
            if (image.id.equals(asset.getId())) {
                if (asset.getSourceList() == null || asset.getSourceList().isEmpty()) {
                    return null;
                }
                return asset.getSourceList().get(0).getUri();
            }
        }
        return null;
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
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
