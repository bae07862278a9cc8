/*
 * Keeps the devices listed in a JSON file, keyed by identifier in file order, in step with that
 * file. Each device's lastTimestampUpdate marks its last change, and getDevices filters on it.
 * cloneDevice and updateDevice let a caller work on a deep copy and merge it back, stamping the
 * device only when its serialized form differs. Every method is synchronized on the model.
 */
package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceInformation;
import art.servers.configuration.Configuration;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Model {

    public art.servers.controller.FactoryController factoryController = null;
    private final File file;
    private final Class<?> deviceClass;
    private final Class<?> informationClass;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /**
     * -1 never equals what File.lastModified returns, so the first reload always reads the file.
     */
    private long lastModified = -1L;

    /**
     * Devices of the device class, one for each information object of data/&lt;application
     * name&gt;/&lt;name&gt;.json.
     */
    public Model(Configuration configuration, String name, String deviceClassName, String informationClassName) throws Exception {
        // The path is relative to the working directory, and the application name must be set
        // before this runs.
        this.file = new File("data/" + Shared.getApplicationName() + "/" + name + ".json");
        this.deviceClass = Class.forName(deviceClassName);
        this.informationClass = Class.forName(informationClassName);
        this.reload();
    }

    /**
     * Reads the device list again when its file changed since the last read: devices no longer
     * listed leave the model, kept ones keep their state. Returns the devices added.
     */
    public synchronized List<Device> reload() throws Exception {
        List<Device> added = new ArrayList<>();
        long modified = this.file.lastModified();
        if (modified == this.lastModified) {
            return (added);
        }
        // A plain mapper without Serialization's class names, so the file is ordinary JSON; a
        // property the class lacks makes the read fail.
        ObjectMapper mapper = new ObjectMapper();
        DeviceInformation[] informations = mapper.readValue(this.file, mapper.getTypeFactory().constructArrayType(this.informationClass));
        Map<String, Device> devices = new LinkedHashMap<>();
        for (DeviceInformation information : informations) {
            // A kept device is reused whole, its state and its information object alike.
            Device device = this.devices.get(information.identifier);
            if (device == null) {
                device = (Device) this.deviceClass.getConstructor().newInstance();
                device.information = information;
                // Stamped now, so the new device counts as changed for any earlier timestamp.
                device.lastTimestampUpdate = System.currentTimeMillis();
                added.add(device);
            }
            devices.put(information.identifier, device);
        }
        // The map is swapped only after the whole file has parsed, so a failed read leaves the
        // devices and lastModified as they were, and the next call retries.
        this.devices.clear();
        this.devices.putAll(devices);
        this.lastModified = modified;
        return (added);
    }

    public synchronized boolean existsDevice(String identifier) {
        return (this.devices.containsKey(identifier));
    }

    public synchronized Device[] getDevices(long timestamp) {
        // Only strictly later stamps pass: with stamps 100 and 200, timestamp 100 returns only the
        // second, and Long.MIN_VALUE returns all.
        return (this.devices.values().stream().filter(device -> device.lastTimestampUpdate > timestamp).toArray(Device[]::new));
    }

    /**
     * A deep copy of the device, or null when the model does not hold it.
     */
    public synchronized Device cloneDevice(String identifier) {
        try {
            // The mapper's class names let the abstract Device type read back as the concrete
            // class. An unknown identifier writes null and reads back as null.
            return (Serialization.mapper.readValue(Serialization.mapper.writeValueAsString(this.devices.get(identifier)), Device.class));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Copies the clone's state into the model's own device, stamping it when that changed it.
     */
    public synchronized void updateDevice(Device device, Device clone) throws SerializationException {
        try {
            // Aligns the stamps so that the text comparison below ignores them.
            clone.lastTimestampUpdate = device.lastTimestampUpdate;
            if (!Serialization.mapper.writeValueAsString(device).equals(Serialization.mapper.writeValueAsString(clone))) {
                for (java.lang.reflect.Field field : device.getClass().getFields()) {
                    // Only public fields are copied, inherited ones included; the device takes the
                    // clone's nested objects themselves, not copies of them.
                    field.set(device, field.get(clone));
                }
                device.lastTimestampUpdate = System.currentTimeMillis();
            }
        } catch (Exception exception) {
            throw new SerializationException(exception.getMessage(), exception);
        }
    }

}
