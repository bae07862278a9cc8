/*
 * Serves Serialization's line-based JSON protocol. The constructor starts one accepting thread,
 * and each connection gets a thread of its own. That thread reads each request, calls the
 * implementation method named by the operation parameter through reflection, and writes back
 * exactly one response or error line. The implementation can be set after the listener starts and
 * swapped at any time.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on the port and answers the requests of each until it closes.
 */
public class ControllerListener extends Thread {

    private final ServerSocket serverSocket;
    /**
     * Volatile because connection threads read it while another thread sets it; until it is set,
     * requests are answered with an error.
     */
    private volatile ListenerImplementation listenerImplementation = null;

    public ControllerListener(int port) throws java.io.IOException {
        this.serverSocket = new ServerSocket(port);
        this.start();
    }

    public void setListenerImplementation(ListenerImplementation listenerImplementation) {
        this.listenerImplementation = listenerImplementation;
    }

    public void run() {
        while (!this.serverSocket.isClosed()) {
            try {
                Socket socket = this.serverSocket.accept();
                // A thread per connection keeps a long-lived client from blocking new accepts.
                new Thread(() -> this.answer(socket)).start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Calls the implementation's method that the "operation" parameter names; what it throws is
     * answered as an error.
     */
    private void answer(Socket socket) {
        // Closes the socket when the peer closes or a read or write fails.
        try (socket) {
            JsonNode request;
            while ((request = Serialization.read(socket)) != null) {
                ObjectNode answer = Serialization.mapper.createObjectNode();
                try {
                    InteropParameters parameters = Serialization.mapper.treeToValue(request.get("parameters"), InteropParameters.class);
                    // Only public methods taking exactly InteropParameters match; the request's
                    // method field is not consulted.
                    Object response = this.listenerImplementation.getClass().getMethod((String) parameters.getParameterValue("operation"), InteropParameters.class)
                            .invoke(this.listenerImplementation, parameters);
                    answer.set("response", Serialization.mapper.valueToTree(response));
                } catch (Exception exception) {
                    // Unwraps reflection's wrapper so that the client sees the method's own
                    // message, such as Source failure.
                    Throwable cause = (exception instanceof InvocationTargetException) ? exception.getCause() : exception;
                    answer.put("error", String.valueOf(cause.getMessage()));
                }
                Serialization.write(socket, answer);
            }
        } catch (Exception exception) {
        }
    }

}
