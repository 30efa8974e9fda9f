package com.zensarel.game.zombieage3.multiplayer;

import com.zensarel.game.multiplayer.google.GoogleMessage;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * All state is static, so every instance shares a single buffer and token cursor. Don't interleave
 * two messages.
 */
public class TextMessageCodec {
    private static String[] tokens;
    private static int tokenIndex;
    private static StringBuilder outBuffer;
    private static String separator;

    /**
     * Reuses the builder by clearing it, so any text written before begin() is discarded.
     */
    public void begin(String sep) {
        if (outBuffer == null) {
            outBuffer = new StringBuilder();
        } else {
            outBuffer.setLength(0);
        }
        separator = sep;
    }

    /**
     * The separator is matched literally and trailing empty values are kept.
     * The read cursor restarts at the first token.
     */
    public void parse(byte[] data, String sep) {
        tokenIndex = 0;

        tokens = new String(data, StandardCharsets.UTF_8).split(Pattern.quote(sep), -1);
    }

    public byte[] toBytes(GoogleMessage out) {
        byte[] data = outBuffer.toString().getBytes(StandardCharsets.UTF_8);
        int length = data.length;
        // Byte 0 carries the flag and the UTF-8 text fills bytes 1..length-1, so the last buffered
        // byte (normally the trailing separator) is not copied.
        byte[] result = new byte[length];

        // setup flag 2
        result[0] = out.getTypeByte();

        // from index 1 -> data
        for (int i = 1; i < length; i++) {
            result[i] = data[i - 1];
        }

        return result;
    }

    public boolean readBoolean() {
        // Reads advance one token each and must follow the same order as the writes. Reading past
        // the end throws ArrayIndexOutOfBoundsException.
        boolean result = Boolean.parseBoolean(tokens[tokenIndex]);
        tokenIndex++;
        return result;
    }

    public float readFloat() {
        float result = Float.parseFloat(tokens[tokenIndex]);
        tokenIndex++;
        return result;
    }

    public int readInt() {
        int result = Integer.parseInt(tokens[tokenIndex]);
        tokenIndex++;
        return result;
    }

    public String readString() {
        String result = tokens[tokenIndex];
        tokenIndex++;
        return result;
    }

    public void write(Object obj) {
        // Every value is followed by the separator, including the last one.
        outBuffer.append(obj);
        outBuffer.append(separator);
    }
}
