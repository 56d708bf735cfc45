/*
 * A background loop that exchanges length-prefixed packets with a server while RequestSender
 * reports running. About every 10 ms it checks the shared pending and received packet slots. When
 * both are empty and a request id is set, it builds a status request at most once per 5 s. It then
 * sends any pending packet and stores the reply. All packet access happens while holding a lock on
 * RequestSender's thread object, and any failure resets every slot.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

final class ServerSync
	implements Runnable
{
	public final void run() {
		while (RequestSender.isRunning()) {
			Thread.yield();
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This cheap check outside the lock is repeated inside it, because another thread may
			// fill a slot in between.
			if (RequestSender.getPendingPacket() == null && RequestSender.getReceivedPacket() == null) {
				// synchronize access to packets
				synchronized (RequestSender.getThread()) {
					// A request id of -1 means no session, so nothing is built.
					if (RequestSender.getPendingPacket() == null && RequestSender.getReceivedPacket() == null && RequestSender.getRequestId() != -1) {
						// send at most once every 5 seconds
						long waitTime = ResourceCache.timestamp - RequestSender.getLastSendTime();
						if (waitTime > 5000) {
							// upload player status
							RequestSender.setLastSendTime(ResourceCache.timestamp);
							// build the request packet
							try {
								java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
								java.io.DataOutputStream dosOut = new java.io.DataOutputStream(baos);
								// The request is three ints (2, request id, first player id): 12
								// bytes.
								dosOut.writeInt(2);
								dosOut.writeInt(RequestSender.getRequestId());
								dosOut.writeInt(RatingScreen.playerIds[0]);
								dosOut.close();
								RequestSender.setPendingPacket(baos.toByteArray());
							}
							catch (Exception e) {
								e.printStackTrace();
								RequestSender.setPendingPacket(null);
								RequestSender.setReceivedPacket(null);
								RequestSender.resetRequestId(-1);
								RequestSender.setLastSendTime(0);
							}
						}
					}
					if (RequestSender.getPendingPacket() != null && RequestSender.getReceivedPacket() == null) {
						StreamConnection con = null;
						java.io.DataInputStream inData = null;
						java.io.DataOutputStream outData = null;
						try {
							final String url = "socket://203.0.113.21:8810";
							con = (StreamConnection) Connector.open(url, Connector.READ_WRITE);
							outData = con.openDataOutputStream();
							// Framing is a 4-byte length followed by the raw bytes, so the 12-byte
							// request goes out as 16 bytes.
							outData.writeInt(RequestSender.getPendingPacket().length);
							for (int i = 0; i < RequestSender.getPendingPacket().length; i++) {
								outData.writeByte(RequestSender.getPendingPacket()[i]);
							}
							inData = con.openDataInputStream();
							int receivedLength = inData.readInt();
							// A negative length throws, and the catch below resets all state.
							if (receivedLength < 0) {
								throw new java.io.IOException("Invalid packet length: " + receivedLength);
							}
							java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
							for (int i = 0; i < receivedLength; i++) {
								received.write(inData.readByte());
							}
							RequestSender.setReceivedPacket(received.toByteArray());
							RequestSender.setPendingPacket(null);

							java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(RequestSender.getReceivedPacket());
							java.io.DataInputStream dosIn = new java.io.DataInputStream(bais);

							// A reply whose first int is 2 is dropped; any other reply stays in
							// the received slot, and that blocks further sends until it is
							// cleared.
							int operation = dosIn.readInt();
							if (operation == 2) {
								RequestSender.setReceivedPacket(null);
							}
							bais.close();
							RequestSender.setLastSendTime(ResourceCache.timestamp);
						}
						catch (Exception e) {
							// The reset also zeroes the last send time, so a new request can be
							// built as soon as an id is set again.
							e.printStackTrace();
							RequestSender.setPendingPacket(null);
							RequestSender.setReceivedPacket(null);
							RequestSender.resetRequestId(-1);
							RequestSender.setLastSendTime(0);
						}
						// Streams are closed before the connection, and close errors are only
						// printed.
						try {
							// close connection
							if (outData != null) {
								outData.close();
							}
							if (inData != null) {
								inData.close();
							}
							if (con != null) {
								con.close();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
