/*
 * Stand-in for a ticket machine's remote source, a device that is not rebuilt here. It answers
 * getDevices and getDeviceRealtime through the server's own ControllerListener, from a JSON file of
 * alarm values (0 = off) that a person edits while it runs. The file's modification time stamps the
 * device and its paper realtime, and an answer holds only what changed after the caller's timestamp.
 * Run: java -cp target/ticketmachineserver.jar stubs/TicketMachineSource.java PORT FILE
 */

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.ticketmachine.TicketMachine;
import art.library.model.devices.ticketmachine.TicketMachineAlarms;
import art.library.model.devices.ticketmachine.TicketMachineRealtime;
import art.servers.controller.ControllerListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;

public class TicketMachineSource extends art.servers.controller.ListenerImplementation {

    private final File file;

    public TicketMachineSource(File file) {
        this.file = file;
    }

    public static void main(String[] args) throws Exception {
        new ControllerListener(Integer.parseInt(args[0])).setListenerImplementation(new TicketMachineSource(new File(args[1])));
        System.out.println("Ticket machine source on port " + args[0] + " from " + args[1]);
    }

    public InteropResponse getDevices(InteropParameters parameters) throws SerializationException {
        TicketMachine ticketmachine = new TicketMachine();
        try {
            ticketmachine.alarms = new ObjectMapper().readValue(this.file, TicketMachineAlarms.class);
        } catch (Exception exception) {
            throw new SerializationException(exception.getMessage(), exception);
        }
        ticketmachine.lastTimestampUpdate = this.file.lastModified();
        return (this.changed(parameters, ticketmachine.lastTimestampUpdate, ticketmachine));
    }

    public InteropResponse getDeviceRealtime(InteropParameters parameters) {
        TicketMachineRealtime realtime = new TicketMachineRealtime();
        realtime.paper.timestampLastChange = this.file.lastModified();
        return (this.changed(parameters, realtime.paper.timestampLastChange, realtime));
    }

    /**
     * The value when it is stamped after the caller's timestamp, else nothing.
     */
    private InteropResponse changed(InteropParameters parameters, long timestamp, Object value) {
        return (new InteropResponse((timestamp > Long.parseLong((String) parameters.getParameterValue("timestamp"))) ? new Object[]{value} : new Object[0]));
    }

}
