package art.library.interop.serialization;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The wire: one JSON text a line each way. A request holds "method" and "parameters"; an answer
 * holds "response" or "error". Values carry their class names, and only public fields are written.
 */
public class Serialization {

    /**
     * Getters are hidden so only fields are written. When reading, the validator accepts only
     * class names starting with art. or java., or arrays; any other class name fails.
     */
    public static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE)
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("art.").allowIfSubType("java.")
                    .allowIfSubTypeIsArray().build(), ObjectMapper.DefaultTyping.NON_FINAL);

    /**
     * Sends one request on the open socket and returns the answer; an error answer, or the socket
     * closed before an answer, throws.
     */
    public static InteropResponse invoke(String method, InteropParameters parameters, Socket socket) throws SerializationException {
        JsonNode answer = null;
        try {
            ObjectNode request = mapper.createObjectNode().put("method", method);
            request.set("parameters", mapper.valueToTree(parameters));
            write(socket, request);
            answer = read(socket);
            // An error answer has no "response" key, so it falls through to the throw below.
            if ((answer != null) && answer.has("response")) {
                return (mapper.treeToValue(answer.get("response"), InteropResponse.class));
            }
        } catch (Exception exception) {
            // Read, write and mapping failures are wrapped, and the cause is kept.
            throw new SerializationException(exception.getMessage(), exception);
        }
        // A null answer means the peer closed before sending a whole line.
        throw new SerializationException((answer == null) ? "Connection closed" : answer.path("error").asText());
    }

    /**
     * Reads one line; null when the socket is closed first.
     */
    public static JsonNode read(Socket socket) throws IOException {
        InputStream input = socket.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int value;
        // Bytes are gathered up to the newline and parsed together, so a multi-byte UTF-8
        // character is never split. The newline itself is dropped.
        while ((value = input.read()) != '\n') {
            if (value < 0) {
                // End of stream before a newline throws away any partial line.
                return (null);
            }
            line.write(value);
        }
        return (mapper.readTree(line.toByteArray()));
    }

    public static void write(Socket socket, JsonNode node) throws IOException {
        // The newline ends the message for read. Compact Jackson output has no raw newline,
        // because newlines inside strings are escaped.
        socket.getOutputStream().write((mapper.writeValueAsString(node) + "\n").getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
    }

}
