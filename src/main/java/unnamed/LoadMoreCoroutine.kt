package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMoreCoroutine(
    state: ResultsHolder,
    adapter: BrowseRowHolder,
    callback: BrowseRowsAdapter,
    page: Int
) {
    val items = withContext(Dispatchers.IO) {
        state.pageFetchCoroutine()
    }
    if (items.isNotEmpty()) {
        state.items.addAll(items)
        // Items are stored regardless; notify only while the adapter still shows this holder.
        if (adapter.row === state) {
            callback.bind(adapter, state)
        }
    } else {
        // An empty page, including one from a failed fetch, clears isLoading.
        state.isLoading = false
    }
}
