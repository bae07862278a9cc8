/*
 * Runs one polling thread per ticket machine. Each cycle opens a TCP socket to the machine's
 * configured address unless one is already connected, and requests the devices changed since the
 * last timestamp and then the realtime data. It copies the reported alarms onto a clone of the
 * model's device, derives paper, hardware and printer status levels from them, and writes the
 * clone back through the model as online. Any failure closes the socket and writes the clone back
 * as offline, so the next cycle reconnects. The loop ends when the thread is interrupted, exit is
 * set, or the model no longer holds the device.
 */
package art.servers.tickermachineserver.controller;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceRealtime;
import art.library.model.devices.ticketmachine.TicketMachine;
import art.library.model.devices.ticketmachine.TicketMachineAlarms;
import art.library.model.devices.ticketmachine.TicketMachineRealtime;
import art.library.model.devices.ticketmachine.information.TickeMachineInformationConnection;
import art.servers.controller.ControllerDevice;

import java.net.Socket;
import java.util.Arrays;
import java.util.Date;

public class ControllerTicketMachine extends ControllerDevice {

    /**
     * Kept open across polling cycles. connect reuses it while connected is true, and disconnect
     * nulls it after any failure.
     */
    private Socket socket = null;
    private TicketMachine device = null;
    private String name = null;
    /**
     * Newest device update time seen so far. It is sent with each getDevices request and advances
     * only when a poll succeeds.
     */
    private long lastUpdateTimestampDevices = 0L;
    /**
     * Cursor for realtime requests, advanced from the paper timestampLastChange of each reply.
     */
    private long lastUpdateTimestampDevicesRealtime = 0L;

    private boolean connected = false;
    /**
     * While true, the next online or offline call logs its message whatever the previous state
     * was.
     */
    private boolean firstTime = false;

    public ControllerTicketMachine(art.library.model.devices.Device device) {
        super(device);
        this.device = (TicketMachine) device;
        // Used both as the trace prefix and as the service parameter of every request sent to the
        // machine.
        this.name = art.servers.tickermachineserver.Shared.getMessage("Controller ticketmachine") + " " + device.information.name;
    }

    public TicketMachine getTicketMachine() {
        return (this.device);
    }

    public void run() {
        art.servers.tickermachineserver.Shared.traceInformation(this.name, "Starting");
        while (!this.isInterrupted() && !exit) {
            long timestampStart = System.currentTimeMillis();
            this.lastUpdateTimestampDevices = this.updateStatus(this.lastUpdateTimestampDevices);
            // polling is in seconds and is measured from the start of the cycle, so time spent in
            // updateStatus counts toward it. For example, polling 10 ends the wait 10000 ms after
            // timestampStart.
            long timestampStop = timestampStart + (this.device.getDeviceInformation().polling * 1000);
            // Sleeping in 50 ms steps lets a set exit flag end the wait within about 50 ms rather
            // than after the whole interval.
            while (System.currentTimeMillis() < timestampStop) {
                try {
                    if (!exit) {
                        sleep(50L);
                    } else {
                        break;
                    }
                } catch (Exception exception) {
                    // Catching the interruption clears the thread's interrupt flag, so it is
                    // raised again here for the outer loop condition to see.
                    this.interrupt();
                    break;
                }
            }
            // This check runs after every wait, so removing the device from the model stops this
            // thread within one polling interval.
            if (!art.servers.tickermachineserver.Shared.model.existsDevice(this.device.getIdentifier())) {
                art.servers.tickermachineserver.Shared.println(this.name, art.servers.tickermachineserver.Shared.getMessage("Device no longer exists"));
                exit = true;
            }
        }
        // Runs once the loop has ended, so the socket is released whichever exit condition stopped
        // it.
        this.disconnect();
        art.servers.tickermachineserver.Shared.traceInformation(this.name, "Finishing");
    }

