package com.dralero.stub.dev_manager;

/**
 * Stand-in for a serial line of the terminal with a loopback plug: the bytes sent come back to
 * the receiver registered by receiveData (through the port class's postEventFromNative, once its
 * reader waits). Bytes that came before receiving started are delivered as soon as it starts, as
 * a real port does.
 */
class SerialLine {

	private final String className;
	private final String device;
	private Object receiver;
	private byte[] pending = new byte[0];

	SerialLine(String className, String device) {
		this.className = className;
		this.device = device;
	}

	/** Records the port's settings as device + " open": port, data bits, stop bits, parity. */
	synchronized int open(byte comm, int baudrate, byte dataBits, byte stopBit, byte parity) {
		DeviceStandIn.record(device + " open", new byte[] {comm, dataBits, stopBit, parity});
		return open();
	}

	synchronized int open() {
		receiver = null;
		pending = new byte[0];
		return 0;
	}

	synchronized int send(byte[] data) {
		DeviceStandIn.record(device, data);
		if (receiver != null) {
			DeviceStandIn.reply(className, "receiveDataSem", receiver, 0, 0, 0, 0, data.clone());
		} else {
			pending = Card.concat(pending, data);
		}
		return 0;
	}

	synchronized int receive(Object ref) {
		receiver = ref;
		if (pending.length > 0) {
			DeviceStandIn.deliver(className, receiver, 0, 0, 0, 0, pending);
			pending = new byte[0];
		}
		return 0;
	}
}
