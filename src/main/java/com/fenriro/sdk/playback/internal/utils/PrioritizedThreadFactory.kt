/*
 * Creates threads that set their own OS scheduling priority when started, then run the task.
 */
package com.fenriro.sdk.playback.internal.utils

import android.os.Process
import java.util.concurrent.ThreadFactory

internal class PrioritizedThreadFactory(private val priority: Int) : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread {
            // Runs inside the new thread so it targets that thread; values are clamped, so 25
            // becomes 19.
            Process.setThreadPriority(Process.myTid(), priority.coerceIn(-19..19))
            r?.run()
        }
    }
}
