/*
 * Where to reach a ticket machine's source: host address, TCP port and timeout.
 */
package art.library.model.devices.ticketmachine.information;

public class TickeMachineInformationConnection {

    public String address = null;
    public int port = 0;
    /** Read timeout in milliseconds. */
    public int timeout = 0;

}
