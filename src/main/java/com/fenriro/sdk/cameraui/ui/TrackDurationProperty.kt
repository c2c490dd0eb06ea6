/*
 * Observable property that recomputes the track duration after each assignment and stores it on
 * the model. A track with a right border uses its own duration; otherwise the local file is
 * measured. Read failures give 0, and a null track gives 0 silently.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.Event
import java.io.IOException
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class TrackDurationProperty(
    initialValue: TrackData?,
    private val model: CameraViewModel,
    private val application: Application
): ObservableProperty<TrackData?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: TrackData?, newValue: TrackData?) {
        val data = newValue
        val length = if (data != null) {
            val length = try {
                if (data.hasRightBorder()) data.durationMs() else
                model.audioDurationExtractor.extractDurationMilliSec(data.localUri.path.toString())
            } catch (e: IOException) {
                0L
            } catch (e: IllegalArgumentException) {
                0L
            }

            // Zero also comes from the IO or argument errors caught above, so all of those show
            // the damaged-file toast.
            if (length == 0L) {
                model.errorToastData.value = Event(
                    Exception(application.getString(R.string.notification_damage_music_file))
                )
            }

            length
        } else {
            0L
        }

        model.trackDurationMs = length
    }
}
