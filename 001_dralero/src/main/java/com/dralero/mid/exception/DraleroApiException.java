package com.dralero.mid.exception;

/**
 * Base checked exception for the device API. The specific failures are nested static subclasses,
 * so a caller can catch this type to handle all of them.
 */
public class DraleroApiException extends Exception 
{

	public DraleroApiException(String msg) 
	{
		super(msg);
	}

	public DraleroApiException(){}
	
	
	/**
	 * The device operate exception.
	 * */
	public static class DevOperateException extends DraleroApiException
	{
		
	}

	/**
	 * The AT command exception.
	 * */
	public static class ATCommadException extends DraleroApiException
	{

		public ATCommadException(String msg) 
		{
			super(msg);
		}
		
	}

	/**
	 * The modem un-connected exception.
	 * */
	public static class ModemUnConnectException extends DraleroApiException
	{

		public ModemUnConnectException(String msg) 
		{
			super(msg);
		}
		
	}
	
	/**
	 * The socket read timeout exception.
	 * */
	public static class SocketReadTimeoutException extends DraleroApiException
	{

		
		
	}

	/**
	 * Invalid protocol packet exception.
	 * */
	public static class InvalidPacketException extends DraleroApiException
	{
		/**
		 * This is kept in its own field and not passed to super, so getMessage() returns null.
		 * Only printStackTrace below shows it.
		 */
		String msg = null;

		public InvalidPacketException() {
		}
		
		public InvalidPacketException(String msg)
		{
			this.msg = msg;
		}
		
		public void printStackTrace()
		{
			if (msg != null) {
				System.err.println(msg);
			}
			super.printStackTrace();
		}
		
	}
	
	/**
	 * The socket read cancel exception.
	 * */
	public static class SocketReadCancelException extends DraleroApiException
	{

		
		
	}
	
	
	//--------------- Printer Exception-----------//
	/**
	 * The Printer Exception.
	 * */
	public static class PrinterException extends DraleroApiException
	{
		private int eventId = 0;
		public PrinterException() 
		{
		}
		/**
		 * Construct PrinterException instance with eventId
		 * @param eventId The error Id
		 */
		public PrinterException(int eventId)
		{
			// Only the low 8 bits are kept, giving 0..255. For example, -1 becomes 255 and 0x182
			// becomes 0x82. The no-arg constructor leaves 0.
			this.eventId = eventId & 0xff;
		}
		
		/**
		 * Get error eventId.
		 * @return The event id
		 */
		public int getEventId()
		{
			return eventId;
		}
		
		public void printStackTrace()
		{
			System.err.println("An exception occurs by printer , The error id is  " 
					+ eventId + " ,please refer to error list");
			super.printStackTrace();
		}
	}
	
		
	//---------------MagCard exceptions------------//
	/**
	 * Mag Card state exception
	 * */
	public static class MagCardException extends DraleroApiException
	{
		
	}
	
	/**
	 * Mag Card command error exception
	 * */
	public static class MagCardCMDException extends DraleroApiException
	{
		
	}
	
	/**
	 * Null card data exception.
	 * */
	public static class NullCardDataException extends DraleroApiException
	{
		
	}
	
	
	//-------------PIN Pad exception-------------//

	/**
	 * PIN Pad operate exception.
	 * */
	public static class PINPadException extends DraleroApiException
	{
		
	}
	//--------------End of PIN pad exception------------//
	
	
	//--------------PBOC Exception-----------------//
	
	/**
	 * PBOC exception.
	 * */
	public static class PBOCException extends DraleroApiException
	{
		
	}
	//---------------End Of PBOC exception-------------//
	
	
	//--------------External PIN Pad exception-------------//
	/**
	 * External PIN Pad operate exception
	 * */
	public static class ExternalPINPadException extends DraleroApiException
	{
		
	}
	//--------------End of External PIN pad exception------------//
	
	
	
	
	
	
	
	
	
	/**
	 * Indication exception.<br>
	 * Carries the device id and event id of an error indication.
	 * */
	public static class IndicationException extends DraleroApiException
	{
		/**
		 * (byte) 0xff widens to -1, so an id that was never supplied reads as -1. Ids passed to a
		 * constructor are masked to 0..255, so -1 can only mean unset.
		 */
		private int devId = (byte) 0xff;
		private int eventId = (byte) 0xff;
		public IndicationException() 
		{
		}
		
		/**
		 * Construct IndicationException instance with both devid and eventid
		 * @param devId The device id
		 * @param eventId The event id
		 */
		public IndicationException(int devId,int eventId)
		{
			this.devId = devId & 0xff;
			this.eventId = eventId & 0xff;
		}
		
		/**
		 * Construct IndicationException instance with only eventid
		 * @param eventId tje event id
		 */
		public IndicationException(int eventId)
		{
			// devId keeps its -1 default here.
			this.eventId = eventId & 0xff;
		}
		
		/**
		 * Get device id
		 * @return The device id
		 */
		public int getDevId() 
		{
			return devId;
		}

		/**
		 * Get Event id
		 * @return the event id
		 */
		public int getEventId() 
		{
			return eventId;
		}

		
		/**
		 * Print what is cause.
		 */
		public void printStackTrace()
		{
			// The device id prints in decimal and the event id in hex. An unset event id of -1
			// prints as ffffffff.
			System.err.println("An exception occurs by device : " + devId + 
					"  , The error id is  0x" + Integer.toHexString(eventId) + " ,please refer to error list");
			super.printStackTrace();
		}
	}
	
	/**
	 * XZF10PinPad exceptions.
	 * */
	public static class XZF10PinPadException extends DraleroApiException
	{
		/**
		 * This is a signed byte and is never masked. The default (byte) 0xff is -1.
		 */
		private byte errorId = (byte) 0xff;
		public XZF10PinPadException( )
		{
			
		}
		public XZF10PinPadException( byte errorId)
		{
			this.errorId = errorId;
		}

		public byte getErrorId( )
		{
			return errorId;
		}
		
		/**
		 * Print what is cause.
		 */
		public void printStackTrace() 
		{
			// Integer.toHexString sign-extends the byte, so 0x82 prints as ffffff82 and the
			// default prints as ffffffff.
			System.err.println("An exception occurs by device : " + errorId + 
					"  , The error id is  0x" + Integer.toHexString(errorId) + " ,please refer to error list");
			super.printStackTrace();
		}
		
	}
}
