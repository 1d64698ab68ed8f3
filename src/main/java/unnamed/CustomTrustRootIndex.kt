/*
 * Finds the trusted root for a certificate by calling a lookup method reflectively on the trust
 * manager and returning that anchor's certificate.
 */
package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.TrustRootIndex

data class CustomTrustRootIndex(val trustManager: X509TrustManager, val findByIssuerAndSignatureMethod: Method) : TrustRootIndex {
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        return try {
            // An access failure becomes an AssertionError, but an exception thrown by the lookup
            // itself makes the result null.
            val ta = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor
            ta.trustedCert
        } catch (e: IllegalAccessException) {
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) { null }
    }
}
