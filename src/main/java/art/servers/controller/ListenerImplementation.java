package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.servers.Shared;

/**
 * The listener calls the public method that a request's operation names, with its parameters.
 */
public class ListenerImplementation {

    /**
     * The model's devices updated after the "timestamp" parameter, with their alarms, status and
     * realtime.
     */
    public InteropResponse getDevices(InteropParameters parameters) throws SerializationException {
        // The timestamp travels as a string. If it is missing, parseLong throws, and the listener
        // answers with an error.
        return (new InteropResponse(Shared.model.getDevices(Long.parseLong((String) parameters.getParameterValue("timestamp")))));
    }

}
