/*
 * A device action type with no fields or methods of its own.
 */
package art.library.model.devices;

public class DeviceAction {

}
