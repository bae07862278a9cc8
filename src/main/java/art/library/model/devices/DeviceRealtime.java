/*
 * An empty base type for a device's realtime data.
 */
package art.library.model.devices;

public class DeviceRealtime {

}
