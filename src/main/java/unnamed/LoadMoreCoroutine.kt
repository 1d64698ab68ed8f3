package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMoreCoroutine(
    state: ResultsHolder,
    adapter: ListAdapter,
    callback: BrowseListenerBinder,
    page: Int
) {
    val items = withContext(Dispatchers.IO) {
        state.pageFetchCoroutine()
    }
    if (items.isNotEmpty()) {
        state.e.addAll(items)
        // Items are stored regardless; notify only while the adapter still shows this holder.
        if (adapter.y === state) {
            callback.h(adapter, state)
        }
    } else {
        // An empty page, including one from a failed fetch, clears f.
        state.f = false
    }
}
