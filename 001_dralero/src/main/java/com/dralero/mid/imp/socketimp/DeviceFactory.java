/*
 * Hands out device objects by loading each implementation class by its fully qualified name with
 * Class.forName and creating it reflectively, mostly through the public no-argument constructor,
 * so each such call yields a new object. Any Exception during lookup, construction or the cast to
 * the requested interface is replaced with the private UnsupportInterfaceException. Getters
 * declared to throw Exception rethrow it; the others print it and return null. Several getters
 * first load a prerequisite class, which also runs its static initialisation, and only build the
 * device when that succeeds.
 */
package com.dralero.mid.imp.socketimp;

import android.content.Context;

import com.dralero.mid.inf.AutoCheckInf;
import com.dralero.mid.inf.CashierSysInf;
import com.dralero.mid.inf.EnMagCardDevInf;
import com.dralero.mid.inf.ExternalPINPadInf;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;
import com.dralero.mid.inf.IdCardReader;
import com.dralero.mid.inf.KeyEventInf;
import com.dralero.mid.inf.LcdManager;
import com.dralero.mid.inf.MagCardDevInf;
import com.dralero.mid.inf.MifareDevInf;
import com.dralero.mid.inf.ModemInf;
import com.dralero.mid.inf.OledDevInf;
import com.dralero.mid.inf.OneCardSolutionInf;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.mid.inf.PINPadGlobalNorKeyUtilInf;
import com.dralero.mid.inf.PINPadNorKeyDevInf;
import com.dralero.mid.inf.PSAMDevinf;
import com.dralero.mid.inf.PrinterDevInf;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.mid.inf.ScreenTouchListener;
import com.dralero.mid.inf.SerialPort7Inf;
import com.dralero.mid.inf.SerialPortInf;
import com.dralero.mid.inf.ShellMoniter;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.inf.SystemUtilInf;
import com.dralero.mid.inf.TextToSpeechInf;
import com.dralero.mid.inf.UpdateM3Inf;
import com.dralero.mid.inf.UpdateUtil;
import com.dralero.mid.inf.VFDCustomDisplayDevInf;
import com.dralero.mid.inf.XZF10PINPadInf;

/**
 * Creates device implementations by reflective class lookup.
 **/
public class DeviceFactory {

	/**
	 * get magnetic card device object.<br>
	 */
	public static MagCardDevInf getMagCardDev() throws Exception 
	{
		try {
			// Class.newInstance runs the public no-argument constructor and rethrows whatever it
			// throws, checked or not. That, a ClassNotFoundException when the name string does not
			// match a class exactly, and a ClassCastException when the class does not implement
			// MagCardDevInf all land in the catch below.
			return (MagCardDevInf)Class.forName("com.dralero.mid.imp.socketimp.MagCardDevSocketImp").newInstance();
		} catch (Exception e) {
			// The original exception is dropped here, and because UnsupportInterfaceException is
			// private, code outside this class can only catch it as a plain Exception.
			throw new UnsupportInterfaceException();
		}	
	}
	
	/**
	 * get encrypt magnetic card device object.<br>
	 */
	public static EnMagCardDevInf getEnMagCardDev() throws Exception 
	{
		try {
			return (EnMagCardDevInf)Class.forName("com.dralero.mid.imp.socketimp.EnMagCardDevSocketImp").newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}	
	}
	
