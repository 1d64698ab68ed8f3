package unnamed

/** The HTTP statuses the embedded server answers with. */
enum class ErrorCode { OK, PARTIAL_CONTENT, BAD_REQUEST, INTERNAL_ERROR }
