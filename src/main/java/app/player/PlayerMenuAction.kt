/*
 * Turns a numeric action code into work on the host activity. Code 0 builds and shows the settings
 * popup under the gear button. The other codes toggle orientation, open a share chooser, post
 * diagnostic, key, heart or stop work to the main handler, return a stored viewer id, or report
 * whether the device is a television or has no touchscreen. All state lives on the activity. The
 * result is typed Any: codes 5 and the fallback return a String and a Boolean, and every other
 * branch returns Unit, so callers must cast according to the code they passed.
 */
package app.player

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import java.util.UUID
import tv.ralvidor.app.MainActivity
import tv.ralvidor.app.PlaybackService

/**
 * Keeps only the activity and the code, so one instance can run more than once; each run of code 0
 * replaces the activity's popup.
 */
class PlayerMenuAction(val activity: MainActivity, val actionId: Int) {
    /**
     * Every branch returns from inside the when. Any actionId outside 0 to 7, negative values
     * included, reaches the device-type check at the end.
     */
    fun execute(): Any {
        val m = activity
        when (actionId) {
            0 -> {
                // Closes any open popup and cancels a pending relayout before building a new menu,
                // so a repeated tap replaces the menu instead of stacking it.
                m.popup?.dismiss()
                m.mainHandler.removeCallbacks(m.relayoutTask)

                val box = LinearLayout(m).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(0, m.dp(8), 0, m.dp(8))
                    background = GradientDrawable().apply { cornerRadius = m.dp(14).toFloat(); setColor(Color.parseColor("#F2101F29")) }
                }
                // Adds one tappable row to box. A checked row gets a tick prefix, an accent color
                // and bold text. An unchecked row gets leading spaces so its label starts near the
                // same column.
                fun item(text: String, checked: Boolean, onClick: () -> Unit) {
                    box.addView(TextView(m).apply {
                        this.text = (if (checked) "✓   " else "      ") + text
                        setTextColor(if (checked) Color.parseColor("#5AB8E6") else Color.parseColor("#F2F7FA"))
                        textSize = 16f
                        if (checked) setTypeface(typeface, Typeface.BOLD)
                        setPadding(m.dp(18), m.dp(12), m.dp(28), m.dp(12))
                        minWidth = m.dp(200)
                        setOnClickListener { onClick() }
                    })
                }

                box.addView(TextView(m).apply {
                    text = "Qualité"
                    setTextColor(Color.parseColor("#A7BFCC"))
                    textSize = 13f
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(m.dp(18), m.dp(6), m.dp(18), m.dp(4))
                })

                // The resolution is shown only while AUTO is selected and videoHeight is
                // positive.
                val autoLabel = if (m.videoHeight > 0 && m.quality == QualityLevel.AUTO) "Auto (${m.videoHeight}p)" else "Auto"
                // The three base choices are always listed. AUDIO is added only when audioUrl is
                // non-null, and it is the only option that gets a divider above it.
                val options = mutableListOf(
                    Pair(QualityLevel.AUTO, autoLabel),
                    Pair(QualityLevel.HD, "HD"),
                    Pair(QualityLevel.ECO, "Économie"),
                )
                if (m.audioUrl != null) options.add(Pair(QualityLevel.AUDIO, "Écouter seulement"))
                options.forEach { opt ->
                    if (opt.first == QualityLevel.AUDIO) {
                        box.addView(View(m).apply {
                            setBackgroundColor(Color.parseColor("#1F4052"))
                            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m.dp(1)).apply { setMargins(0, m.dp(6), 0, m.dp(6)) }
                        })
                    }
                    // The tick shows the quality at the moment the menu was built. A tap passes
                    // that option's level to applyQuality.
                    item(opt.second, opt.first == m.quality) { m.applyQuality(opt.first) }
                }

                // The background-playback row and its divider are built only when isTv() is false.
                if (!m.isTv()) {
                    box.addView(View(m).apply {
                        setBackgroundColor(Color.parseColor("#1F4052"))
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m.dp(1)).apply { setMargins(0, m.dp(6), 0, m.dp(6)) }
                    })
                    // bg sets only the first label. Taps read PlaybackService again instead of
                    // this captured value.
                    val bg = m.isBackgroundEnabled()
                    val bgRow = TextView(m).apply {
                        text = "Lecture en arrière-plan : " + if (bg) "activée" else "désactivée"
                        setTextColor(Color.parseColor("#F2F7FA"))
                        textSize = 15f
                        setPadding(m.dp(18), m.dp(12), m.dp(28), m.dp(12))
                        setOnClickListener {
                            // This sets the opposite of the stored state, read at each tap.
                            // The label is then re-read from PlaybackService, so it shows the
                            // stored state.
                            PlaybackService.setEnabled(m, m, !PlaybackService.isEnabled(m))
                            text = "Lecture en arrière-plan : " +
                                if (PlaybackService.isEnabled(m)) "activée" else "désactivée"
                        }
                    }
                    box.addView(bgRow)
                }

