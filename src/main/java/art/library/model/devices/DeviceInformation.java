/*
 * The identity of a device; Model keys its devices by identifier.
 */
package art.library.model.devices;

public class DeviceInformation {

    public String identifier = null;
    public String name = null;

}
