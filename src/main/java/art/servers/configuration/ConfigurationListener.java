/*
 * The listener section: the TCP port that the server's own ControllerListener binds.
 */
package art.servers.configuration;

public class ConfigurationListener {

    public int port = 0;

}
