package art.library.model.devices.ticketmachine;

/**
 * 2 = a fault in that group, 1 = none.
 */
public class TicketMachineStatus {

    /**
     * 0 until derived; the test waits for paper to reach 1.
     */
    public int paper = 0;
    public int hardware = 0;
    public int printer = 0;

}
