/*
 * Reverse-geocodes one coordinate pair to a single address string with the platform Geocoder and
 * the default locale.
 */
package com.taldalin.hybrid.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 由经纬度反查详细地址
 */
public class GetAddressUtil {

	private Context context;

	public GetAddressUtil(Context context) {
		this.context = context;
	}

	/**
	 * @param lng 经度
	 * @param lat 纬度
	 * @return 地址各行连接起来，查不到时为"获取失败"
	 */
	public String getAddress(double lng, double lat) throws IOException {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		// Geocoder takes latitude first, so the order is swapped from this method's parameters,
		// and only the best match is requested.
		List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
		if(addresses == null || addresses.size() <= 0) {
			return "获取失败";
		}
		Address address = addresses.get(0);
		StringBuilder sb = new StringBuilder();
		// Lines are joined with no separator. An address without lines has a max index of -1, so
		// the loop is skipped and the failure text is returned.
		for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			sb.append(address.getAddressLine(i));
		}
		return sb.length() > 0 ? sb.toString() : "获取失败";
	}
}
