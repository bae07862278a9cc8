/*
 * Starts the server in two steps that must run in order. Once the application name is set,
 * preinitialise reads the configuration, and postinitialise then opens the listener on the
 * configured port. A missing configuration file makes preinitialise throw FileNotFoundException.
 */
package art.servers;

import art.servers.configuration.Configuration;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;

public class Server {

    /**
     * Reads data/&lt;application name&gt;/configuration.json into Shared.configuration.
     */
    public static void preinitialise(String[] args, Class<? extends Configuration> configurationClass) throws Exception {
        Shared.configuration = new ObjectMapper().readValue(new File("data/" + Shared.getApplicationName() + "/configuration.json"), configurationClass);
    }

    public static void postinitialise(String[] args) throws Exception {
        Shared.controllerListener = new art.servers.controller.ControllerListener(Shared.configuration.listener.port);
    }

}
