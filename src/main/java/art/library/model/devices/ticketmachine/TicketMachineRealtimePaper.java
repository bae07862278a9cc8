/*
 * Paper realtime: the timestamp of the last change in the paper state.
 */
package art.library.model.devices.ticketmachine;

public class TicketMachineRealtimePaper {

    public long timestampLastChange = 0L;

}
