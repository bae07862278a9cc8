package art.library.model.devices;

public abstract class Device {

    public DeviceInformation information = null;
    public long lastTimestampUpdate = 0L;

    public abstract Object getDeviceAlarms();

    public String getIdentifier() {
        return (this.information.identifier);
    }

    public long getLastTimestampUpdate() {
        return (this.lastTimestampUpdate);
    }

    /**
     * Sets the alarms' field of that name to the timestamp; 0 is off.
     */
    public void setAlarm(String name, long timestamp) {
        try {
            // The alarm is a public long field of the alarms object. A field of another type fails
            // in setLong.
            this.getDeviceAlarms().getClass().getField(name).setLong(this.getDeviceAlarms(), timestamp);
        } catch (ReflectiveOperationException exception) {
            // An unknown field name becomes IllegalArgumentException carrying that name.
            throw new IllegalArgumentException(name, exception);
        }
    }

    /**
     * False clears the alarm; true sets it to now unless it is already set.
     */
    public void setAlarm(String name, boolean value) {
        try {
            long timestamp = this.getDeviceAlarms().getClass().getField(name).getLong(this.getDeviceAlarms());
            // An existing timestamp is kept, so the alarm shows when it first went on.
            this.setAlarm(name, (!value) ? 0L : (timestamp > 0L) ? timestamp : System.currentTimeMillis());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException(name, exception);
        }
    }

}
