/*
 * Holds one record of ints, a kind byte, two optional byte arrays and two longs, and moves it to
 * and from a binary stream. write emits the fields in a fixed order and read consumes them in that
 * same order, so the two must change together. A length of -1 marks a null array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordData
{

    public int id;
    private int groupId;
    public int left;
    public int top;
    public int width;
    public byte kind;
    public byte payload[];
    public byte extra[];
    private long startTime;
    private long endTime;

    /**
     * Every field starts at -1 or null, so writing an unread record emits -1 lengths for both
     * arrays.
     */
    public RecordData() {
        id = -1;
        groupId = -1;
        left = -1;
        top = -1;
        width = -1;
        kind = -1;
        payload = null;
        extra = null;
        startTime = -1L;
        endTime = -1L;
    }

    public final void read(DataInputStream in)
        throws IOException
    {
        id = in.readInt();
        groupId = in.readInt();
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        kind = in.readByte();
        int dataLength = in.readInt();
        // -1 restores null rather than an empty array; any other negative length makes the array
        // allocation throw.
        if(dataLength == -1) {
            payload = null;
        } else {
            payload = new byte[dataLength];
            for(int i = 0; i < dataLength; i++) {
                payload[i] = in.readByte();
            }

        }
        dataLength = in.readInt();
        if(dataLength == -1) {
            extra = null;
        } else {
            extra = new byte[dataLength];
            for(int i = 0; i < dataLength; i++) {
                extra[i] = in.readByte();
            }

        }
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public final void write(DataOutputStream out)
        throws IOException
    {
        out.writeInt(id);
        out.writeInt(groupId);
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(width);
        out.writeByte(kind);
        // Null is written as length -1 so that read can tell it apart from an empty array.
        if(payload == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(payload.length);
            for(int i = 0; i < payload.length; i++) {
                out.writeByte(payload[i]);
            }

        }
        if(extra == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(extra.length);
            for(int i = 0; i < extra.length; i++) {
                out.writeByte(extra[i]);
            }

        }
        // The two longs come last, matching the final two reads.
        out.writeLong(startTime);
        out.writeLong(endTime);
    }
}
