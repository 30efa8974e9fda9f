package app.serialization;

import com.zensarel.game.multiplayer.google.GoogleMessage;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Writes and reads message data as one string of values, each followed by a separator.
 * Supported values: String, Boolean, Integer and Float.
 */
public class MessageBuffer {
    /**
     * All state is static, so every MessageBuffer instance shares one buffer, separator and read
     * position.
     */
    private static StringBuilder buffer;
    private static String[] parts;
    private static String separator;
    private static int index;

    public MessageBuffer() {
    }

    /**
     * Must run before write or toBytes, because it creates the buffer; later calls clear it.
     */
    public void setSeparator(String separator) {
        if (buffer == null) {
            buffer = new StringBuilder();
        } else {
            buffer.setLength(0);
        }

        MessageBuffer.separator = separator;
    }

    public void load(byte[] message, String separator) {
        index = 0;
        // The separator is matched literally and trailing empty values are kept.
        parts = new String(message, StandardCharsets.UTF_8).split(Pattern.quote(separator), -1);
    }

    public byte[] toBytes(GoogleMessage message) {
        // The buffer must not be empty, or writing result[0] throws.
        byte[] data = buffer.toString().getBytes(StandardCharsets.UTF_8);
        int length = data.length;
        byte[] result = new byte[length];
        // first byte comes from the message; the buffer's last byte is left out
        result[0] = message.getTypeByte();

        for (int i = 1; i < length; i++) {
            result[i] = data[i - 1];
        }
        return result;
    }

    /**
     * Each read consumes one value. Reading past the end throws ArrayIndexOutOfBoundsException.
     */
    public boolean readBoolean() {
        boolean result = Boolean.parseBoolean(parts[index]);
        index++;
        return result;
    }

    public float readFloat() {
        float result = Float.parseFloat(parts[index]);
        index++;
        return result;
    }

    public int readInt() {
        // A value that is not an integer throws NumberFormatException.
        int result = Integer.parseInt(parts[index]);
        index++;
        return result;
    }

    public String readString() {
        return parts[index++];
    }

    public void write(Object o) {
        // The value is appended using its toString form, so read order must match write order.
        buffer.append(o);
        buffer.append(separator);
    }
}
