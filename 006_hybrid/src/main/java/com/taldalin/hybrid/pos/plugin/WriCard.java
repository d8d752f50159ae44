/*
 * Plain holder of card-write parameters; callers set the public fields directly.
 */
package com.taldalin.hybrid.pos.plugin;

/**
 * 长安卡写卡参数
 */
public class WriCard {
	public int amount; // 购气金额
	public int buyCount; // 购气次数
	public String cardNum; // 卡号
	public int cardType; // 卡类型
	public String serverIP; // 密钥服务器
	public String wriParm; // 写卡参数
}
