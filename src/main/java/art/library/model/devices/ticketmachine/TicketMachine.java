/*
 * A ticket machine device whose information is a TicketMachineInformation; its alarms, status and
 * realtime start empty and are public fields, so Serialization writes them and Model.updateDevice
 * copies them.
 */
package art.library.model.devices.ticketmachine;

import art.library.model.devices.Device;

public class TicketMachine extends Device {

    public TicketMachineAlarms alarms = new TicketMachineAlarms();
    public TicketMachineStatus status = new TicketMachineStatus();
    public TicketMachineRealtime realtime = new TicketMachineRealtime();

    public TicketMachineInformation getDeviceInformation() {
        return ((TicketMachineInformation) this.information);
    }

    public TicketMachineAlarms getDeviceAlarms() {
        return (this.alarms);
    }

    public TicketMachineStatus getDeviceStatus() {
        return (this.status);
    }

}
