/*
 * Stand-in for the radiator device, written for running the app here: its UDP set-up endpoint on
 * 127.0.0.1, which takes the Wi-Fi network and the heating service's UDP server from the app's
 * set-up packet and acknowledges it.
 */
package stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class RadiatorDevice {

	/** Set-up packet: header, Wi-Fi name, Wi-Fi key, server IPv4 address, server port, padding */
	public static final int PACKET_LENGTH = 108;
	private static final byte[] HEADER = { 0x12, 0x68, 0x00, 0x00 };
	private static final int NAME_OFFSET = 4, NAME_LENGTH = 32;
	private static final int KEY_OFFSET = 36, KEY_LENGTH = 64;
	private static final int ADDRESS_OFFSET = 100;
	private static final int PORT_OFFSET = 104;
	/** Answer to an accepted set-up packet: the header with its last byte set to 1 */
	private static final byte[] ACK = { 0x12, 0x68, 0x00, 0x01 };

	private DatagramSocket socket;
	private Thread thread;

	private String wifiName;
	private String wifiKey;
	private String serverAddress;
	private int serverPort;

	/** Starts listening on 127.0.0.1:port (0: any free port). */
	public synchronized void start(int port) throws SocketException {
		final DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		socket = s;
		thread = new Thread(() -> serve(s), "RadiatorDevice");
		thread.setDaemon(true);
		thread.start();
	}

	/** The bound port */
	public synchronized int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			if (socket == null)
				return;
			socket.close();
			socket = null;
			t = thread;
		}
		try {
			t.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve(DatagramSocket s) {
		byte[] buffer = new byte[1024];
		while (!s.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
				if (accept(packet.getData(), packet.getLength()))
					s.send(new DatagramPacket(ACK, ACK.length, packet.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or a reply that could not be sent
			}
		}
	}

	/** Decodes a set-up packet and keeps its fields; false when it is not one */
	private synchronized boolean accept(byte[] data, int length) {
		if (length != PACKET_LENGTH)
			return false;
		for (int i = 0; i < HEADER.length; i++)
			if (data[i] != HEADER[i])
				return false;
		wifiName = text(data, NAME_OFFSET, NAME_LENGTH);
		wifiKey = text(data, KEY_OFFSET, KEY_LENGTH);
		serverAddress = (data[ADDRESS_OFFSET] & 0xff) + "." + (data[ADDRESS_OFFSET + 1] & 0xff) + "."
				+ (data[ADDRESS_OFFSET + 2] & 0xff) + "." + (data[ADDRESS_OFFSET + 3] & 0xff);
		// low byte first
		serverPort = (data[PORT_OFFSET] & 0xff) | ((data[PORT_OFFSET + 1] & 0xff) << 8);
		return true;
	}

	/** One byte a character, up to the first zero byte */
	private static String text(byte[] data, int offset, int length) {
		int end = offset;
		while (end < offset + length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset, StandardCharsets.ISO_8859_1);
	}

	/** Wi-Fi name of the last set-up packet, null before any */
	public synchronized String getWifiName() {
		return wifiName;
	}

	/** Wi-Fi key of the last set-up packet, null before any */
	public synchronized String getWifiKey() {
		return wifiKey;
	}

	/** Server IPv4 address of the last set-up packet ("a.b.c.d"), null before any */
	public synchronized String getServerAddress() {
		return serverAddress;
	}

	/** Server UDP port of the last set-up packet, 0 before any */
	public synchronized int getServerPort() {
		return serverPort;
	}
}
