package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import org.json.JSONArray
import org.json.JSONObject

/**
 * The settings of a zoom stop, from the config.json of its zip:
 * `{"displayDescription": true, "description": "<p>…</p>", "imageSize": {"width": 1024,
 * "height": 768}, "bgColor": "#222222", "descriptionBgColor": "#FFFFFF", "maxZoom": 1,
 * "points": [{"id": 1, "x": 512, "y": 384, "html": "<p>…</p>", "imagePath": "points/1.jpg",
 * "area": [left, top, right, bottom]}]}`. Every key may be left out.
 */
class ZoomConfig(
    val displayDescription: Boolean,
    val points: List<ZoomPoint>,
    val imageSize: Point,
    val description: String,
    val bgColor: Int,
    val descriptionBgColor: Int,
    val maxZoom: Float
) {
    companion object {
        /**
         * Missing keys give: no whole-image point, no points, a 0 x 0 image, an empty
         * description, a black background, a white description background and a maxZoom of 1.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): ZoomConfig {
            val size = json.optJSONObject("imageSize") ?: JSONObject()
            val points = json.optJSONArray("points") ?: JSONArray()
            return ZoomConfig(
                json.optBoolean("displayDescription", false),
                (0 until points.length()).map { point(points.getJSONObject(it)) },
                Point(size.optInt("width"), size.optInt("height")),
                json.optString("description"),
                color(json, "bgColor", Color.BLACK),
                color(json, "descriptionBgColor", Color.WHITE),
                json.optDouble("maxZoom", 1.0).toFloat())
        }

        private fun color(json: JSONObject, key: String, default: Int) =
            if (json.has(key)) Color.parseColor(json.getString(key)) else default

        private fun point(json: JSONObject): ZoomPoint {
            val area = json.optJSONArray("area") ?: JSONArray()
            val side = { i: Int -> area.optDouble(i, 0.0).toFloat() }
            return ZoomPoint(json.optInt("id"), json.optInt("x", -1), json.optInt("y", -1),
                json.optString("html"), json.optString("imagePath"),
                RectF(side(0), side(1), side(2), side(3)))
        }
    }
}
