/*
 * Runs Z15DatagramPacket.createMultiplePacketsForLargePayload on its own thread, using the
 * payload, listener and command bytes given at construction and null as the second argument; the
 * resulting packets reach the caller through the listener.
 */
package de.synevia.z15connect.mmi.bluetooth;

import de.synevia.z15connect.mmi.Z15DatagramPacket;

public class MultiPacketGenerator extends Thread {
	
	private byte[] mPayload;
	private Z15DatagramPacket.Z15DatagramPacketCreatedListener mListener;
	private byte cmd;
	private byte subCmd;
	private byte imgId;
	
	public MultiPacketGenerator(byte[] payload, Z15DatagramPacket.Z15DatagramPacketCreatedListener listener, byte cmd, byte subCmd, byte imgId) {
		mPayload = payload;
		mListener = listener;
		this.cmd = cmd;
		this.subCmd = subCmd;
		this.imgId = imgId;
	}

	@Override
	public void run() {
		Z15DatagramPacket.createMultiplePacketsForLargePayload(mPayload, null, mListener, cmd, subCmd, imgId);
		super.run();
	}

}
