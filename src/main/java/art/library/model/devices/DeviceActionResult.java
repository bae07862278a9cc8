/*
 * A device action's outcome as a numeric code and a message, both public fields so Serialization
 * writes them.
 */
package art.library.model.devices;

public class DeviceActionResult {

    public byte code = 0;
    public String message = null;

    public DeviceActionResult() {
    }

    public DeviceActionResult(byte code, String message) {
        this.code = code;
        this.message = message;
    }

}
