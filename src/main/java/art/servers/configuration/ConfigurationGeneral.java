/*
 * The general settings section, holding the configured language.
 */
package art.servers.configuration;

public class ConfigurationGeneral {

    public String language = null;

}
