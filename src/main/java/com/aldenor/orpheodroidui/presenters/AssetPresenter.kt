package com.aldenor.orpheodroidui.presenters

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidutils.ImageFactory
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Loads the images of assets and sources, made local through the persistence, into views or
 * bitmaps.
 */
object AssetPresenter {

    fun interface BitmapCallback {
        fun onBitmap(bitmap: Bitmap?)
    }

    /**
     * Loads the image of the source with this uri into the view. Nothing happens when the source
     * can't be had.
     */
    fun loadBitmapInto(persistence: IDataPersistence, uri: String?, imageView: ImageView) {
        if (uri == null) return
        persistence.getSourceByUri(uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(sourceDB: SourceDB?) {
                val path = sourceDB?.filePath ?: return
                // Picasso must be called on the main thread; the persistence answers on the
                // caller's thread, which may be a download thread.
                runOnMain { Picasso.get().load(File(path)).into(imageView) }
            }
        })
    }

    /**
     * Loads the image of the asset's first source into the view.
     */
    fun loadBitmapInto(context: Context?, persistence: IDataPersistence?, asset: Asset, imageView: ImageView) {
        val uri = asset.sourceList?.firstOrNull()?.uri ?: return
        if (persistence == null) return
        loadBitmapInto(persistence, uri, imageView)
    }

    /**
     * Decodes the image of the asset's first source and gives it, or null, to the callback on
     * the main thread.
     */
    fun loadBitmap(persistence: IDataPersistence, context: Context, asset: Asset, callback: BitmapCallback) {
        val uri = asset.sourceList?.firstOrNull()?.uri
        if (uri == null) {
            Handler(Looper.getMainLooper()).post { callback.onBitmap(null) }
            return
        }
        persistence.getSourceByUri(uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(sourceDB: SourceDB?) {
                val bitmap = sourceDB?.filePath?.let { ImageFactory.createBitmapFromFilePath(context, it) }
                Handler(Looper.getMainLooper()).post { callback.onBitmap(bitmap) }
            }
        })
    }

    private fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
