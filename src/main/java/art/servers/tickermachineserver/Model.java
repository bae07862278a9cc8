/*
 * Device model for ticket machines, giving the base model a collection name and the ticket machine
 * device and information class names.
 */
package art.servers.tickermachineserver;

import art.library.model.devices.ticketmachine.TicketMachine;
import art.library.model.devices.ticketmachine.TicketMachineInformation;
import art.servers.configuration.Configuration;

public class Model extends art.servers.Model {

    public Model(Configuration configuration) throws Exception {
        super(configuration, "ticketmachines", TicketMachine.class.getName(), TicketMachineInformation.class.getName());
    }

}
