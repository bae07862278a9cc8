/*
 * Static state for the whole process: the application name that picks the data folder, the model,
 * the configuration, the listener and the running controllers, plus logging and message helpers.
 */
package art.servers;

import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ControllerListener;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Shared {

    private static String applicationCode = null;
    private static String applicationName = null;
    public static Model model = null;
    public static Configuration configuration = null;
    public static ControllerListener controllerListener = null;
    /** The running controllers. */
    public static final List<ControllerDevice> lcontroller = new CopyOnWriteArrayList<>();

    public static void setApplicationCode(String code) {
        applicationCode = code;
    }

    /**
     * The name forms the folder data/<name>/, so set it before Server.preinitialise runs or the
     * Model is built.
     */
    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static String getApplicationName() {
        return (applicationName);
    }

    /**
     * The texts are English and no translations ship, so a text is its own message.
     */
    public static String getMessage(String text) {
        return (text);
    }

    /**
     * The language is ignored, as in the one-argument form.
     */
    public static String getMessage(String language, String text) {
        return (text);
    }

    public static void println(String name, String text) {
        // Each line holds the current date, the source name and the text, separated by dashes.
        System.out.println(new Date() + " - " + name + " - " + text);
    }

    public static void traceInformation(String name, String text) {
        println(name, text);
    }

    /**
     * A linear search of the running controllers by device identifier, where the first match wins.
     * When none matches, the test expects this exception's text in the answer for an unknown
     * device.
     */
    public static ControllerDevice getDeviceController(String identifier) throws ServerException {
        for (ControllerDevice controller : lcontroller) {
            if (controller.getDevice().getIdentifier().equals(identifier)) {
                return (controller);
            }
        }
        throw new ServerException("Device not found");
    }

}
