/*
 * Starts the ticket machine server. It sets the application identity, runs the base server's
 * two-stage initialisation around creating the device model, then wires the request listener and
 * starts the controller factory. Any exception during startup is shown in a dialog with its full
 * stack trace, and the process then exits.
 */
package art.servers;

import art.library.gui.flat.FlatDialog;
import art.servers.configuration.Configuration;

public class TicketMachineServer extends art.servers.Server {

    public static void main(String args[]) {
        try {
            art.servers.tickermachineserver.Shared.setApplicationCode("4EMG42W8urJM535dQfrWkmL7eDwSzBes");
            art.servers.tickermachineserver.Shared.setApplicationName("art.servers.ticketmachineserver");
            // The model is built on the next line from Shared.configuration, so this base
            // initialisation has to run before it.
            preinitialise(args, Configuration.class);
            art.servers.tickermachineserver.Shared.model = new art.servers.tickermachineserver.Model(
                    art.servers.tickermachineserver.Shared.configuration);
            postinitialise(args);
            art.servers.tickermachineserver.Shared.controllerListener.setListenerImplementation(new art.servers.tickermachineserver.controller.ListenerImplementation());
            art.servers.tickermachineserver.Shared.model.factoryController = new art.servers.tickermachineserver.controller.FactoryController();
            // Starting the factory comes last, once the model and the listener implementation are
            // in place for the controllers it creates.
            art.servers.tickermachineserver.Shared.model.factoryController.start();
        } catch (Exception exception) {
            // The stack trace is printed into a string so that the dialog can show it below the
            // exception message.
            java.io.StringWriter stringWriter = new java.io.StringWriter();
            java.io.PrintWriter printWriter = new java.io.PrintWriter(stringWriter);
            exception.printStackTrace(printWriter);
            FlatDialog.showDialog(null, art.servers.tickermachineserver.Shared.getMessage("Error"), exception.getMessage() + "\n\n" + stringWriter.toString(), true, (byte) 0);
            System.exit(0);
        }
    }

}