    /**
     * Whatever the parameters, callers get an empty action array back.
     */
    public DeviceAction[] sendCommands(InteropParameters parameters) throws SerializationException {
        // EM PRINCIPIO NO SE ENVIAN ACCIONES / COMANDOS A LA MAQUIANA DE TICKERS
        return new DeviceAction[0];
    }

    private void connect() throws Exception {
        try {
            // A new socket is opened only when there is none or the last one was marked
            // disconnected. Otherwise the existing connection is reused.
            if ((this.socket == null) || (!this.connected)) {
                TickeMachineInformationConnection connection = this.device.getDeviceInformation().connection;
                this.socket = new Socket(connection.address, connection.port);
                // setSoTimeout takes milliseconds, so each blocking read on this socket throws
                // after at most this long, and updateStatus treats that as a failed poll.
                this.socket.setSoTimeout(connection.timeout);
                this.connected = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // The half-opened state is cleared before rethrowing, so the caller's failure path
            // sees a clean disconnected controller.
            try {
                this.disconnect();
            } catch (Exception exception2) {
            }
            throw exception;
        }
    }

    private void disconnect() {
        try {
            // When socket is null the resulting exception is swallowed as well, so disconnect can
            // be called in any state.
            this.socket.close();
        } catch (Exception exception) {
        }
        this.socket = null;
        this.connected = false;
    }

    private long updateStatus(long timestamp) {
        // All changes go to this clone, and updateDevice receives both the original and the clone.
        // The model's device is left untouched until online or offline hands the clone over.
        TicketMachine deviceclone = (TicketMachine) art.servers.tickermachineserver.Shared.model.cloneDevice(this.device.getIdentifier());
        try {
            System.out.println(new Date().toString() + " - 1.UpdateStatus: " + this.device.getIdentifier());
            this.connect();
            InteropParameters parameters = new InteropParameters();
            parameters.addParameter(new InteropParameter("service", this.name));
            parameters.addParameter(new InteropParameter("operation", "getDevices"));
            parameters.addParameter(new InteropParameter("language", art.servers.tickermachineserver.Shared.configuration.general.language));
            // Only changes newer than this value are requested. The first cycle sends 0.
            parameters.addParameter(new InteropParameter("timestamp", String.valueOf(timestamp)));
            InteropResponse response = Serialization.invoke("get", parameters, this.socket);
            System.out.println(new Date().toString() + " - 2.UpdateStatus: " + this.device.getIdentifier());
            // The response array is re-typed to Device[] so that each element can be cast. An
            // element of another type makes copyOf throw, which is handled as a failed poll.
            Device[] devices = Arrays.copyOf(response.getValue(), response.getValue().length, Device[].class);
            System.out.println(new Date().toString() + " - 3.UpdateStatus: " + this.device.getIdentifier() + " - " + devices.length);
            // Starts from the sent timestamp, so an empty reply returns it unchanged.
            long lastTimestampUpdate = timestamp;
            for (Device device : devices) {
                // Keeps the largest update time across devices. For example, a request sent with
                // 100 that gets devices updated at 150 and 120 returns 150.
                lastTimestampUpdate = Math.max(lastTimestampUpdate, device.getLastTimestampUpdate());
                TicketMachine ticketmachine = (TicketMachine) device;
                TicketMachineAlarms alarms = ticketmachine.getDeviceAlarms();
                // Alarm values are copied onto the clone by name. If several devices come back,
                // the values of the last one remain.
                deviceclone.setAlarm("alarm_printer_offline", ticketmachine.getDeviceAlarms().alarm_printer_offline);
                deviceclone.setAlarm("alarm_printer_paper_warning", ticketmachine.getDeviceAlarms().alarm_printer_paper_warning);
                deviceclone.setAlarm("alarm_printer_paper_alarm", ticketmachine.getDeviceAlarms().alarm_printer_paper_alarm);
                deviceclone.setAlarm("alarm_printer_paper_drag_motor", ticketmachine.getDeviceAlarms().alarm_printer_paper_drag_motor);
                deviceclone.setAlarm("alarm_printer_emitter_motor", ticketmachine.getDeviceAlarms().alarm_printer_emitter_motor);
                deviceclone.setAlarm("alarm_printer_cover", ticketmachine.getDeviceAlarms().alarm_printer_cover);
                deviceclone.setAlarm("alarm_printer_notch_place_over_sensor", ticketmachine.getDeviceAlarms().alarm_printer_notch_place_over_sensor);
                deviceclone.setAlarm("alarm_printer_spooling", ticketmachine.getDeviceAlarms().alarm_printer_spooling);
                deviceclone.setAlarm("alarm_printer_head_temperature", ticketmachine.getDeviceAlarms().alarm_printer_head_temperature);
                deviceclone.setAlarm("alarm_printer_power_supply_voltage", ticketmachine.getDeviceAlarms().alarm_printer_power_supply_voltage);
                deviceclone.setAlarm("alarm_printer_paper_jam", ticketmachine.getDeviceAlarms().alarm_printer_paper_jam);
                deviceclone.setAlarm("alarm_printer_notch_search", ticketmachine.getDeviceAlarms().alarm_printer_notch_search);
                deviceclone.setAlarm("alarm_printer_cutter", ticketmachine.getDeviceAlarms().alarm_printer_cutter);
                deviceclone.setAlarm("alarm_printer_bulkhead_paper_path", ticketmachine.getDeviceAlarms().alarm_printer_bulkhead_paper_path);
                deviceclone.setAlarm("alarm_printer_ram", ticketmachine.getDeviceAlarms().alarm_printer_ram);
                deviceclone.setAlarm("alarm_printer_eprom", ticketmachine.getDeviceAlarms().alarm_printer_eprom);
                deviceclone.setAlarm("alarm_printer_emitter", ticketmachine.getDeviceAlarms().alarm_printer_emitter);
                // Paper status is 2 when any of the paper alarm, warning or jam values is above
                // zero, and 1 otherwise. For example, warning 0, alarm 0 and jam 3 give 2.
                if ((alarms.alarm_printer_paper_alarm > 0) || (alarms.alarm_printer_paper_warning > 0) || (alarms.alarm_printer_paper_jam > 0)) {
                    deviceclone.getDeviceStatus().paper = 2;
                } else {
                    deviceclone.getDeviceStatus().paper = 1;
                }
                // Hardware status is 2 when either motor alarm is above zero, and 1 otherwise.
                if ((alarms.alarm_printer_paper_drag_motor > 0) || (alarms.alarm_printer_emitter_motor > 0)) {
                    deviceclone.getDeviceStatus().hardware = 2;
                } else {
                    deviceclone.getDeviceStatus().hardware = 1;
                }
                // Printer status is 2 when any of the remaining twelve printer alarms is above
                // zero, and 1 otherwise.
                if ((alarms.alarm_printer_offline > 0)
                        || (alarms.alarm_printer_cover > 0)
                        || (alarms.alarm_printer_notch_place_over_sensor > 0)
                        || (alarms.alarm_printer_spooling > 0)
                        || (alarms.alarm_printer_head_temperature > 0)
                        || (alarms.alarm_printer_power_supply_voltage > 0)
                        || (alarms.alarm_printer_notch_search > 0)
                        || (alarms.alarm_printer_cutter > 0)
                        || (alarms.alarm_printer_bulkhead_paper_path > 0)
                        || (alarms.alarm_printer_ram > 0)
                        || (alarms.alarm_printer_eprom > 0)
                        || (alarms.alarm_printer_emitter > 0)) {
                    deviceclone.getDeviceStatus().printer = 2;
                } else {
                    deviceclone.getDeviceStatus().printer = 1;
                }
            }
            // Realtime data is fetched on the same socket after the device list. Its failures are
            // caught inside getDeviceRealtime and do not mark the device offline.
            this.lastUpdateTimestampDevicesRealtime = this.getDeviceRealtime(deviceclone, this.lastUpdateTimestampDevicesRealtime);
            // Reached only after the getDevices request and the status derivation have finished,
            // so online is recorded only for a complete poll.
            this.online(deviceclone);

            // Becomes lastUpdateTimestampDevices in run and is sent as the cursor on the next
            // cycle.
            return (lastTimestampUpdate);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Closing here forces connect to open a new socket on the next cycle.
            this.disconnect();
            try {
                this.offline(deviceclone);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
            // Returning the input timestamp makes the next cycle request the same range again.
            return (timestamp);
        }
    }

    private long getDeviceRealtime(TicketMachine deviceclone, long timestamp) {
        try {
            InteropParameters parameters = new InteropParameters();
            parameters.addParameter(new InteropParameter("service", this.name));
            parameters.addParameter(new InteropParameter("operation", "getDeviceRealtime"));
            parameters.addParameter(new InteropParameter("language", art.servers.tickermachineserver.Shared.configuration.general.language));
            parameters.addParameter(new InteropParameter("identifier", deviceclone.getIdentifier()));
            parameters.addParameter(new InteropParameter("timestamp", String.valueOf(timestamp)));
            InteropResponse response = Serialization.invoke("get", parameters, this.socket);
            System.out.println(new Date().toString() + " - 1.UpdateRealtime: " + this.device.getIdentifier());
            DeviceRealtime[] devices = Arrays.copyOf(response.getValue(), response.getValue().length, DeviceRealtime[].class);
            System.out.println(new Date().toString() + " - 2.UpdateRealtime: " + this.device.getIdentifier() + " - " + devices.length);
            long lastTimestampUpdate = timestamp;
            for (DeviceRealtime device : devices) {
                TicketMachineRealtime ticketmachine = (TicketMachineRealtime) device;
                // The cursor follows only the paper timestampLastChange, so other realtime fields
                // do not move it.
                lastTimestampUpdate = Math.max(lastTimestampUpdate, ticketmachine.paper.timestampLastChange);
                // Each returned realtime object replaces the clone's realtime, so the last one in
                // the reply is kept.
                deviceclone.realtime = ticketmachine;
            }
            return (lastTimestampUpdate);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the cursor stays where it was and the clone keeps its previous realtime.
            return (timestamp);
        }
    }

    private void offline(TicketMachine deviceclone) throws SerializationException {
        // The offline message is logged only on the transition, while the stored device's
        // alarm_offline is not yet positive, or when firstTime is set.
        if ((this.device.alarms.alarm_offline <= 0L) || (this.firstTime)) {
            this.firstTime = false;
            String message = art.servers.tickermachineserver.Shared.getMessage("TicketMachine offline");
            art.servers.tickermachineserver.Shared.println(this.name, message);
        }
        // The alarm is set to the current time in milliseconds. Because it stays positive while
        // the machine is offline, online can detect the recovery.
        deviceclone.setAlarm("alarm_offline", System.currentTimeMillis());
        art.servers.tickermachineserver.Shared.model.updateDevice(this.device, deviceclone);
    }

    private void online(TicketMachine deviceclone) throws SerializationException {
        // The online message is logged only when the stored device was offline, or when firstTime
        // is set.
        if (this.device.alarms.alarm_offline > 0L || (this.firstTime)) {
            this.firstTime = false;
            String message = art.servers.tickermachineserver.Shared.getMessage("TicketMachine online");
            art.servers.tickermachineserver.Shared.println(this.name, message);
        }
        // A successful poll clears both the offline and the invalid alarms before the clone is
        // stored.
        deviceclone.setAlarm("alarm_offline", false);
        deviceclone.setAlarm("alarm_invalid", false);
        art.servers.tickermachineserver.Shared.model.updateDevice(this.device, deviceclone);
    }
}
