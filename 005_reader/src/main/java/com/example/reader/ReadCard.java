package com.example.reader;

/**
 * Plain field holder with no logic: reference fields stay null and ints stay 0 until a caller
 * assigns them.
 */
public class ReadCard {
	public int intRecv; // 接收到的数据标志
	public byte[] Str;
	public int buyCount; // 购气次数监测
	public String strRecv; // 接收到的数据（字符）
	public byte[] byRecv; // 接收到的数据(第0位是数据长度)
	public String stateParm; // 状态参数
	public String priceParm; // 单价参数
	public String meterParm; // 表号参数
	public String dateParm;
	public String hisGasParm;
	public String remainAmount; // 剩余金额
	public String strdata;
	public int intCardType;
	public String cardType;
	public String cardNum ;  //卡号
	public String cardDate; // 到期时间 年 月
	public String pwd ;   //钢表密码密码
	public String strVer;  //钢表版本
	public byte[] byCardRecv;
}
