/*
 * Finds which bytes differ between the hex data to write and the hex data on the card, to limit a
 * write to changed spans. It compares 2-byte words and records, for each of 16 segments of 16
 * bytes, the first differing byte and the end of the last differing word. It then turns each
 * segment with a difference into one Fragment cut from hexToWrite. The left and right arrays start
 * at sentinels, and writeFragments uses those sentinels to tell untouched segments apart from
 * changed ones.
 */
package com.taldalin.hybrid.pos.reader;

import java.util.ArrayList;

public class Fragment {
	/** 碎片偏移量，也就是索引index */
	public int offset;
	/** 碎片长度 */
	public int length;
	/** 碎片数据 */
	public String hexString;
	/**
	 * 比较两段16进制字符串，16Bit比较一次，找到新的Fragment（碎片）的偏移量和长度。
	 * @param hexToWrite 需要写入的16进制信息
	 * <p> @param hexOnCard 目前卡上的16进制信息
	 * @return ArrayList<Fragment> 不定数目的碎片
	 */
	public static ArrayList<Fragment> FindFragment(String hexToWrite, String hexOnCard)
	{
		// 获得两个碎片序列
		int fragmentsLeft[] = initFragmentsLeft();
		int fragmentsRight[] = initFragmentsRight();
		
		// 16Bit比较一次，找到新的Fragment
		String hexWordWrite, hexWordCard;
		// The loop runs over hexOnCard's length, so hexToWrite must be at least as long; lengths
		// should be multiples of 4, and more than 512 characters push leftPos/16 past index 15 and
		// throw.
		for (int i=0; i<hexOnCard.length(); i+=4)
		{
			hexWordWrite = hexToWrite.substring(i, i+4);
			hexWordCard = hexOnCard.substring(i, i+4);
			if (!hexWordWrite.equals(hexWordCard))
			{
				// The character index becomes a byte offset: i = 36 gives byte 18 in segment 1.
				int leftPos = i/2;
				//左边界只设置一次
				if(leftPos > fragmentsLeft[leftPos/16])
				{
					// The left boundary is set only while it still holds the sentinel
					// segment*16-1, so the first mismatch in a segment wins.
					if(fragmentsLeft[leftPos/16] == (leftPos/16)*16 -1)
						fragmentsLeft[leftPos/16] = leftPos;
				}
				//右边界为左边界+2
				int rightPos = leftPos+2;
				if(rightPos > fragmentsLeft[leftPos/16])
				{
					fragmentsRight[leftPos/16] = rightPos;
				
				}
			}
		}
		//查找完毕后，将16段碎片转化成Fragment
		ArrayList<Fragment> lists = writeFragments(fragmentsLeft,fragmentsRight,hexToWrite);
		return lists;
	}
	
	/**
	 * 产生一个新的Fragment的List
	 * @param fragmentsLeft 各段左边界
	 * @param fragmentsRight 各段右边界
	 * @param hexToWrite 需要写入的16进制信息
	 * @return 有数据的碎片
	 */
	private static ArrayList<Fragment> writeFragments(int[] fragmentsLeft,
			int[] fragmentsRight, String hexToWrite) {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for(int i = 0;i<16;i++)
		{	
			//左边界不小于本段起点
			if(fragmentsLeft[i] < i*16)
			{
				// This lifts the sentinel; an untouched segment then has left equal to right, so
				// no Fragment is made for it.
				fragmentsLeft[i] = i*16;
			}
			//左边值比右边值小，说明此段有数据
			if(fragmentsLeft[i] < fragmentsRight[i])
			{
				Fragment fragment = new Fragment();
				fragment.offset = fragmentsLeft[i];
				fragment.length = fragmentsRight[i] - fragmentsLeft[i];
				//字节偏移和长度换算成16进制字符位置需要*2
				fragment.hexString = hexToWrite.substring(fragment.offset*2, fragment.offset*2+fragment.length*2);
				fragments.add(fragment);
			}
		}
		return fragments;
	}

	/**
	 * 得到碎片序列，设置为Left的方式
	 * @return int[]
	 */
	private static int[] initFragmentsLeft()
	{
		// 初始化碎片序列
		int fragments[] = new int[16];
		// 将fragments设为{-1, 15, 31, 47, ..., 239}
		for (int i=0; i<fragments.length; i++)
			fragments[i] = -1 + i*16;
		return fragments;
	}
	
	/**
	 * 得到碎片序列，设置为Right的方式
	 * @return int[]
	 */
	private static int[] initFragmentsRight()
	{
		// 初始化碎片序列
		int fragments[] = new int[16];
		// 将fragments设为{0, 16, 32, 48, ..., 240}
		for (int i=0; i<fragments.length; i++)
			fragments[i] = 0 + i*16;
		return fragments;
	}
}
