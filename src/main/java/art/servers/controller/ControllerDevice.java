/*
 * One thread per device; the device never changes, and Shared.getDeviceController finds
 * controllers by its identifier.
 */
package art.servers.controller;

import art.library.model.devices.Device;

public class ControllerDevice extends Thread {

    /** Set to end the controller's thread. */
    protected volatile boolean exit = false;
    private final Device device;

    public ControllerDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return (this.device);
    }

}
