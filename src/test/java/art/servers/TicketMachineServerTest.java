/*
 * Runs the whole server in this process against two fake ticket machine sources, A and B, each
 * served by its own ControllerListener on a free port. The configuration and the device list are
 * written under the server's data folder. All tests share that one running server, its model and
 * both sources, so each test waits for polls through await instead of checking at once. Tests that
 * rewrite the device list or set the failing flag restore them before they end.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.*;

import art.library.interop.*;
import art.library.interop.serialization.*;
import art.library.model.devices.*;
import art.library.model.devices.ticketmachine.TicketMachine;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ControllerListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the server once with its own data files and sources; C's port has no listener.
 */
public class TicketMachineServerTest {

    /**
     * Matches the application name that startFailsWithoutConfiguration restores, so the server
     * reads its files here.
     */
    static final File FOLDER = new File("data/art.servers.ticketmachineserver");
    static final Source sourceA = new Source();
    static final Source sourceB = new Source();
    static int port, portA, portB, portC;

    /** A ticket machine's source: the alarms that a test sets, stamped when set. */
    public static class Source extends art.servers.controller.ListenerImplementation {

        /**
         * Replaced whole by set and never changed in place, so listener threads see either the old
         * machine or the new one.
         */
        volatile TicketMachine ticketmachine = new TicketMachine();
        volatile boolean fail = false;
        /**
         * Each timestamp that a poll sent, in arrival order; listener threads add to it.
         */
        final List<Long> timestamps = new CopyOnWriteArrayList<>();

        /**
         * Builds a fresh machine so that alarms not named stay 0. It stamps the machine and its
         * paper realtime with one instant and returns that instant for tests to wait on.
         */
        long set(String... alarms) {
            TicketMachine ticketmachine = new TicketMachine();
            for (String alarm : alarms) {
                ticketmachine.setAlarm(alarm, true);
            }
            ticketmachine.lastTimestampUpdate = ticketmachine.realtime.paper.timestampLastChange = System.currentTimeMillis();
            this.ticketmachine = ticketmachine;
            return (ticketmachine.lastTimestampUpdate);
        }

        public InteropResponse getDevices(InteropParameters parameters) throws SerializationException {
            if (this.fail) {
                // The listener turns this into an error answer carrying this text.
                throw new SerializationException("Source failure");
            }
            long timestamp = Long.parseLong((String) parameters.getParameterValue("timestamp"));
            this.timestamps.add(timestamp);
            // Only a machine stamped after the caller's timestamp is sent: stamp 500 asked with
            // 500 gives an empty array.
            return (new InteropResponse((this.ticketmachine.lastTimestampUpdate > timestamp) ? new Object[]{this.ticketmachine} : new Object[0]));
        }

        public InteropResponse getDeviceRealtime(InteropParameters parameters) {
            // Answered whatever the timestamp.
            return (new InteropResponse(this.ticketmachine.realtime));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        port = freePort();
        portA = freePort();
        portB = freePort();
        portC = freePort();
        // Both sources start with no alarms.
        sourceA.set();
        sourceB.set();
        // The implementation is set after the listener has started; a request arriving before then
        // gets an error answer.
        new ControllerListener(portA).setListenerImplementation(sourceA);
        new ControllerListener(portB).setListenerImplementation(sourceB);
        FOLDER.mkdirs();
        // The port here is the server's own listener port.
        Files.writeString(new File(FOLDER, "configuration.json").toPath(), "{\"general\": {\"language\": \"en\"}, \"listener\": {\"port\": " + port + "}}");
        writeDevices("A", portA, "B", portB);
        TicketMachineServer.main(new String[0]);
        // Status starts at 0, so paper 1 means a status with no paper fault has been derived for
        // the device, and startup is over for both devices.
        await(() -> (device("A").status.paper == 1) && (device("B").status.paper == 1));
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed again before that port is
        // used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return (socket.getLocalPort());
        }
    }

    static void writeDevices(Object... devices) throws Exception {
        String json = "";
        for (int i = 0; i < devices.length; i += 2) {
            // Takes pairs of identifier and port, and %1$s repeats the identifier as the name. For
            // example, writeDevices("A", 4000) gives one entry named A, polled every second on
            // port 4000.
            json += ((i == 0) ? "" : ",") + String.format("{\"identifier\": \"%s\", \"name\": \"%1$s\", \"polling\": 1, "
                    + "\"connection\": {\"address\": \"127.0.0.1\", \"port\": %s, \"timeout\": 2000}}", devices[i], devices[i + 1]);
        }
        Files.writeString(new File(FOLDER, "ticketmachines.json").toPath(), "[" + json + "]");
    }

