package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Provider order matters: socket configuration and protocol selection both use the first provider
 * whose matchesSocket accepts the socket. Support is checked once here, so providers that report
 * unsupported never take part later.
 */
public final class AndroidTlsPlatform extends AbstractTlsPlatform {
    public static final boolean CLEARTEXT_SUPPORTED;
    public final ArrayList providers;

    public AndroidTlsPlatform() {
        super(0);
        Object[] providersArray;
        // The API 29 provider exists only on Android 29 and above, the same condition that sets
        // CLEARTEXT_SUPPORTED.
        Api29TlsProvider api29 = (PlatformSupport.isAndroid() && Build.VERSION.SDK_INT >= 29) ? new Api29TlsProvider() : null;
        providersArray = new TlsProvider[]{api29, new ProviderAdapter(SocketFactoryProvider.INSTANCE), new ProviderAdapter(ConscryptProviderHolder.INSTANCE), new ProviderAdapter(DefaultTlsProvider.INSTANCE)};
        ArrayList providers = ListUtils.asArrayList(providersArray);

        ArrayList supportedProviders = new ArrayList();
        for (Object o : providers) {
            if (((TlsProvider) o).isSupported()) {
                supportedProviders.add(o);
            }
        }
        this.providers = supportedProviders;
    }

    @Override
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions extensions = null;
        // X509TrustManagerExtensions rejects trust managers it cannot wrap with
        // IllegalArgumentException; those fall back to the basic cleaner below.
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
        }
        CertificateChainCleaner cleaner = extensions != null ? new ReflectiveChainCleaner(trustManager, extensions) : null;
        if (cleaner != null) {
            return cleaner;
        }
        return new BasicChainCleaner(defaultChainCleaner(trustManager));
    }

    @Override
    public final void configureTlsSocket(SSLSocket socket, String host, List protocols) {
        Checks.checkNotNullParameter(protocols, "protocols");
        Object provider = null;
        Iterator it = providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((TlsProvider) next).matchesSocket(socket)) {
                provider = next;
                break;
            }
        }
        TlsProvider selected = (TlsProvider) provider;
        if (selected != null) {
            selected.configureSocket(socket, host, protocols);
        }
    }

    @Override
    public final String selectProtocol(SSLSocket socket) {
        Object provider = null;
        Iterator it = providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((TlsProvider) next).matchesSocket(socket)) {
                provider = next;
                break;
            }
        }
        TlsProvider selected = (TlsProvider) provider;
        if (selected != null) {
            return selected.getSelectedProtocol(socket);
        }
        return null;
    }

    @Override
    public final boolean isCleartextTrafficPermitted2(String hostname) {
        Checks.checkNotNullParameter(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    static {
        // True only on Android API 29 and above.
        boolean isAndroid = PlatformSupport.isAndroid();
        boolean supported = false;
        if (isAndroid && Build.VERSION.SDK_INT >= 29) {
            supported = true;
        }
        CLEARTEXT_SUPPORTED = supported;
    }
}
