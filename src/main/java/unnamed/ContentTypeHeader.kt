package unnamed

/** A Content-Type value as sent, and the charset it declares, if any. */
class ContentTypeHeader(val contentTypeHeader: String) {
    val charset: String? = CHARSET.find(contentTypeHeader)?.groupValues?.get(1)

    private companion object {
        val CHARSET = Regex("charset\\s*=\\s*[\"']?([^\"';,\\s]+)", RegexOption.IGNORE_CASE)
    }
}
