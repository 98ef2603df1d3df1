/*
 * Builds a black FrameLayout holding a centred VideoView, then asks the persistence for the local
 * file of the stop's video source on a worker thread. The file path is applied on the main thread,
 * which seeks to the position restored from the saved state before starting. onSaveInstanceState
 * stores the view's current position under the same key. The StopFragment hooks map to start,
 * pause and stopPlayback on the view.
 */
package com.aldenor.orpheodroidui.stop.video;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * The {@code Poi VIDEO} screen: plays the stop's {@code video_media} asset, made local through the
 * persistence, on black in a VideoView with the platform's play/pause and seek controls. It starts
 * playing once the file is there, and after a rotation goes on from where it was.
 */
public class StopVideoFragment extends StopFragment {

    private static final String STATE_POSITION = "position";

    private VideoView videoView;
    /**
     * Milliseconds to go on from; 0 on a first creation, as no state was saved.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(inflater.getContext());
        layout.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) position = savedInstanceState.getInt(STATE_POSITION);
        videoView.setMediaController(new MediaController(view.getContext()));

        Source source = TourMLManager.getInstance().getSource(mTour, mStop, "video_media");
        // Without a video source nothing is loaded and the screen stays black.
        if (source == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        // A remote source is fetched off the UI thread.
        new Thread(() -> dataPersistence.getSourceByUri(source.getUri(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB sourceDB) {
                if (sourceDB == null) return;
                // The handler was made from the main looper, so the view is touched on the main
                // thread whichever thread answers.
                main.post(() -> {
                    // If the fragment was detached by the time the file arrives, the post does
                    // nothing.
                    if (!isAdded()) return;
                    videoView.setVideoPath(sourceDB.getFilePath());
                    videoView.seekTo(position);
                    videoView.start();
                });
            }
        }), "StopVideoFragment").start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read from the view when saving, so after a rotation onViewCreated seeks back to that
        // millisecond.
        outState.putInt(STATE_POSITION, videoView.getCurrentPosition());
    }

    @Override
    public void resume() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void clear() {
        videoView.stopPlayback();
    }

    @Override
    public void refresh() {
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
