/*
 * A server-side failure that carries only a message, such as a device not found.
 */
package art.servers;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

}
