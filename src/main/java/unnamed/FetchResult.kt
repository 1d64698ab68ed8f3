package unnamed

/** What the cast proxy fetched upstream: the status (-1 when every try failed), the body and its type. */
class FetchResult(val code: Int, val bytes: ByteArray?, val contentType: String?)
