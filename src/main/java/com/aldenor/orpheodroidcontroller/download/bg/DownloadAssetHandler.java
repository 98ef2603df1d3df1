package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Told, on a background thread, of each asset made local.
 */
public interface DownloadAssetHandler {

    void onDownloadedAsset(DownloadAsset downloadAsset);
}
