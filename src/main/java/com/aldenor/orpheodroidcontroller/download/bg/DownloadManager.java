package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

/**
 * Makes the sources of assets local on a background thread, reporting each asset when done.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads every asset the stop refers to, in the order of its AssetRefs.
     */
    public void downloadStopAssets(Context context, Tour tour, Stop stop, IDataPersistence persistence,
                                   DownloadAssetHandler handler) {
        new Thread(() -> {
            if (tour == null || stop == null || stop.getAssetRefList() == null || tour.getAssetList() == null) {
                return;
            }
            for (AssetRef ref : stop.getAssetRefList()) {
                for (Asset asset : tour.getAssetList()) {
                    if (ref.getId() != null && ref.getId().equals(asset.getId())) {
                        download(asset, ref, persistence, handler);
                        break;
                    }
                }
            }
        }, TAG).start();
    }

    public void downloadAsset(Context context, Asset asset, IDataPersistence persistence,
                              DownloadAssetHandler handler) {
        new Thread(() -> {
            if (asset != null) {
                download(asset, null, persistence, handler);
            }
        }, TAG).start();
    }

    private static void download(Asset asset, AssetRef ref, IDataPersistence persistence,
                                 DownloadAssetHandler handler) {
        if (persistence != null && asset.getSourceList() != null) {
            for (Source source : asset.getSourceList()) {
                persistence.getSourceByUri(source.getUri(), new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB sourceDB) {
                        // Only the copy matters; the handler reads the asset's sources itself.
                    }
                });
            }
        }
        try {
            handler.onDownloadedAsset(new DownloadAsset(asset, ref));
        } catch (RuntimeException e) {
            // A failing handler must not stop the other assets nor kill the app from this thread.
            Log.e(TAG, "Handler failed for asset " + asset.getId(), e);
        }
    }
}
