/*
 * Stand-in for the IP-installer device (UDP on 127.0.0.1): answers IPInstaller's 114-byte
 * discovery datagram (byte 1 = 0x10) on port 9055 with a 114-byte record of the management
 * stand-in (its address and port, with the unit type, MAC, gateway, mask and uuid under
 * "ipInstaller" in standin/server.json), sent to port 9065 of the asking host, where IPInstaller
 * listens.
 */
package standin;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class IpInstallerDevice {
	public static final int PORT = 9055;
	public static final int REPLY_PORT = 9065;
	private static final int SIZE = 114;

	private final ManagementServer server;
	private final DatagramSocket socket;

	private IpInstallerDevice(ManagementServer server) throws IOException {
		this.server = server;
		socket = new DatagramSocket(new InetSocketAddress(ManagementServer.HOST, PORT));
		Thread thread = new Thread(this::serve, "ip-installer-device");
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts the device on 127.0.0.1:9055, describing server. */
	public static IpInstallerDevice start(ManagementServer server) throws IOException {
		return new IpInstallerDevice(server);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		socket.close();
	}

	private void serve() {
		byte[] buf = new byte[SIZE];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, SIZE);
				socket.receive(request);
				if (request.getLength() == SIZE && buf[1] == 0x10) {
					byte[] record = record();
					socket.send(new DatagramPacket(record, SIZE, request.getAddress(), REPLY_PORT));
				}
			} catch (Exception e) {
				// closed, or a bad request
			}
		}
	}

	/** The record ServerData reads: little-endian ints and NUL-padded ASCII fields. */
	private byte[] record() throws Exception {
		JSONObject d = server.data.getJSONObject("ipInstaller");
		ByteBuffer b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(d.getInt("unitType"));
		text(b, d.getString("mac"), 18);
		text(b, ManagementServer.HOST, 16);
		text(b, d.getString("gateway"), 16);
		text(b, d.getString("subnet"), 16);
		b.putInt(server.getPort());
		text(b, d.optString("parentUuid"), 16);
		text(b, d.getString("uuid"), 16);
		return b.putInt(0).putInt(0).array();
	}

	private static void text(ByteBuffer b, String s, int size) {
		byte[] field = new byte[size];
		byte[] chars = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		System.arraycopy(chars, 0, field, 0, Math.min(chars.length, size - 1));
		b.put(field);
	}
}
