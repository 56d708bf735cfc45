/*
 * Serializes requests as big-endian int packets and hands them, one at a time, to a background
 * ServerSync thread through static slots. Each send method writes a request code followed by its
 * arguments and blocks in enqueue until both the pending and received slots are empty, and
 * takeReceivedPacket empties the received slot. Those two methods lock on the thread object, so
 * start must run before any send or take. The package-level accessors read and write the same
 * fields without locking.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RequestSender {

    static {
        new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.OBJECT, 15) //
                .putObjectValue(1, "REQUEST_01_GET_SESSION_ID") //
                .putObjectValue(2, "REQUEST_02_PING") //
                .putObjectValue(3, "REQUEST_03_GET_STATUS_ID") //
                .putObjectValue(4, "REQUEST_04_GET_PLAYER_ID_MOVING") //
                .putObjectValue(5, "REQUEST_05_GET_PLAYER_IDS") //
                .putObjectValue(6, "REQUEST_06_GET_DATA_FOR_ME") //
                .putObjectValue(7, "REQUEST_07_SET_DATA_FOR_OPPONENT") //
                .putObjectValue(8, "REQUEST_08_IS_DATA_FOR_OPPONENT_AVAILABLE") //
                .putObjectValue(9, "REQUEST_09_IS_DATA_FOR_ME_AVAILABLE") //
                .putObjectValue(10, "REQUEST_10_MOVE_END") //
                .putObjectValue(11, "REQUEST_11_GAME_EXIT") //
                .putObjectValue(12, "REQUEST_12_GAME_FINISH") //
                ;
    }

    private static Thread sendThread = null;
    private static boolean running = true;

    /**
     * -1 until set through setLastSendTime; start resets it to -1.
     */
    private static long lastSendTime = -1;

    /**
     * enqueue fills pendingPacket only while both slots are null, and takeReceivedPacket empties
     * receivedPacket.
     */
    private static byte[] pendingPacket = null;
    private static byte[] receivedPacket = null;

    /**
     * -1 until setRequestId is called; resetRequestId returns it to -1.
     */
    private static int requestId = -1;

    public static void setRequestId(int requestId) {
        RequestSender.requestId = requestId;
    }

    public static boolean isReady() {
        // false once 30 seconds or more have passed since the last send
        if (lastSendTime == -1 || (ResourceCache.timestamp - lastSendTime) < 30 * 1000) {
            return true;
        }
        return false;
    }

    public static void start() {
        // An existing worker is stopped and joined first, so it has ended before the slots are
        // reset.
        if (sendThread != null) {
            stop();
        }
        running = true;
        lastSendTime = -1;
        pendingPacket = null;
        receivedPacket = null;
        sendThread = new Thread(new ServerSync());
        sendThread.start();
    }

    public static void stop() {
        // The flag is cleared before the join, and join then waits for the ServerSync runnable to
        // return; an interrupt while waiting is printed and the thread reference is still dropped.
        running = false;
        if (sendThread != null) {
            try {
                sendThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendThread = null;
        }
    }

    private static void enqueue(byte[] packet) {
        boolean isWaiting = true;
        while (isWaiting) {
            // The slot check and the store happen under the same lock that takeReceivedPacket
            // uses; a null sendThread here throws NullPointerException, so start must have been
            // called.
            synchronized (sendThread) {
                // A new request waits while an earlier one is pending or a reply is still untaken,
                // so a caller blocks here until the reply is taken.
                if (pendingPacket != null || receivedPacket != null) {
                    // wait
                } else {
                    pendingPacket = packet;
                    isWaiting = false;
                }
            }
            try {
                // The 250 ms sleep also runs after the successful store, so each call takes at
                // least that long.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the received packet.
     * 
     * @return received packet or null if there is no packet
     */
    public static byte[] takeReceivedPacket() {
        synchronized (sendThread) {
            // Read and clear happen under one lock, so each reply is handed out once.
            byte[] tmp = receivedPacket;
            receivedPacket = null;
            return tmp;
        }
    }

    public static void sendSessionId(int playerId, int sessionId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // 12 bytes: code 1, then playerId before sessionId, the reverse of the order the other
            // requests use.
            dos.writeInt(1);
            dos.writeInt(playerId);
            dos.writeInt(sessionId);
            // Closing the DataOutputStream flushes it into baos before the bytes are taken.
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendStatus(int sessionId, int playerId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(3);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendPlayerIdMoving(int sessionId, int opponentId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The second int here is opponentId, where the other requests send playerId.
            dos.writeInt(4);
            dos.writeInt(sessionId);
            dos.writeInt(opponentId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendPlayerIds(int sessionId, int playerId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(5);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendDataForMe(int sessionId, int playerId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(6);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendDataForOpponent(int sessionId, int playerId, byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Variable layout: code 7, sessionId, playerId, the payload length, then the bytes, so
            // a 5-byte payload gives a 21-byte packet.
            dos.writeInt(7);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.writeInt(data.length);
            for (int i = 0; i < data.length; i++) {
                dos.writeByte(data[i]);
            }
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendIsOpponentDataAvailable(int sessionId, int playerId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(8);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendIsMyDataAvailable(int sessionId, int playerId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(9);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendMoveEnd(int sessionId, int playerId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(10);
            dos.writeInt(sessionId);
            dos.writeInt(playerId);
            dos.close();
            enqueue(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static boolean isRunning() {
        return running;
    }

    /**
     * These accessors take no lock; enqueue and takeReceivedPacket lock on the object that
     * getThread returns.
     */
    static byte[] getPendingPacket() {
        return pendingPacket;
    }

    static byte[] getReceivedPacket() {
        return receivedPacket;
    }

    static Thread getThread() {
        return sendThread;
    }

    static int getRequestId() {
        return requestId;
    }

    static long getLastSendTime() {
        return lastSendTime;
    }

    static long setLastSendTime(long lastSendTime) {
        // Returns the stored value so the call can be used inside an expression.
        RequestSender.lastSendTime = lastSendTime;
        return lastSendTime;
    }

    static byte[] setPendingPacket(byte[] pendingPacket) {
        RequestSender.pendingPacket = pendingPacket;
        return pendingPacket;
    }

    static byte[] setReceivedPacket(byte[] receivedPacket) {
        RequestSender.receivedPacket = receivedPacket;
        return receivedPacket;
    }

    static int resetRequestId(int id) {
        // Sets requestId back to -1, its value before setRequestId, and returns it.
        requestId = -1;
        return requestId;
    }
}
