package com.aldenor.orpheodroidui.stop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.menu.IMenuActivity
import com.aldenor.orpheodroidui.scenarios.BubbleManager
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment

abstract class StopFragment : Fragment() {

    @JvmField
    var mTour: Tour? = null
    @JvmField
    var mStop: Stop? = null

    @JvmField
    protected var dataPersistence: IDataPersistence? = null

    /**
     * The current stop activity callback
     */
    @JvmField
    protected var stopActivityListener: IStopActivity? = null

    protected val menuActivityCallback: IMenuActivity?
        get() = stopActivityListener as? IMenuActivity


    protected var displayKeycodeBeforeTitle = false

    protected var keycode: String? = null

    /**
     * Lazy, so the chained stop is looked up once, from mTour and mStop as they are at first
     * access; later changes to either are not reflected.
     */
    open val chainingStop: Stop? by lazy {
        TourMLManager.getInstance().getProperty(mStop, "chaining_ref")
                ?.let { TourMLManager.getInstance().getStopById(mTour, it) }
    }


    companion object {
        const val ARG_STOP_ID = "ARG_STOP_ID"

        /**
         * Factory method for this fragment class.
         * Constructs a new instance of [StopFragment] with stop id.
         */
        @JvmStatic
        fun newInstance(fragment: StopFragment, stopId: String): StopFragment {
            // The given fragment is modified and returned, not copied.
            val args = Bundle()
            args.putString(ARG_STOP_ID, stopId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            val stopId = args.getString(ARG_STOP_ID) ?: ""

            mTour = TourMLManager.getInstance().currentTour
            mStop = TourMLManager.getInstance().getStopById(mTour, stopId)
        }

        // Returning here skips persistence setup and the keycode parsing, so dataPersistence and
        // keycode stay null for a stop that could not be loaded.
        if (mStop == null) {
            // unable to load
            finishActivity()
            return
        }

        context?.let { dataPersistence = DataFilesPersistence(it)}

        updateDataMenuFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateActionBar()
        checkChaining()
    }

    /**
     * Keeps the container activity as callback when it implements [IStopActivity].
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement IStopActivity leaves the listener null, and all action
        // bar updates become no-ops.
        stopActivityListener = context as? IStopActivity
    }

    override fun onDetach() {
        super.onDetach()
        stopActivityListener = null
    }

    /**
     * Call the super method to start an activity.
     * When the tour has chaining, the current activity is finished first,
     * unless the intent has the `stack` extra set to true.
     */
    open override fun startActivity(intent: Intent?) {
        // Without the `stack` extra, a tour with chaining finishes this activity before the new
        // one starts, so stops replace each other instead of stacking.
        val stack = intent?.getBooleanExtra("stack", false) ?: false
        if (ScenarioManager.hasChaining(mTour) && !stack){
            finishActivity()
        }

        super.startActivity(intent)
    }

    /**
     * Check if the stop has a chaining key for the next stop chained
     *
     * @return true if the stop will have a next stop chained
     */
    open fun isChainedStop(): Boolean {
        // Bag items and slideshow fragments never count as chained, even in a tour with chaining.
        return ScenarioManager.hasChaining(mTour)
                && !ScenarioManager.isBagItem(mStop)
                && this !is StopSlideShowFragment
    }

    /**
     * Pushes an unlock bubble for a stop not visited yet that has a map marker,
     * otherwise stores the stop as visited and opens the last visited stop if it is another one.
     */
    open fun checkChaining() {

        if (ScenarioManager.hasChaining(mTour) && !ScenarioManager.isBagItem(mStop)) {
            // An intent flagged EXTRA_NOT_VISITED skips all chaining: no visit is recorded, no
            // bubble is pushed and no other stop is opened.
            if(activity?.intent?.getBooleanExtra("EXTRA_NOT_VISITED", false) == true) return

            // an intro stop is never unlocked through a bubble
            if (!ScenarioManager.isIntro(mTour, mStop!!.id)) {
                // a stop not visited yet with a map marker gets unlocked
                if (!ScenarioManager.isVisited(context, mTour!!.id, mStop!!.id)
                        && ScenarioManager.hasMapMarker(mTour, mStop)) {
                    // The visit is recorded before the bubble so that this branch always ends with
                    // the stop marked as visited.
                    ScenarioManager.visitStop(context!!, mTour!!, mStop!!)

                    // we push a bubble
                    val context = context
                    BubbleManager.instance.push(context,
                            TranslationManager.getInstance()
                                    .getTranslationForDefaultLocale(context, "poi_unlock_notification"),
                            ContextCompat.getDrawable(context!!, R.drawable.unlocked),
                            StopFactory.stopActivityIntent(activity!!, mStop!!))

                    // The stop itself is not shown here; the bubble carries the intent that opens
                    // it.
                    finishActivity()
                    return
                }
            }

            val activity = activity
            // the current activity is a stop activity
            if (activity is StopActivity) {
                // We store this stop in the last visits
                val context = context
                ScenarioManager.visitStop(context!!, mTour!!, mStop!!)

                // first we need to retrieve the last visited stop
                val lastVisitedStopId = ScenarioManager.getLastVisitedStopId(context, mTour!!.id)
                // we check that is a stop
                if (lastVisitedStopId != null && (lastVisitedStopId != mStop!!.id)) {
                    val lastVisitedStop = TourMLManager.getInstance().getStopById(mTour, lastVisitedStopId)

                    if (lastVisitedStop != null)
                    // We need to load the last visited stop with it's fragment
                        StopLauncher.openStop(activity, lastVisitedStop)
                    else {
                        // An id that matches no stop in the tour leaves the current stop displayed
                        // as it is.
                        return
                    }
                }
            }
        }
    }

    /**
     * Opens the chained stop, if any.
     */
    open fun openNextStop() {
        chainingStop?.let { startActivity(StopFactory.stopActivityIntent(activity!!, it)) }
    }

    /**
     * Updates the action bar title with the stop title and keycode
     * when this fragment is the current one.
     */
    open fun updateActionBar() {
        // Without a menu callback the title is always updated; it is skipped only when a menu
        // reports another fragment as current.
        if (menuActivityCallback != null && !menuActivityCallback!!.isCurrentFragment(this)) {
            return
        }

        val stopTitle = mStop?.title ?: ""

        stopActivityListener?.orpheoActionBar?.setTitle(stopTitle)

        keycode?.let {
            // The keycode-only setting takes precedence over showing the keycode before the title.
            // For example, keycode "12" and title "Hall" give "12 - Hall", and an empty title
            // gives "12".
            if (resources.getBoolean(R.bool.title_use_keycode_instead_of_title)) {
                stopActivityListener?.orpheoActionBar?.setTitle(keycode)
            } else if (resources.getBoolean(R.bool.title_display_keycode_before_title) || displayKeycodeBeforeTitle) {
                if(stopTitle.isEmpty()) {
                    stopActivityListener?.orpheoActionBar?.setTitle(keycode)
                } else {
                    stopActivityListener?.orpheoActionBar?.setTitle("$keycode - $stopTitle")
                }
            }
        }

        // The back button is shown even when there is no keycode or title.
        stopActivityListener?.orpheoActionBar?.displayBack(true)
    }

    open fun onPauseStop() {
        pause()
    }

    /**
     * Abstract method to execute on the resume of the stop.
     */
    abstract fun resume()

    /**
     * Abstract method to pause the stop.
     */
    abstract fun pause()

    /**
     * Abstract method to clear the resources.
     */
    abstract fun clear()

    abstract fun refresh()

    /**
     * Abstract method to get the preferred screen orientation.
     */
    abstract fun preferredScreenOrientation(): Int

    open fun finishActivity() {
        activity?.finish()
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    protected open fun updateDataMenuFragment() {
        // Reset first so that values from an earlier stop do not carry over when this is called
        // again.
        displayKeycodeBeforeTitle = false
        keycode = null

        mStop?.propertySet?.list?.forEach { p ->
            if (p.name.equals("poi_display_keycode", true) && p.property == "true") {
                displayKeycodeBeforeTitle = true
            }
            if (p.name.equals("keycode", true) || p.name.equals("poi_keycode", true)) {
                // When several keycode properties are present, the last one in the list wins.
                keycode = p.property
            }
        }
    }
}
