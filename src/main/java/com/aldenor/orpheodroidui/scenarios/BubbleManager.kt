package com.aldenor.orpheodroidui.scenarios

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.aldenor.orpheodroidui.R
import java.util.concurrent.atomic.AtomicInteger

/**
 * Pushes notifications ("bubbles") that open an intent when tapped, e.g. a stop just unlocked.
 */
class BubbleManager {

    companion object {
        private const val CHANNEL_ID = "orpheo_bubbles"

        @JvmStatic
        val instance = BubbleManager()
    }

    private val nextId = AtomicInteger(1)

    /**
     * Shows a notification with the text and the drawable as large icon; tapping it opens the
     * intent. Does nothing without a context.
     */
    fun push(context: Context?, text: String?, drawable: Drawable?, intent: Intent) {
        if (context == null) return

        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT))
        }

        // Each bubble has its own request code, so intents differing only by extras stay apart.
        val id = nextId.getAndIncrement()
        val launchIntent = Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(context, id, launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.unlocked)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        toBitmap(drawable)?.let { builder.setLargeIcon(it) }

        try {
            manager.notify(id, builder.build())
        } catch (e: SecurityException) {
            // Notifications not allowed: nothing to show.
        }
    }

    private fun toBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap

        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
