/*
 * Stand-in for the DDNS directory (TCP on 127.0.0.1, port 7016 as Redirection uses): answers
 * Redirection's DIRGETSVRINFO request for the ids listed under "ddns" in standin/server.json with
 * the management stand-in's address, its port as WEB_PORT and the gateway's RTSP port as
 * STREAM_PORT, and with "No ID Exist" for any other id.
 */
package standin;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class DdnsDirectory {
	public static final int PORT = 7016;

	private final ManagementServer server;
	private final ServerSocket socket = new ServerSocket();

	private DdnsDirectory(ManagementServer server) throws IOException {
		this.server = server;
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(ManagementServer.HOST, PORT));
		Thread thread = new Thread(this::serve, "ddns-directory");
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts the directory on 127.0.0.1:7016, pointing its ids at server. */
	public static DdnsDirectory start(ManagementServer server) throws IOException {
		return new DdnsDirectory(server);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				s.setSoTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "EUC-KR"));
				String first = in.readLine();
				String id = null;
				for (String line = first; line != null && !line.isEmpty(); line = in.readLine()) {
					if (line.startsWith("ID:")) {
						id = line.substring(3).trim();
					}
				}
				Writer out = new OutputStreamWriter(s.getOutputStream(), "EUC-KR");
				out.write(reply(first, id));
				out.flush();
				// Read what the client still sends until it closes, so the close does not reset the
				// connection before it has read the reply.
				s.shutdownOutput();
				while (in.read() >= 0) {
				}
			} catch (Exception e) {
				// next connection
			}
		}
	}

	private String reply(String first, String id) throws Exception {
		if (first == null || !first.startsWith("DIRGETSVRINFO ")) {
			return "BMSP/0.3 400 Bad Request\r\n\r\n";
		}
		JSONArray ids = server.data.getJSONArray("ddns");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return "BMSP/0.3 200 OK\r\nIP: " + ManagementServer.HOST + "\r\nWEB_PORT: " + server.getPort()
						+ "\r\nSTREAM_PORT: " + server.data.getJSONArray("gateways").getJSONObject(0).getInt("rtspPort") + "\r\n\r\n";
			}
		}
		return "BMSP/0.3 404 No ID Exist\r\n\r\n";
	}
}
