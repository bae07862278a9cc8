/*
 * The root of configuration.json: the general settings and the listener section.
 */
package art.servers.configuration;

public class Configuration {

    public ConfigurationGeneral general = new ConfigurationGeneral();
    public ConfigurationListener listener = new ConfigurationListener();

}