    static TicketMachine device(String identifier) {
        // Returns the model's live device, not a copy, or null when it is absent.
        return ((TicketMachine) Arrays.stream(Shared.model.getDevices(Long.MIN_VALUE)).filter(device -> device.getIdentifier().equals(identifier)).findFirst().orElse(null));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 seconds, checking every 100 ms.
        long end = System.currentTimeMillis() + 15000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "Timed out");
            Thread.sleep(100L);
        }
    }

    static Object[] call(String operation, String name, String value) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            InteropParameters parameters = new InteropParameters();
            parameters.addParameter(new InteropParameter("operation", operation));
            parameters.addParameter(new InteropParameter(name, value));
            // The listener ignores the method name sent here; the operation parameter chooses the
            // call.
            return (Serialization.invoke("get", parameters, socket).getValue());
        }
    }

    @Test
    void startRunsOneControllerPerTicketMachineAndListens() throws Exception {
        // Sorted so that the check holds whatever order the controllers started in.
        assertArrayEquals(new String[]{"A", "B"}, Shared.lcontroller.stream().map(controller -> controller.getDevice().getIdentifier()).sorted().toArray());
        assertTrue(Shared.lcontroller.stream().allMatch(Thread::isAlive));
        // Connecting shows that the server's listener is bound.
        new Socket("127.0.0.1", port).close();
    }

    @Test
    void startFailsWithoutConfiguration() {
        Shared.setApplicationName("missing");
        try {
            assertThrows(FileNotFoundException.class, () -> Server.preinitialise(new String[0], Configuration.class));
        } finally {
            // Restored so that the shared server's name stays as the other tests expect.
            Shared.setApplicationName("art.servers.ticketmachineserver");
        }
    }

    @Test
    void pollCopiesAlarmsDerivesStatusAndSendsTheNewestTimestamp() throws Exception {
        long timestamp = sourceA.set("alarm_printer_paper_jam", "alarm_printer_cutter");
        // Once a poll sends this stamp, the server holds the machine set at it.
        await(() -> sourceA.timestamps.contains(timestamp));
        TicketMachine device = device("A");
        assertTrue(device.alarms.alarm_printer_paper_jam > 0 && device.alarms.alarm_printer_cutter > 0);
        // Both values are non-negative, so a zero sum means both alarms are off.
        assertEquals(0L, device.alarms.alarm_printer_emitter_motor + device.alarms.alarm_offline);
        // The expected paper, hardware and printer statuses: faults in the paper and printer
        // groups, none in hardware.
        assertArrayEquals(new int[]{2, 1, 2}, new int[]{device.status.paper, device.status.hardware, device.status.printer});
        assertEquals(timestamp, device.realtime.paper.timestampLastChange);
    }

    @Test
    void sourceFailingMarksOfflineAndTheNextGoodCycleClearsIt() throws Exception {
        sourceA.fail = true;
        await(() -> device("A").alarms.alarm_offline > 0);
        // Set on the live device to check that the next good poll clears it along with offline.
        device("A").alarms.alarm_invalid = 1L;
        sourceA.fail = false;
        await(() -> device("A").alarms.alarm_offline == 0);
        assertEquals(0L, device("A").alarms.alarm_invalid);
    }

    @Test
    void deviceListChangesWhileRunning() throws Exception {
        TicketMachine deviceA = device("A");
        ControllerDevice controllerB = Shared.getDeviceController("B");
        // C's port has no listener, so C must come up offline while B's controller stops.
        writeDevices("A", portA, "C", portC);
        await(() -> !controllerB.isAlive() && (device("C") != null) && (device("C").alarms.alarm_offline > 0));
        assertEquals(null, device("B"));
        writeDevices("A", portA, "B", portB);
        await(() -> (device("B") != null) && (device("B").status.paper == 1) && (device("C") == null));
        assertTrue(Shared.getDeviceController("B").isAlive());
        // A stayed listed through both rewrites, so the model kept the same object.
        assertSame(deviceA, device("A"));
    }

    @Test
    void sendCommandsAnswersNoActionsOrUnknownDevice() throws Exception {
        assertEquals(0, call("sendCommands", "device", "A").length);
        // An unknown device is answered with a result of code 2 and the lookup's message.
        DeviceActionResult result = (DeviceActionResult) call("sendCommands", "device", "unknown")[0];
        assertEquals(2, result.code);
        assertEquals("Device not found", result.message);
    }

    @Test
    void getDevicesAnswersWhatChangedAfterTheTimestamp() throws Exception {
        // Timestamp 0 returns both devices, since every device is stamped later.
        Object[] devices = call("getDevices", "timestamp", "0");
        assertEquals(2, devices.length);
        long newest = Arrays.stream(devices).mapToLong(device -> ((Device) device).lastTimestampUpdate).max().getAsLong();
        long timestamp = sourceB.set("alarm_printer_emitter_motor");
        await(() -> device("B").status.hardware == 2);
        // Asking with the newest stamp already seen returns only what changed since then, which is
        // B.
        devices = call("getDevices", "timestamp", String.valueOf(newest));
        assertEquals(1, devices.length);
        assertEquals(timestamp, ((TicketMachine) devices[0]).realtime.paper.timestampLastChange);
    }

    @Test
    void imagesFolderIsAbsoluteWithTrailingSlash() {
        String folder = art.servers.tickermachineserver.Shared.getImagesFolder();
        assertTrue(new File(folder).isAbsolute() && folder.endsWith("/data/art.servers.ticketmachineserver/images/"), folder);
    }

}
