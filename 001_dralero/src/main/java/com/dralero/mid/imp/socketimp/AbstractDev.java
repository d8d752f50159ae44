/*
 * Provides checkResponse for device reply buffers: a leading zero byte passes, and anything else
 * throws an exception from DraleroApiException.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.mid.exception.DraleroApiException;

import org.apache.log4j.Logger;

class AbstractDev 
{
	
	private static Logger log = Logger.getLogger(AbstractDev.class);
	private static boolean DEBUG = false;
	
	public AbstractDev(String dev) throws Exception
	{
	}
	public AbstractDev() throws Exception
	{
		
	}
	
	
	public void checkResponse(byte[] buf) throws Exception
	{
		int devId;
		int eventId;
		if (buf == null || buf.length == 0 ||
				buf[0] != (byte) 0) 
		{
			
			// E.g. {1, 3, (byte) 0x82} throws SocketReadTimeoutException and {1, 3, 5} throws
			// IndicationException(3, 5); a null, empty or shorter buffer throws
			// IndicationException with its default ids.
			if (buf != null && buf.length >= 3) {
				devId = buf[1];
				eventId = buf[2];
				if ((eventId & 0xff) == 0x82) {
					throw new DraleroApiException.SocketReadTimeoutException();
				}
				else {
					throw new DraleroApiException.IndicationException(devId, eventId);
				}	
			}
			else {
				throw new DraleroApiException.IndicationException();
			}
		}
	}
}
