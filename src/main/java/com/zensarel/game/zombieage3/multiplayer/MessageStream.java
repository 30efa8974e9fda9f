/*
 * Reads and writes message fields through static state shared by all callers, either as binary
 * DataInput/DataOutput streams or as comma-separated text in a MessageBuffer. The most recent
 * setInput, setOutput, beginText or setTextData call picks the mode for every read and write, so
 * setOutput also switches reads to binary on the last input set. Text use needs beginText before
 * writes and toBytes, or setTextData before reads.
 */
package com.zensarel.game.zombieage3.multiplayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.serialization.MessageBuffer;

import com.zensarel.game.multiplayer.google.GoogleMessage;

public class MessageStream {

    private static DataInputStream input;
    private static DataOutputStream output;

    private static MessageBuffer textCodec;
    private static boolean binaryMode;
    private static final String SEPARATOR = ",";

    public static void beginText() {
        // Switches to text mode even if a stream was set earlier; binary mode comes back after
        // setInput or setOutput.
        binaryMode = false;
        if (textCodec == null) {
            textCodec = new MessageBuffer();
        }
        textCodec.setSeparator(SEPARATOR);
    }

    /**
     * Needs textCodec, which only beginText or setTextData creates.
     */
    public static byte[] toBytes(GoogleMessage out) {
        return textCodec.toBytes(out);
    }

    public static void setInput(DataInputStream stream) {
        binaryMode = true;
        input = stream;
    }

    public static void setOutput(DataOutputStream stream) {
        binaryMode = true;
        output = stream;
    }

    public static void setTextData(byte[] data) {
        binaryMode = false;
        if (textCodec == null) {
            textCodec = new MessageBuffer();
        }
        textCodec.load(data, SEPARATOR);
    }

    public static boolean readBoolean() throws IOException {
        return binaryMode ? input.readBoolean() : textCodec.readBoolean();
    }

    public static float readFloat() throws IOException {
        return binaryMode ? input.readFloat() : textCodec.readFloat();
    }

    public static int readInt() throws IOException {
        return binaryMode ? input.readInt() : textCodec.readInt();
    }

    /**
     * Decoding %2C before %25 is needed: a literal "%2C" was written as "%252C", which holds no
     * "%2C", so only the %25 step applies and gives "%2C" back.
     */
    public static String readString() throws IOException {
        // Binary strings use modified UTF-8 with a 2-byte length, so one string is capped at 65535
        // encoded bytes. Text strings undo writeString's escapes.
        return binaryMode ? input.readUTF()
                : textCodec.readString().replace("%2C", SEPARATOR).replace("%25", "%");
    }

    public static void writeBoolean(boolean value) throws IOException {
        if (binaryMode) {
            output.writeBoolean(value);
        } else {
            textCodec.write(value);
        }
    }

    public static void writeFloat(float value) throws IOException {
        if (binaryMode) {
            output.writeFloat(value);
        } else {
            textCodec.write(value);
        }
    }

    public static void writeInt(int value) throws IOException {
        if (binaryMode) {
            output.writeInt(value);
        } else {
            textCodec.write(value);
        }
    }

    /**
     * Escaping % first keeps the % in each %2C from being escaped again; e.g. "a,b%" is written as
     * "a%2Cb%25".
     */
    public static void writeString(String value) throws IOException {
        if (binaryMode) {
            output.writeUTF(value);
        } else {
            // "%" and the separator are escaped, so a value with "," stays one token.
            textCodec.write(value.replace("%", "%25").replace(SEPARATOR, "%2C"));
        }
    }
}
