/*
 * Shows a zoomable, tiled image for a tour stop, with a horizontal strip of zoom points and a
 * sliding description panel below it. onViewCreated sizes the panel, looks up the stop's zoom zip
 * source and asks persistence for its file path. The callback passes the derived folder to
 * onDataLoaded, which reads config.json, fills the point adapter, applies colours and calls
 * initTileView. initTileView registers the tile detail levels, then onTileViewLoaded may
 * auto-select the first point. Selecting a point expands the panel, loads its HTML into the
 * WebView and slides the tile view onto the point's area.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.content.pm.ActivityInfo
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.math.MathUtils
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView
import com.aldenor.orpheodroidutils.Color
import com.aldenor.orpheodroidutils.IO
import com.aldenor.orpheodroidutils.ImageFactory
import com.aldenor.orpheodroidutils.StringFormat
import com.qozix.tileview.widgets.ZoomPanLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

open class StopZoomFragment: StopFragment(), SlidingUpPanelLayout.PanelSlideListener {

    protected lateinit var tileView: MyTileView
    protected lateinit var pointsRecycler: RecyclerView
    protected lateinit var txtDescription: WebView
    protected lateinit var slidingContentImgExpand: ImageView
    protected lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    protected lateinit var slidingUpPanelScrollView: ScrollView
    protected lateinit var slidingContentLayout: ViewGroup

    /**
     * Stays null until onDataLoaded runs, which is why onResume and onPause reach it through safe
     * calls.
     */
    protected var pointAdapter: ZoomPointAdapter? = null
    /**
     * Null until config.json has been read; getZoomPoints and onTileViewLoaded return early while
     * it is null.
     */
    protected var zoomConfig: ZoomConfig? = null
    /**
     * initTileView builds every tile path from this, so it must be assigned before that call, as
     * onDataLoaded does.
     */
    protected var zipFolderPath: String? = null


    override fun clear() {

    }

    override fun pause() {

    }

    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    }

    override fun refresh() {

    }

    override fun resume() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.stop_zoom, container, false)

        tileView = view.findViewById(R.id.stop_zoom_tileview)
        pointsRecycler = view.findViewById(R.id.stop_zoom_recycler_points)
        txtDescription = view.findViewById(R.id.stop_zoom_text_description)
        slidingContentImgExpand = view.findViewById(R.id.stop_zoom_sliding_content_img_expand)
        slidingUpPanelLayout = view.findViewById(R.id.stop_zoom_sliding_layout)
        slidingContentLayout = view.findViewById(R.id.stop_zoom_sliding_content)
        slidingUpPanelScrollView = view.findViewById(R.id.stop_zoom_sliding_content_scrollview)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Configure WebView for description
        txtDescription.settings.builtInZoomControls = false
        txtDescription.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // Compute bottom panel size
        val descriptionPanelHeight = getVignetteContainerHeight()
        val slidingUpPanelCollapsedHeight = resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)
        // Collapsed panel height plus the vignette strip's height, which
        // getVignetteContainerHeight reports as 0 while the points recycler is not visible.
        slidingUpPanelLayout.panelHeight = slidingUpPanelCollapsedHeight + descriptionPanelHeight

        // Bottom panel
        slidingUpPanelLayout.addPanelSlideListener(this)
        // onPanelStateChanged ignores its newState argument and reads the layout's actual
        // panelState, so this call only syncs the expand icon with the initial state.
        onPanelStateChanged(null, null, SlidingUpPanelLayout.PanelState.EXPANDED)


        // Configure points recycler view
        pointsRecycler.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)

        // Retrieve zoom info from source
        val source = TourMLManager.getInstance().getSource(mTour, mStop, PROP_ZOOM_ZIP)
        // With no zoom source or no URI, nothing is loaded and the tile view stays empty.
        if(source != null && source.uri != null) {

            // Get zip path
            val persistence = dataPersistence
            if(persistence != null) {
                persistence.getSourceByUri(source.uri!!, object : PersistenceHandler() {
                    override fun onSuccessLoadSource(sourceDB: SourceDB?) {
                        // Every "assets" becomes "zips" and ".zip" is dropped, e.g.
                        // ".../assets/stop1.zip" becomes ".../zips/stop1", the unpacked folder.
                        val zipFolderPath = sourceDB?.filePath?.replace("assets", "zips")
                                ?.replace(".zip", "")

                        // Null when sourceDB or its filePath is null, in which case no data is
                        // loaded.
                        if (zipFolderPath != null) {
                            onDataLoaded(zipFolderPath)
                        }
                    }
                })
            }
        }

        tileView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes this run once, after the first layout pass,
                // when tileView has a real width and height.
                tileView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutSizeChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        tileView.resume()

        // The click listener exists only while resumed and is cleared in onPause, so clicks are
        // not handled while paused.
        pointAdapter?.onItemClickListener = { onZoomPointClicked(it) }
    }

    override fun onPause() {
        super.onPause()
        tileView.pause()

        pointAdapter?.onItemClickListener = null
    }


    override fun onDestroy() {
        super.onDestroy()
        tileView.destroy()
    }


    protected open fun onLayoutSizeChanged() {
        // Half the view height minus the collapsed panel height, e.g. height 1600 and collapsed
        // 200 give an offset of 600.
        tileView.setOffsetBottom(tileView.height / 2 - resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height))
        // The content takes the height left below a square of the view's width, e.g. a 1000x1600
        // view gives 600.
        slidingContentLayout.layoutParams.height = tileView.height - tileView.width

        slidingContentLayout.requestLayout()

        // Applies the padding for offset 1, the expanded position, using the new content height.
        onPanelSlide(slidingUpPanelLayout, 1F)
    }

    protected open fun getZoomPoints(): List<ZoomPoint> {
        val zoomConfig = zoomConfig ?: return emptyList()

        if(!zoomConfig.displayDescription) {
            return zoomConfig.points
        }

        val rect = RectF(0F, 0F,
            zoomConfig.imageSize.x.toFloat(), zoomConfig.imageSize.y.toFloat())

        // A point whose area spans the whole image, carrying the config description and the first
        // tile image; inserting it at index 0 makes it the point onTileViewLoaded selects.
        val imageDescriptionPoint = ZoomPoint(0, -1, -1,
            zoomConfig.description, "$FOLDER_NAME_TILES/0.jpg", rect)

        val result = zoomConfig.points.toMutableList()
        result.add(0, imageDescriptionPoint)
        return result
    }

    /* -- Event listeners -- */

    /** Called when data provided by source is loaded.
     *  @param zipFolder: Zip file folder. It contains tile images and config.json file
     */
    protected open fun onDataLoaded(zipFolder: String) {
        // Read config.json
        val jsonString = IO.readFromFile(File(zipFolder, FILENAME_CONFIG_JSON).path)

        // Invalid JSON falls back to an empty object, so ZoomConfig.fromJson still receives a
        // JSONObject.
        val json = try {
            JSONObject(jsonString)
        } catch (e: JSONException) {
            Log.w(StopZoomFragment::class.java.simpleName, "Cannot parse invalid $FILENAME_CONFIG_JSON file")
            JSONObject()
        }

        val zoomConfig = ZoomConfig.fromJson(json)
        this.zoomConfig = zoomConfig
        zipFolderPath = zipFolder

        // Update points RecyclerView
        pointAdapter = ZoomPointAdapter(zipFolder)
        // getZoomPoints reads the zoomConfig field, so that field must be assigned first, as it is
        // above.
        pointAdapter?.points = getZoomPoints()
        pointsRecycler.adapter = pointAdapter

        // Set background color
        view?.setBackgroundColor(zoomConfig.bgColor)
        slidingContentLayout.setBackgroundColor(zoomConfig.descriptionBgColor)

        // Tint expand icon according to description background
        val textColor = Color.getTextColorForBackground(zoomConfig.descriptionBgColor)
        slidingContentImgExpand.setColorFilter(textColor)

        initTileView(zoomConfig)
    }

    protected open fun onZoomPointClicked(zoomPoint: ZoomPoint) {
        // Set panel state to expanded to describe point
        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        // Resets the scroll so each newly selected description starts at its top.
        slidingUpPanelScrollView.scrollY = 0

        // Set point description
        val txtSize = FontSize.body1.size.toInt()

        val description = StringFormat.embbedHTMLString(zoomPoint.html,
                txtSize, 0,
                context)

        // The asset base URL lets relative references in the HTML resolve against the app's
        // assets.
        txtDescription.loadDataWithBaseURL("file:///android_asset/", description,
            "text/html", "utf-8", null)

        // Adjust tile view on point
        val scaleToFitPoint = getScaleToFitTileView(PointF(zoomPoint.area.width(),
            zoomPoint.area.height()))

        // The area is centred horizontally and its top edge is used as the vertical target.
        tileView.slideToAndCenterHorizontalWithScale(
            zoomPoint.area.centerX(),
            zoomPoint.area.top,
            scaleToFitPoint)
    }

    /** Called to initialize tile view */
    protected open fun initTileView(zoomConfig: ZoomConfig) {
        // Set first image and config
        val firstImage = File("$zipFolderPath/$FOLDER_NAME_TILES", "0.jpg")
        val imageView = ImageView(context)
        // Picasso loads the first image asynchronously; adding it at index 0 places it below the
        // tile view's other children.
        Picasso.get().load(firstImage).into(imageView)

        val imageWidth = zoomConfig.imageSize.x
        val imageHeight = zoomConfig.imageSize.y
        // The configured maxZoom is treated as dp and converted to pixels to form the upper scale
        // limit.
        val maxScale = ImageFactory.convertDpToPixel(context, zoomConfig.maxZoom)

        tileView.addView(imageView, 0)
        tileView.setSize(imageWidth, imageHeight)

        tileView.setBitmapProvider(ZoomTileProvider())

        tileView.setShouldRenderWhilePanning(true)

        // Add minimum and maximum zoom level
        tileView.setScaleLimits(0F, maxScale)
        tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT_TOP)
        // Setting the scale to the lower limit starts the image fully zoomed out.
        tileView.scale = 0F // Set default zoom level

        //Add zoom levels
        val maxZoomLvl = ceil(log10(ceil(max(imageWidth, imageHeight).toDouble() / TILE_SIZE)) / log10(2.0)).toInt()

        var scale = 1
        // The highest level gets scale 1 and each lower level halves it, e.g. levels 5..0 map to
        // 1, 1/2 … 1/32; the two %d placeholders in the path stand for the tile's position.
        for (i in maxZoomLvl downTo 0) {
            tileView.addDetailLevel(1f / scale, "$zipFolderPath/$FOLDER_NAME_TILES/$i-%d-%d.jpg",
                TILE_SIZE, TILE_SIZE)
            scale *= 2
        }

        // Runs synchronously right after the detail levels are registered.
        onTileViewLoaded()
    }

    protected open fun onTileViewLoaded() {
        val zoomConfig = this.zoomConfig ?: return
        if(zoomConfig.displayDescription) {
            // When the description is displayed, the first point is the whole-image description
            // point prepended by getZoomPoints.
            pointAdapter?.points?.firstOrNull()?.let {
                onZoomPointClicked(it)
            }
        }
    }

    protected open fun getVignetteContainerHeight(): Int {
        return if(pointsRecycler.visibility != View.VISIBLE)
            0
        else
            resources.getDimensionPixelSize(R.dimen.stop_zoom_vignette_container_height)
    }

    /* -- Getters -- */

    /** Provides zoom factor to apply the zoom on the point area */
    private fun getScaleToFitTileView(areaSize: PointF): Float {
        // Float division, so a zero-width or zero-height area yields an infinite factor.
        val widthFactor = tileView.width / areaSize.x
        val heightFactor = tileView.height / areaSize.y
        return min(widthFactor, heightFactor)
    }

    /* -- Sliding Panel Layout -- */

    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        // Adjust content bottom padding according to offset
        val vignetteContainerHeightExpanded = getVignetteContainerHeight()
        val vignetteContainerHeightCollapsed = 0
        val slidingUpCollapsedHeight = resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)
        val maxVignetteMargin = vignetteContainerHeightExpanded - vignetteContainerHeightCollapsed
        val minVignetteMargin = slidingUpCollapsedHeight - vignetteContainerHeightCollapsed
        val panelBottomHeight = slidingContentLayout.height
        // Padding runs from content height minus collapsed height at offset 0 to the vignette
        // height at offset 1, e.g. content 600, collapsed 200, vignette 150: 400 collapsed, 150
        // expanded, 275 halfway.
        slidingContentLayout.setPadding(0, 0, 0,
            MathUtils.lerp(panelBottomHeight - minVignetteMargin.toFloat(), maxVignetteMargin.toFloat(), slideOffset).toInt())
    }

    override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
        // States other than EXPANDED and COLLAPSED, such as dragging, leave the icon unchanged.
        when(slidingUpPanelLayout.panelState) {
            SlidingUpPanelLayout.PanelState.EXPANDED -> {
                slidingContentImgExpand.rotation = 180F
            }
            SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                slidingContentImgExpand.rotation = 0F
                // Collapsing also scrolls the panel content back to the top.
                slidingUpPanelScrollView.scrollTo(0, 0)
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Pixel edge of a square tile, used both for the detail-level tile size and for the
         * zoom-level count.
         */
        protected const val TILE_SIZE = 256

        protected const val FILENAME_CONFIG_JSON = "config.json"
        protected const val FOLDER_NAME_TILES = "tiles"

        /**
         * Property name used to find the stop's zoom zip source in TourMLManager.
         */
        protected const val PROP_ZOOM_ZIP = "zoom_zip"
    }
}
