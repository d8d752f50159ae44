/*
 * Declares setters and matching getters for an on-screen network status view. They cover the view
 * as a whole and its signal, clock, date, Ethernet and Wi-Fi parts, along with colors, position,
 * date and time formats, and Wi-Fi and mobile coexistence. A further group covers watermark alpha,
 * logo and description text, and color. Colors pass as single int values whose parameter names
 * mark them as ARGB.
 */
package com.dralero.frame.inf;

public interface INetworkViewManager {

	// 前景设置
	void setNetworkViewEnable(boolean enable);

	void setViewColor(int aRGB_int);

	void setDigitalClockColor(int aRGB_int);

	void setSignalViewEnable(boolean enable);

	void setClockViewEnable(boolean enable);

	void setDateEnable(boolean enable);

	void setEthViewEnable(boolean enable);

	void setWifiMobileCoexsit(boolean enable);

	void setWifiViewEnable(boolean enable);

	void setLocation(int x, int y);

	void setDateFormat(String format);

	void setTimeFormat(String format);

	void restore();

	// 获取
	boolean isNetworkViewEnable();

	int getViewColor();

	int getDigitalClockColor();

	boolean isSignalViewEnable();

	boolean isClockViewEnable();

	boolean isDateEnable();

	boolean isEthViewEnable();

	boolean canWifiMobileCoexsit();

	boolean isWifiViewEnable();

	int getLocationX();

	int getLocationY();

	String getDateFormat();

	String getTimeFormat();

	// 添加水印
	void setWaterMarkAlpha(float alpha);

	void setWaterMarkLogoContent(String logo);

	void setWaterMarkDescriptionContent(String description);

	void setWaterMarkColor(int aRGB_int);

	float getWaterMarkAlpha();

	String getWaterMarkLogoContent();

	String getWaterMarDescriptionContent();

	int getWaterMarkColor();

	boolean isWaterMarkOn();
}