                // A non-positive estimate means nothing has been measured yet. Otherwise the value
                // is divided by 1_000_000 and shown with one decimal in the default locale; for
                // example, 3_450_000 gives 3.5, or 3,5 under a French locale.
                val qualityLine = if (m.bandwidthEstimate <= 0L) "débit : mesure en cours"
                    else "débit : %.1f Mb/s".format(m.bandwidthEstimate / 1_000_000.0)
                // On oublie les entrées de plus de 3 minutes.
                val cutoff = System.currentTimeMillis() - 3 * 60_000
                // This drops entries from rebufferTimes itself, not only from this count. Each entry
                // is compared as a millisecond time against a cutoff 180_000 ms back.
                m.rebufferTimes.removeAll { it < cutoff }
                // Counts only the entries left after pruning.
                val recent = m.rebufferTimes.size
                val droppedPerMinute = m.countRecentDroppedFrames()
                // The checks run in order and the first match wins. For example, recent = 3 with
                // an estimate of 1_800_000 gives the slow-connection title. The same recent count
                // with an estimate of 0 misses the first case, because 0 is outside 1 until
                // 2_500_001. It also fails the > 4_000_000 test, so it gives the outage title.
                // Without any rebuffers or heavy frame loss, the result is the smooth-playback
                // line.
                val qualityTitle = when {
                    recent >= 2 && m.bandwidthEstimate in 1L until 2_500_001L -> "Connexion trop lente : choisissez Économie"
                    // The suffix only reports forceSd; nothing in this branch sets it.
                    droppedPerMinute > 150 && m.bandwidthEstimate > 4_000_000 -> "Appareil trop lent : image allégée" + if (m.forceSd) " (activé)" else ""
                    recent >= 2 -> "Coupures du réseau ($recent en 3 min)"
                    else -> "Lecture fluide"
                }
                val stats = TextView(m).apply {
                    text = "$qualityTitle\n$qualityLine · images perdues : $droppedPerMinute/min"
                    setTextColor(Color.parseColor("#A7BFCC"))
                    textSize = 12f
                    setPadding(m.dp(18), m.dp(10), m.dp(18), m.dp(2))
                }
                box.addView(stats)

                // Version installée
                box.addView(TextView(m).apply {
                    text = "Version 1.0.32"
                    setTextColor(Color.parseColor("#6E8A99"))
                    textSize = 12f
                    setPadding(m.dp(18), m.dp(10), m.dp(18), m.dp(2))
                })

                // The last argument makes the popup focusable, and it is sized to its content. The
                // transparent background drawable together with isOutsideTouchable lets a touch
                // outside dismiss it.
                val pop = PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                pop.isOutsideTouchable = true
                pop.elevation = m.dp(8).toFloat()
                pop.setOnDismissListener(PopupDismissListener(m))
                // Shown below gearBtn, 6 dp lower, aligned to its end edge.
                pop.showAsDropDown(m.gearBtn, 0, m.dp(6), Gravity.END)
                m.popup = pop
                return Unit
            }
            1 -> {
                // Bascule entre portrait et paysage.
                if (m.isLandscape()) m.lockPortrait()
                else {
                    // The sensor variant allows either landscape side. Immersive mode is requested
                    // 3000 ms later, after the rotation has had time to take effect.
                    m.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    m.mainHandler.postDelayed({ m.enterImmersive() }, 3000)
                }
                return Unit
            }
            2 -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "ChoirCast.example en direct")
                intent.putExtra(Intent.EXTRA_TEXT, "Regardez ChoirCast.example, le gospel d’Afrique en direct 24 h sur 24 : " + m.shareUrl)
                // Any Throwable from starting the chooser is caught and ignored, and the branch
                // still returns Unit.
                try {
                    m.startActivity(Intent.createChooser(intent, "Partager ChoirCast.example"))
                } catch (e: Throwable) {
                }
                return Unit
            }
            3 -> {
                // Posting puts the modal update on the main thread's queue, even when execute runs
                // on another thread.
                m.mainHandler.post { m.updateDiagModal("Détection du service…") }
                return Unit
            }
            4 -> {
                m.mainHandler.post { m.showKeyModal() }; return Unit
            }
            5 -> {
                // Identifiant anonyme du spectateur, conservé localement
                return m.getSharedPreferences("ralvidor", Context.MODE_PRIVATE).let { p ->
                    p.getString("spectateur", null) ?: UUID.randomUUID().toString().also { p.edit().putString("spectateur", it).apply() }
                }
            }
            6 -> {
                m.mainHandler.post { m.heartFromNotification() }; return Unit
            }
            7 -> {
                m.mainHandler.post { m.stopFromNotification() }
                return Unit
            }
            else -> {
                // True when the UI mode is television or when the device does not report a
                // touchscreen. A touch-less box that is not in television mode therefore also
                // counts.
                return ((m.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) || !m.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
            }
        }
    }
}
