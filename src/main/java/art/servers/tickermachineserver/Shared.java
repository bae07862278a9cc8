/*
 * Adds to the shared server state a model getter cast to this server's Model, and an images folder
 * path using forward slashes.
 */
package art.servers.tickermachineserver;

public class Shared extends art.servers.Shared {

    public static Model getModel() {
        return (Model) model;
    }

    public static String getImagesFolder() {
        java.io.File file = new java.io.File("data/" + art.servers.Shared.getApplicationName() + "/images/");
        return file.getAbsolutePath().replace("\\", "/") + "/";
    }

}
