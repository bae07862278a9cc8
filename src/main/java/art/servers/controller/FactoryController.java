package art.servers.controller;

import art.library.model.devices.Device;
import art.servers.Shared;

public abstract class FactoryController extends Thread {

    public abstract ControllerDevice addController(Device device);

    public abstract void removeController(ControllerDevice controller);

    /**
     * Adds a controller for each device of the model, then every second follows the device list
     * file: a controller for each device added, and removeController for each controller whose
     * device left the model.
     */
    public void run() {
        // Long.MIN_VALUE lets every device pass the strictly-greater filter.
        for (Device device : Shared.model.getDevices(Long.MIN_VALUE)) {
            this.addController(device);
        }
        while (!this.isInterrupted()) {
            try {
                sleep(1000L);
                for (Device device : Shared.model.reload()) {
                    this.addController(device);
                }
                for (ControllerDevice controller : Shared.lcontroller) {
                    if (!Shared.model.existsDevice(controller.getDevice().getIdentifier())) {
                        // The controller leaves the list before removeController runs, so lookups
                        // stop finding it. The copy-on-write list allows removal inside this loop.
                        Shared.lcontroller.remove(controller);
                        this.removeController(controller);
                    }
                }
            } catch (InterruptedException exception) {
                // An interrupt during sleep ends the thread; other failures are printed and the
                // loop goes on.
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
