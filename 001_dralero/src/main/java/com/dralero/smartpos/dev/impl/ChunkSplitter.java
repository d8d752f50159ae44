/*
 * Cuts a string into consecutive pieces of at most 480 characters, kept in order; a string of 480
 * or fewer characters comes back as a single piece.
 */
package com.dralero.smartpos.dev.impl;

import java.util.ArrayList;
import java.util.List;

public abstract class ChunkSplitter {
	protected List<String> split(String source) {
		List<String> list = new ArrayList<String>();
		int length = source.length();
		if (length > 480) {
			// 需要拆包发送，每包480个字符
			int page = length%480 ==0 ?length/480 : length/480 + 1;
			// For example, 1000 characters give 3 pages: 0 to 480, 480 to 960, and a last piece of
			// 40.
			for (int p=0; p<page; p++){
				if ( p == page - 1){
					// 最后一包
					list.add(source.substring((page-1) * 480));
				} else {// 不是最后一包
					list.add(source.substring(p * 480, (p+1) * 480));
				}
			}
		} else {
			// 直接发送
			list.add(source);
		}
		return list;
	}
}
