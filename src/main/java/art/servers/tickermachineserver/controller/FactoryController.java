/*
 * Creates one ControllerTicketMachine thread for each device passed in. Each controller is added
 * to the shared controller list before its thread starts. Removing a controller does nothing here.
 */
package art.servers.tickermachineserver.controller;

public class FactoryController extends art.servers.controller.FactoryController {

    public FactoryController() {
    }

    public art.servers.controller.ControllerDevice addController(art.library.model.devices.Device device) {
        art.servers.controller.ControllerDevice controller = null;
        try {
            System.out.println(device.getIdentifier());
            controller = new ControllerTicketMachine(device);
            art.servers.tickermachineserver.Shared.lcontroller.add(controller);
            // The thread is started only after registration, so lookups through the shared
            // controller list can find it as soon as it runs.
            controller.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return (controller);
    }

    public void removeController(art.servers.controller.ControllerDevice controller) {
    }

}
