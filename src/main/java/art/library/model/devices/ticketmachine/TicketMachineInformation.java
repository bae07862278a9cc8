/*
 * Ticket machine settings read from the device list file: the polling interval and the connection,
 * added to the identifier and name.
 */
package art.library.model.devices.ticketmachine;

import art.library.model.devices.DeviceInformation;
import art.library.model.devices.ticketmachine.information.TickeMachineInformationConnection;

public class TicketMachineInformation extends DeviceInformation {

    /** Seconds between polls. */
    public int polling = 0;
    public TickeMachineInformationConnection connection = null;

}
