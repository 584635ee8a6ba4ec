/*
 * Sends one fixed-size configuration datagram straight to a radiator over UDP and tells
 * Consts.PARENT_ACTIVITY whether any reply came back within three seconds. The payload is built on
 * the calling thread from the activity's Wi-Fi and key fields plus the server address and port,
 * and then a worker thread sends it and waits for a reply. action blocks on join, so the callback
 * runs on the caller's thread after the worker ends.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;
import com.torvirix.delta.utils.Tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class AddRadiatorUDPService {
	
	public static int STATE_ERROR = -1;
	public static int STATE_WAITING = 0;
	public static int STATE_EXECUTING = 1;
	public static int STATE_OK = 2;
	
	protected int state;
	private Boolean works;
	public DatagramSocket socket;
	
	public void action(){
		final ByteBuffer request = ByteBuffer.allocate(108);
		works = true;
		
		request.put(new byte[] {0x12, 0x68, 0x00, 0x00});
		request.put(Tools.getHex(Consts.PARENT_ACTIVITY.addRadiatorWifi,0x20));
		request.put(Tools.getHex(Consts.PARENT_ACTIVITY.addRadiatorKey,0x40));
		request.put(Tools.getIpHex(Consts.SERVER_IP_ADDRESS));
		request.put(Tools.getPortHex());
		request.put(new byte[] {0x00, 0x00});
		
		Thread sendThread = new Thread(new Runnable() {
			public void run() {
				try {
					socket = new DatagramSocket();
					InetAddress serverAddr = InetAddress.getByName(Consts.RADIATOR_ADDRESS);
					// Capacity is used as the length, so all 108 bytes are sent, including any
					// trailing bytes the puts left as zero.
					DatagramPacket l_Sendpacket = new DatagramPacket(request.array(), request.capacity(), serverAddr, Consts.RADIATOR_UDP_PORT.intValue());
					socket.send(l_Sendpacket);

					byte[] buf = new byte[1024];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);

					//si rien alors exception
					socket.setSoTimeout(3000);
					socket.receive(packet);

					// Any datagram with content counts as success; its bytes are not checked.
					if (packet.getLength()<=0)
						works = false;

				} catch (SocketTimeoutException e) {
					works = false;
				} catch (SocketException e) {
					e.printStackTrace();
					works = false;
				} catch (IOException e) {
					e.printStackTrace();
					works = false;
				} finally {
					if (socket != null)
						socket.close();
				}
			}
		});
		
		sendThread.start();
		try {
			// Waiting here makes works final before UDPResult reads it. If the wait is
			// interrupted, the current value, which may still be true, is reported.
			sendThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Consts.PARENT_ACTIVITY.UDPResult(works);
	}

	public int getState(){
		return state;
	}
}
