package unnamed

import kotlin.coroutines.Continuation

// Declared with just the constructor the settings dialog calls; the bug report's issue fills it.
class SendBugReportTask(
    private val notes: String,
    private val activity: BaseActivity,
    completion: Continuation<*>?
) : SuspendBody {
    override suspend fun run() = Unit
}
