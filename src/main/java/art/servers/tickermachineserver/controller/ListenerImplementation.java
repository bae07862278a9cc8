/*
 * Handles incoming sendCommands requests. It looks up the controller registered for the device
 * identifier in the parameters and returns that controller's actions wrapped in a response.
 */
package art.servers.tickermachineserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.DeviceActionResult;
import art.servers.ServerException;
import art.servers.tickermachineserver.Shared;

public class ListenerImplementation extends art.servers.controller.ListenerImplementation {

    public ListenerImplementation() {
    }

    public InteropResponse sendCommands(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            String identifier = (String) parameters.getParameterValue("device");
            // The registered controller is assumed to be a ControllerTicketMachine. Any other type
            // fails the cast and ends up in the generic exception path.
            ControllerTicketMachine controller = (ControllerTicketMachine) Shared.getDeviceController(identifier);
            return (new InteropResponse(controller.sendCommands(parameters)));
        } catch (ServerException serverException) {
            // A ServerException becomes a normal response carrying a DeviceActionResult with code
            // 0x02 and the message translated into the request language, rather than an error.
            return (new InteropResponse(new DeviceActionResult((byte) 0x02, Shared.getMessage(language, serverException.getMessage()))));
        } catch (Exception exception) {
            // Any other exception is rethrown as a SerializationException with the translated
            // message and the original exception as its cause.
            throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
        }
    }

}
