/* Stand-in for the PK server, which is not here: it keeps the requests that it is sent, in order,
 * and push() hands a PK notify, as the server would send it, to the connected receiver. */
package example.pk

class PkServer {
    class Notify(
        val state: Int, val division: Int = 0, val phase: Int = 0, val effectTypeV2: Int = 0,
        val growthValue: Long = 0, val rnick: String = "", val revenge: Boolean = false
    )

    data class Request(val name: String, val uid: Long)

    val requests = ArrayList<Request>()
    private var receiver: ((Notify) -> Unit)? = null

    fun connect(receiver: (Notify) -> Unit) {
        this.receiver = receiver
    }

    fun send(request: Request) {
        requests.add(request)
    }

    fun push(notify: Notify) {
        receiver?.invoke(notify)
    }
}
