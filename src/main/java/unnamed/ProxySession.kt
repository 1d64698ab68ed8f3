package unnamed

/** One request to the proxy: the decoded path, the headers (lower-case names) and the query parameters. */
class ProxySession(val uri: String, val headers: Map<String, String>, val params: Map<String, List<String>>)
