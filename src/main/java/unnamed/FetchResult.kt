package unnamed

/** What the cast proxy fetched upstream: the status (-1 when every try failed), the body, its type and its address after redirects. */
class FetchResult(val code: Int, val bytes: ByteArray?, val contentType: String?, val url: String? = null)
