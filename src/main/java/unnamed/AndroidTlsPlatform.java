/*
 * Adapts the OkHttp platform hooks to Android by routing TLS socket work through socket adapters
 * chosen once, at construction. The constructor lists candidates in a fixed priority order and
 * keeps only those that report support. configureTlsExtensions and getSelectedProtocol then each
 * hand the socket to the first kept adapter that matches it. Chain cleaning prefers the Android
 * trust manager extensions and falls back to a basic cleaner, and cleartext checks defer to the
 * platform network security policy.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.*;
import okhttp3.internal.tls.BasicCertificateChainCleaner;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class AndroidTlsPlatform extends Platform {
    public static final boolean CLEARTEXT_SUPPORTED;
    public final ArrayList providers;

    public AndroidTlsPlatform() {
        super();
        Object[] providersArray;
        // The API 29 adapter is only created on Android with SDK 29 or newer; otherwise this slot
        // holds null, which listOfNotNull drops below.
        Android10SocketAdapter api29 = (Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29) ? new Android10SocketAdapter() : null;
        // Array order sets priority: the first adapter in this order that matches a socket is the
        // one used by the lookups below.
        providersArray = new SocketAdapter[]{api29, new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())};
        List providers = CollectionsKt.listOfNotNull(providersArray);

        // Support is checked only here, so an adapter unsupported at construction is never
        // consulted later.
        ArrayList supportedProviders = new ArrayList();
        for (Object o : providers) {
            if (((SocketAdapter) o).isSupported()) {
                supportedProviders.add(o);
            }
        }
        this.providers = supportedProviders;
    }

    @Override
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions extensions = null;
        // The X509TrustManagerExtensions constructor throws IllegalArgumentException for trust
        // managers it cannot wrap; that leaves extensions null and selects the basic cleaner
        // below.
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
        }
        CertificateChainCleaner cleaner = extensions != null ? new AndroidCertificateChainCleaner(trustManager, extensions) : null;
        if (cleaner != null) {
            return cleaner;
        }
        return new BasicCertificateChainCleaner(buildTrustRootIndex(trustManager));
    }

    @Override
    public final void configureTlsExtensions(SSLSocket socket, String host, List protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        Object provider = null;
        // Linear scan for the first adapter whose matchesSocket accepts this socket; with no
        // match, nothing is configured.
        Iterator it = providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((SocketAdapter) next).matchesSocket(socket)) {
                provider = next;
                break;
            }
        }
        SocketAdapter selected = (SocketAdapter) provider;
        if (selected != null) {
            selected.configureTlsExtensions(socket, host, protocols);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        Object provider = null;
        // Same first-match lookup as configureTlsExtensions; with no matching adapter, or none
        // kept at all, the protocol is reported as null.
        Iterator it = providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((SocketAdapter) next).matchesSocket(socket)) {
                provider = next;
                break;
            }
        }
        SocketAdapter selected = (SocketAdapter) provider;
        if (selected != null) {
            return selected.getSelectedProtocol(socket);
        }
        return null;
    }

    @Override
    public final boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    static {
        // True only on Android at SDK 29 or newer, the same condition that enables the API 29
        // adapter.
        boolean isAndroid = Platform.Companion.isAndroid();
        boolean supported = false;
        if (isAndroid && Build.VERSION.SDK_INT >= 29) {
            supported = true;
        }
        CLEARTEXT_SUPPORTED = supported;
    }
}
