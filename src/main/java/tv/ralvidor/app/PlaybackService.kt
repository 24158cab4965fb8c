/*
 * Keeps playback running as a foreground service. Each start command either handles a stop or
 * heart tap from its own notification buttons, or rebuilds the ongoing notification and moves the
 * service to the foreground. Stop and heart work goes to the static listeners in the companion
 * object; when a listener is null, that step is skipped. Removing the task takes the same stop
 * path as the stop button.
 */
package tv.ralvidor.app

import app.player.BackgroundToggleListener
import app.player.PlayerMenuAction
import compat.ActionBuilder
import compat.ForegroundCompat
import notification.PlaybackNotifications
import playback.PlaybackReleaser

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

/** Service premier plan qui maintient la lecture en cours. */
class PlaybackService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or an intent with any other action, falls through to building the
        // notification.
        when (intent?.action) {
            // The listener runs first, then the player is released, then the service stops;
            // START_NOT_STICKY keeps the system from recreating it after it is killed.
            ACTION_STOP -> {
                stopListener?.execute()
                PlaybackReleaser.release(this)
                stopSelf()
                return START_NOT_STICKY
            }

            // A heart tap only calls the listener; the notification is not rebuilt and
            // startForeground is not called again.
            ACTION_HEART -> {
                heartListener?.execute()
                return START_NOT_STICKY
            }
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so the channel is registered before a
        // builder that may refer to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlaybackNotifications.prepareChannel()
            val channel = PlaybackNotifications.createChannel()
            PlaybackNotifications.configureChannel(channel)
            notificationManager.createNotificationChannel(channel)
        }

        // FLAG_IMMUTABLE exists only from API 23; below that, only FLAG_UPDATE_CURRENT is set.
        val pendingFlags =
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_IMMUTABLE
                } else {
                    0
                }
        val launchIntent =
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val contentIntent = PendingIntent.getActivity(this, 0, launchIntent, pendingFlags)
        val builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PlaybackNotifications.createBuilder(this)
            } else {
                @Suppress("DEPRECATION")
                Notification.Builder(this)
            }
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("radiolive.example en direct")
                .setContentText("Touchez « Arrêter » pour fermer Radiolive")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)

        // Action buttons are added only on API 23 and up. Their intents target this service, so a
        // tap comes back through onStartCommand with ACTION_HEART or ACTION_STOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val heartPendingIntent =
                PendingIntent.getService(
                    this,
                    1,
                    Intent(this, PlaybackService::class.java).setAction(ACTION_HEART),
                    pendingFlags,
                )
            val heartBuilder =
                ActionBuilder.createHeartBuilder(this)
                    .let { ActionBuilder.attachHeartIntent(it, heartPendingIntent) }
            builder.addAction(heartBuilder.build())

            val stopPendingIntent =
                PendingIntent.getService(
                    this,
                    2,
                    Intent(this, PlaybackService::class.java).setAction(ACTION_STOP),
                    pendingFlags,
                )
            val stopBuilder =
                ActionBuilder.createStopBuilder(this)
                    .let { ActionBuilder.attachStopIntent(it, stopPendingIntent) }
            builder.addAction(stopBuilder.build())
        }
        val notification = builder.build()
        // On API 29 and up, ForegroundCompat starts the foreground state; older versions call
        // startForeground with NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundCompat.startForeground(this, notification)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        stopListener?.execute()
        PlaybackReleaser.release(this)
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Returning null means clients cannot bind to the service; it can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val NOTIFICATION_ID = 17

        private const val ACTION_STOP = "tv.ralvidor.app.STOP"

        private const val ACTION_HEART = "tv.ralvidor.app.HEART"

        @JvmField
        var stopListener: PlayerMenuAction? = null

        @JvmField
        var heartListener: PlayerMenuAction? = null

        /** Stores the "fond" setting and starts or stops the service, as the menu's row asks. */
        fun setEnabled(context: Context, activity: MainActivity, on: Boolean) {
            // The context argument is not read. BackgroundToggleListener receives the inverse of
            // on and a null view.
            BackgroundToggleListener(activity, !on, null).onClick(null)
        }

        /**
         * Returns false when "fond" has never been stored in the "ralvidor" preferences.
         */
        fun isEnabled(context: Context): Boolean =
            context.getSharedPreferences("ralvidor", Context.MODE_PRIVATE).getBoolean("fond", false)
    }
}