	/**
	 * get IC CARD device object.<br>
	 */
	public static ICCardDevInf getICCardDev() throws Exception 
	{	
		try {
			return (ICCardDevInf)Class.forName("com.dralero.mid.imp.socketimp.ICCardDevSocketImp").newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	
	/**
	 * 
	 *get PSAM card device object by psam slot id.<br>
	 *
	 **/
	public static PSAMDevinf getPSAMCardDev(byte slotId) throws Exception 
	{
		try {
			// getConstructor(byte.class) looks up a public constructor taking a primitive byte;
			// newInstance receives slotId boxed as a Byte and unwraps it for that parameter, e.g.
			// slot 1 reaches the constructor as (byte) 1.
			return (PSAMDevinf)Class.forName("com.dralero.mid.imp.socketimp.PSAMDevSocketImp").
			getConstructor(byte.class).newInstance(slotId);
		} catch (Exception e) {
			// Unlike the other throwing getters, this one prints the real cause before replacing
			// it, which is the only trace of why the PSAM device was refused.
			e.printStackTrace();
			throw new UnsupportInterfaceException();
		}
	}
	
	//------------------------PIN Pad------------------------//	
	/**
	 * Get PIN Pad device object.<br>
	 * */
	public static PINPadDevInf getPINPadDev() throws Exception
	{
		
		try {
			// Class.forName initialises SystemDevSocketImp before the PIN pad is built; if that
			// class is absent the ClassNotFoundException makes the pad unsupported, but an
			// ExceptionInInitializerError is an Error, not an Exception, and passes through this
			// catch unchanged.
			Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
			return (PINPadDevInf)Class.forName("com.dralero.mid.imp.socketimp.PinPadDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	/**
	 * Get PIN Pad NORKEY  device object.<br>
	 * */
	public static PINPadNorKeyDevInf getPINPadNorKeyDev() throws Exception
	{
		
		try {
			return (PINPadNorKeyDevInf)Class.forName("com.dralero.mid.imp.socketimp.PINPadNorKeyDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	/**
	 * Get External PIN Pad device object.<br>
	 * */
	public static ExternalPINPadInf getExternalPINPadDev() throws Exception
	{
		
		try {
			// Prerequisites load in order, SerialPort7Native then SystemDevSocketImp, so the first
			// missing one stops the chain and ExternalPINPadDevSocketImp is never constructed.
			Class.forName("com.dralero.dev_manager.SerialPort7Native");
			Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
			return (ExternalPINPadInf)Class.forName("com.dralero.mid.imp.socketimp.ExternalPINPadDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	/**
	 * Get XZF10PINPad device object.<br>
	 * */
	public static XZF10PINPadInf getXZF10PINPadDev() throws Exception
	{
		
		try {
			return (XZF10PINPadInf)Class.forName("com.dralero.mid.imp.socketimp.XZF10PINPadDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	/**
	 * Get printer device object.<br>
	 * */
	public static PrinterDevInf getPrinterDev() throws Exception
	{
		
		try {
			return (PrinterDevInf)Class.forName("com.dralero.mid.imp.socketimp.PrinterDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	
	public static RFIDDevInf getRFIDDev() throws Exception
	{
		
		try {
			return (RFIDDevInf)Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	public static MifareDevInf getMifrareDev() throws Exception
	{
		
		try {
			// RFIDDevSocketImp must load before the Mifare implementation is created, which ties
			// Mifare support to the presence of the RFID class.
			Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp");
			return (MifareDevInf)Class.forName("com.dralero.mid.imp.socketimp.MifareDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}

	
	public static SystemDevInf getSystemDev() throws Exception
	{
		
		try {
			return (SystemDevInf)Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	
	public static ShellMoniter getShellMoniter() throws Exception
	{
		
		try {
			return (ShellMoniter)Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	
	public static CashierSysInf getCashierSystem() throws Exception
	{
		try {
			// CashierSysImp is package-private with a public constructor, which newInstance can
			// call because this factory sits in the same package.
			return (CashierSysInf)Class.forName("com.dralero.mid.imp.socketimp.CashierSysImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	
	
	public static VFDCustomDisplayDevInf getCustomDisplayDev() throws Exception
	{
		try {
			// SerialPort2Native is the prerequisite here, as it is for getOneCardSolutionDev; if
			// it is absent, the customer display is reported unsupported.
			Class.forName("com.dralero.dev_manager.SerialPort2Native");
			return (VFDCustomDisplayDevInf)Class.forName("com.dralero.mid.imp.socketimp.VFDCustomDisplayImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	
	public static KeyEventInf getKeyEventInf() throws Exception
	{
		try {
			return (KeyEventInf)Class.forName("com.dralero.mid.imp.socketimp.KeyEventSocketImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	
	public static ScreenTouchListener getScreenTouchListener() throws Exception
	{
		try {
			return (ScreenTouchListener)Class.forName("com.dralero.mid.imp.socketimp.ScreenOnTouchListsnerSocketImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}

	public static SerialPort7Inf getSerialPort7Inf() throws Exception
	{
		try {
			return (SerialPort7Inf)Class.forName("com.dralero.mid.imp.socketimp.SerialPoart7Imp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	

	//--------------内核--------------//
	public static ICCardFinancialAppCmdInf getICCardFinancialAppDev() throws Exception
	{
		// The three getters in this section follow the same load, construct and cast pattern and
		// throw on failure rather than returning null.
		try {
			return (ICCardFinancialAppCmdInf)Class.forName("com.dralero.mid.imp.socketimp.ICCardFinancialAppCmdImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	
	//--------------内核--------------//
	public static ICCardFinancialKernelCmdInf getICCardFinancialKernelDev() throws Exception
	{
		try {
			return (ICCardFinancialKernelCmdInf)Class.forName("com.dralero.mid.imp.socketimp.ICCardFinancialKernelCmdImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	
	//--------------内核--------------//
	public static ICCardLoadToKernelRequstCmdInf getICCardLoadToKernelRequstCmdInf() throws Exception
	{
		try {
			return (ICCardLoadToKernelRequstCmdInf)Class.forName("com.dralero.mid.imp.socketimp.ICCardLoadToKernelRequstCmdImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}


	public static SerialPortInf getSerialPortDev() throws Exception
	{
		try {
			return (SerialPortInf)Class.forName("com.dralero.mid.imp.socketimp.SerialPortSocketImp").
					newInstance();
		} catch (Exception e) {
			
			throw new UnsupportInterfaceException();
		}
	}
	

	/**
	 * Does not throw: any failure yields null after printing a marker stack trace, so callers must
	 * check the result.
	 */
	public static LcdManager getLcdManager(Context context) 
	{
		try {
			Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp");
			Class.forName("com.dralero.mid.imp.socketimp.LcdManagerImp");
			
			// Returns whatever LcdManagerImp.getInstance(context) gives back instead of a
			// reflective new instance; the two forName calls above only make loading
			// ShellmoniterImp and LcdManagerImp a condition for reaching it.
			return LcdManagerImp.getInstance(context);			
		} catch (Exception e) {
			
			// The printed trace belongs to a new UnsupportInterfaceException, so it shows this
			// factory's stack, not the original cause, which is discarded.
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	/**
	 * Like the remaining getters below except getUpdateM3Inf, getOneCardSolutionDev and
	 * getAutoCheck, a failure here returns null instead of throwing.
	 */
	public static UpdateUtil getUpdateMid2Util() 
	{
		try {
			return (UpdateUtil)Class.forName("com.dralero.mid.imp.socketimp.UpdateUtilImp").
					newInstance();
		} catch (Exception e) {
			
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	public static UpdateM3Inf getUpdateM3Inf() throws Exception 
	{
		try {
			return (UpdateM3Inf)Class.forName("com.dralero.mid.imp.socketimp.UpdateM3Imp").
					newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	
	
	public static OneCardSolutionInf getOneCardSolutionDev() throws Exception 
	{
		try {
			// Shares the SerialPort2Native prerequisite with getCustomDisplayDev.
			Class.forName("com.dralero.dev_manager.SerialPort2Native");
			return (OneCardSolutionInf)Class.forName("com.dralero.mid.imp.socketimp.OneCardSolutionImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	public static AutoCheckInf getAutoCheck() throws Exception
	{
		try {
			return (AutoCheckInf)Class.forName("com.dralero.mid.imp.socketimp.AutoCheckImp").
				newInstance();
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
	}
	
	/**
	 * getOledDev, getIdCardDev, getModemDev and getSystemUtil print only the marker exception, not
	 * the underlying cause, before returning null.
	 */
	public static OledDevInf getOledDev() 
	{
		
		try {
			return (OledDevInf)Class.forName("com.dralero.mid.imp.socketimp.OledDevImp").
					newInstance();
		} catch (Exception e) {
			
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	public static IdCardReader getIdCardDev() 
	{
		try {
			return (IdCardReader)Class.forName("com.dralero.mid.imp.socketimp.IdCardReaderImp").
					newInstance();
		} catch (Exception e) {
			
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	public static ModemInf getModemDev() 
	{
		try {
			return (ModemInf)Class.forName("com.dralero.mid.imp.socketimp.ModemImp").
					newInstance();
		} catch (Exception e) {
			
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	public static SystemUtilInf getSystemUtil() 
	{
		
		try {
			return (SystemUtilInf)Class.forName("com.dralero.mid.imp.socketimp.SystemUtilImp").
					newInstance();
		} catch (Exception e) {
			
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	
	public static TextToSpeechInf getTextToSppechDev(Context context) 
	{
		try {
			// getInstance is static, so invoke gets null as its receiver; an exception thrown
			// inside getInstance arrives wrapped in InvocationTargetException, and a missing
			// method as NoSuchMethodException, and both are caught below.
			return (TextToSpeechInf)Class.forName("com.dralero.mid.imp.socketimp.TextToSpeachImp").
					getMethod("getInstance", Context.class).
					invoke(null,context);
		} catch (Exception e) {	
			// Both the real cause and a marker exception are printed before null is returned.
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	public static HsM1CardInf getHsM1Card() 
	{
		try {
			return (HsM1CardInf)Class.forName("com.dralero.mid.imp.socketimp.HsM1CardImp").
					newInstance();
		} catch (Exception e) {	
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	public static PINPadGlobalNorKeyUtilInf getPINPadGlobalNkeyUtil()
	{
		try {
			return (PINPadGlobalNorKeyUtilInf)Class.forName("com.dralero.mid.imp.socketimp.PINPadGlobalNorKeyUtil").
					newInstance();
		} catch (Exception e) {	
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
			return null;
		}
	}
	
	/**
	 * Carries no message or cause; it signals only that the requested implementation could not be
	 * loaded, built or cast.
	 */
	private static class UnsupportInterfaceException extends Exception
	{
		
	}
	
}
