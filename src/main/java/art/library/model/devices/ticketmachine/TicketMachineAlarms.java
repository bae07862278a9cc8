/*
 * Ticket machine alarms as public long fields, which Device.setAlarm reaches by field name through
 * reflection. A field's name is therefore the alarm name that callers pass, and renaming a field
 * changes that contract. Every alarm starts off. The test sets alarms by these names and checks
 * the status groups derived from them.
 */
package art.library.model.devices.ticketmachine;

/**
 * Each alarm is the timestamp it was set at; 0 = off.
 */
public class TicketMachineAlarms {

    public long alarm_offline = 0L;
    public long alarm_invalid = 0L;
    public long alarm_printer_offline = 0L;
    public long alarm_printer_paper_warning = 0L;
    public long alarm_printer_paper_alarm = 0L;
    public long alarm_printer_paper_drag_motor = 0L;
    public long alarm_printer_emitter_motor = 0L;
    public long alarm_printer_cover = 0L;
    public long alarm_printer_notch_place_over_sensor = 0L;
    public long alarm_printer_spooling = 0L;
    public long alarm_printer_head_temperature = 0L;
    public long alarm_printer_power_supply_voltage = 0L;
    public long alarm_printer_paper_jam = 0L;
    public long alarm_printer_notch_search = 0L;
    public long alarm_printer_cutter = 0L;
    public long alarm_printer_bulkhead_paper_path = 0L;
    public long alarm_printer_ram = 0L;
    public long alarm_printer_eprom = 0L;
    public long alarm_printer_emitter = 0L;

}
