package unnamed

import java.io.InputStream
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/** The connections the proxy is serving, so that stopping it can close them. */
class ClientRegistry {
    val clients: MutableList<Client> = CopyOnWriteArrayList()

    class Client(val socket: Socket, val stream: InputStream)
}
