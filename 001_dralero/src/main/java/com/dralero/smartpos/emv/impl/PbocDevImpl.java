/*
 * Drives card detection and the contact and contactless PBOC transaction steps through three
 * device interfaces that are fetched lazily from DeviceFactory. Outcomes are reported as named
 * messages on the caller's Handler. Each transaction step starts a worker thread, issues one
 * kernel command and reacts to the numbered events the kernel calls back with. Some events it
 * answers itself (amount, application config, PIN, confirmations); others it forwards as UI
 * prompts to an internal Handler, which opens PbocWiget dialogs whose buttons feed the answer back
 * to the kernel. The expected order is searchCard, then startProc, kernelProc, inputOnlineRespData
 * and completeProc for a contact card, or rfPreProcess, rfStartProc, rfkernelProc and
 * rfCompleteProc for a contactless one. closeDev resets and releases the devices and drops the
 * shared singleton, whose fields hold the interfaces, detected card type, search flag and open
 * dialog between steps.
 */
package com.dralero.smartpos.emv.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;
import com.dralero.smartpos.bean.EMVTAG;
import com.dralero.smartpos.bean.ICLog;
import com.dralero.smartpos.bean.PbocWiget;
import com.dralero.smartpos.emv.IPbocDev;
import com.dralero.smartpos.util.Utility;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.smartpos.util.dataconverter.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: <br>
 * PBOC业务接口实现类<br>
 */
class PbocDevImpl implements IPbocDev {

	/** 日志TAG **/
	private static final String LOG = "PbocDevImpl";
	/** ic卡指令接口 **/
	private ICCardFinancialAppCmdInf icappCmdInf = null;
	/** ic指令集 **/
	private ICCardFinancialKernelCmdInf kernelCmdInf = null;
	/** ic卡信息补发模块 **/
	private ICCardLoadToKernelRequstCmdInf loadRequestCmdInf = null;
	/** 进入实例 **/
	private static PbocDevImpl pbocDev = null;
	/** 上下文内存实例 **/
	private static Context innerContext = null;
	/** 上下文实例 **/
	private static Context context;
	/** 控件展示类 **/
	private PbocWiget pbocWiget;
	/** 控件 **/
	private Dialog dialog;
	/** 检卡标识 **/
	private boolean isSearchCard = false;
	/** 卡片类型 0：接触 1：非接 2：磁条卡  -1 ：无卡**/
	private String checkCardType = "-1";
	/** 上下文的handle，让内核更新数据的消息以此发出 **/
	private static Handler handler = null;
	/** 内部的handler，用来发送弹出输入密码，应用选择等消息 **/
	private Handler innerHandler = null;
	/** 脱机pin输入键盘类型 **/
	private int pinpadType = 0;

	/**
	 * 单例模式
	 * 
	 * @param innerContext
	 *            上下文实例
	 * @param handler
	 *            回调实例
	 * @return 进入实例
	 */
	synchronized static PbocDevImpl getInstance(Context innerContext,Handler handler) {
		// The object is built only while pbocDev is null. Because closeDev clears pbocDev, the
		// next call after a close builds a fresh instance with a new internal Handler. The
		// constructor swallows its own exceptions, so an instance comes back even when its handler
		// or widget could not be set up.
		if (pbocDev == null) {
			try {
				pbocDev = new PbocDevImpl(innerContext, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// These statics are overwritten on every call, even when the instance already exists.
		// Callbacks read the static handler when they send, so results go to the most recent
		// caller's Handler, and dialogs use that caller's Context.
		PbocDevImpl.innerContext = innerContext;
		PbocDevImpl.context = innerContext;
		PbocDevImpl.handler = handler;
		return pbocDev;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            回调实例
	 */
	PbocDevImpl(Context context, Handler handler) {
		// Stores the caller's Context and Handler in the statics and prepares the internal message
		// routing and the dialog helper; any exception is swallowed.
		try {
			PbocDevImpl.context = context;
			PbocDevImpl.handler = handler;
			// A Handler built with no arguments binds to the calling thread's Looper, and the
			// prompts it routes open their dialogs on that thread. Without a Looper, Android
			// throws here, the empty catch hides it, and pbocWiget is never created because it
			// comes after this call.
			initHandler();
			pbocWiget = new PbocWiget();
		} catch (Exception e) {
		}
	}

	/**
	 * 内部消息控制
	 */
	private void initHandler() {
		// Kernel events arrive on worker or callback threads, so any prompt that needs a dialog is
		// posted here as a named message. Utility.isThatMsg picks the branch. The 'info' bundle
		// string carries the data: the card number for the offline PIN, or the event data as hex
		// for application selection. Message names not listed here are ignored.
		innerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String info = msg.getData().getString("info");
				if (Utility.isThatMsg(msg, "getOffPin")) {
					showOffPin(info);
				} else if (Utility.isThatMsg(msg, "getAIDSelect")) {
					getAIDSelect(info);
				} else if (Utility.isThatMsg(msg, "oneAIDSelect")) {
					oneAIDSelect(info);
				} else if (Utility.isThatMsg(msg, "Special CAPK not Found")) {
					// A missing special CAPK is answered with 1 straight away instead of opening
					// the tip dialog.
					pbocDev.loadResultOfMessage((byte) 1);
				} else if (Utility.isThatMsg(msg, "cashSaleSelect")) {
					cashSaleSelect();
				}
			}
		};
	}

	/**
	 * 关闭设备
	 */
	@Override
	public synchronized boolean closeDev() {
		// Tears down in a fixed order: dismiss any open prompt, cancel and release card detection,
		// reset and release the kernel, release the request channel, then forget the singleton.
		// Every released interface is set to null, so the next step fetches a new one from
		// DeviceFactory.
		try {
			System.out.println("-----pboc closeDev begin-----");
			// The dialog is dismissed first so no prompt stays on screen once the devices it
			// answers to are released.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				Log.d(LOG, "dialog dismiss");
			}
			// The releases run only while the singleton reference is set. A second closeDev in a
			// row finds pbocDev null, skips them and still returns true.
			if (pbocDev != null) {
				if (icappCmdInf != null) {
					Log.d(LOG, "cancelCheckCard......");
					stopSearchCard();
				}
				if (kernelCmdInf != null) {
					// The reset mode follows the type recorded by searchCard: contact '0' resets
					// with 0 and contactless '1' with 1. A magnetic stripe card '2' or no card
					// '-1' gets no reset before release.
					if ("0".equals(checkCardType)) {
						Log.d(LOG, "pboc input type reset");
						kernelCmdInf.resetKernel((byte) 0);
					} else if ("1".equals(checkCardType)) {
						Log.d(LOG, "pboc rf type reset");
						kernelCmdInf.resetKernel((byte) 1);
					}
					kernelCmdInf.release();
					kernelCmdInf = null;
				}
				if (loadRequestCmdInf != null) {
					loadRequestCmdInf.release();
					loadRequestCmdInf = null;
				}
			}
			// checkCardType is not cleared, so getCheckCardType on this object still reports the
			// last detected card after closing.
			pbocDev = null;
			System.out.println("-------pboc closeDev  end-------");
			return true;
		} catch (Exception e) {
			// An exception skips the remaining releases and leaves pbocDev set, and the method
			// returns false.
			Log.e(LOG, "PBOC close failed", e);
		}
		return false;
	}

	/**
	 * 检卡
	 * 
	 * @param cardType
	 *            卡类型
	 * @param waittime
	 *            超时时间
	 */
	@Override
	public void searchCard(final int cardType, final int waittime) {
		// Returns at once; detection runs on a new thread. The result arrives as 'msg_check_card',
		// with the flag true only for a contact chip ('0') or a contactless chip ('1') and false
		// with a two-digit code otherwise.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.d(LOG,"..............searchCard  begin..............");
					// Set before checkCard so that stopSearchCard knows a cancel is needed while
					// the device waits for a card. The callback clears it whatever event arrives.
					isSearchCard = true;
					if (icappCmdInf == null) {
						icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
					}
					// cardType and waittime are narrowed to a byte, so values above 127 go out
					// negative; for example, 200 is sent as -56.
					icappCmdInf.checkCard((byte) cardType, (byte) waittime, new ICCardFinancialAppCmdInf.ICCardAppMsgReport() {
						@Override
						public void handleMessage(int eventid, byte[] data) {
							Log.d(LOG,"检卡命令执行成功,eventid = [" + eventid+ "] data = [" + HexUtil.bcd2str(data) + "]");
							System.out.println("searchCard ," + "eventid = ["+ eventid + "] data = [" + HexUtil.bcd2str(data) + "]");
							// Events 0 and 1 come from a swipe. Event 0 is a plain magnetic card
							// and records type '2'; event 1 is a swiped card that has a chip and
							// leaves the type unchanged. Events 2 and 3 are the only successes and
							// record the contact or contactless type that closeDev later uses for
							// the kernel reset. Codes 4 to 7 are passed through as '04' to '07',
							// and any other id becomes '08'.
							switch (eventid) {
							case 0:
								Log.d(LOG, "纯磁卡刷卡事件");
								checkCardType = "2";
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "00"));
								break;
							case 1:
								Log.d(LOG, "带芯片的卡片刷卡事件");
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "01"));
								break;
							case 2:
								checkCardType = "0";
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", true, "0"));
								break;
							case 3:
								checkCardType = "1";
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", true, "1"));
								break;
							case 4:
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "04"));
								break;
							case 5:
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "05"));
								break;
							case 6:
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "06"));
								break;
							case 7:
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "07"));
								break;
							default:
								Log.d(LOG, "searchCard 未知错误id："+ eventid);
								handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "08"));
								break;
							}
							isSearchCard = false;
						}
					});
				} catch (Exception e) {
					// The flag is cleared before closeDev, so the stopSearchCard call inside it
					// releases the device without sending a cancel. The failure is then reported
					// with the same '08' code used for unknown events.
					isSearchCard = false;
					PbocDevImpl.pbocDev.closeDev();
					Log.e(LOG, "检卡异常....", e);
					handler.sendMessage(Utility.createCallbackMsg("msg_check_card", false, "08"));
				}
				Log.e(LOG, "检卡结束..............");
			}
		}.start();
	}

	/**
	 * 停止检卡
	 */
	@Override
	public boolean stopSearchCard() {
		// Fetches the app device even when none exists yet, so release runs on every successful
		// call and icappCmdInf ends as null. cancelCheckCard is sent only while a search is still
		// flagged. Returns false if any device call throws, and icappCmdInf may then keep its
		// value.
		try {
			System.out.println("--------------stopSearchCard begin--------------");
			if (icappCmdInf == null) {
				icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
			}
			if(isSearchCard){
				icappCmdInf.cancelCheckCard();
				isSearchCard=false;
			}
			icappCmdInf.release();
			icappCmdInf = null;
			Log.d(LOG, "--------------stopSearchCard begin--------------");
			return true;
		} catch (Exception e) {
			Log.e(LOG, "停止检卡执行失败 stopSearchCard failed", e);
		}
		return false;
	}

	/**
	 * 接触pboc第一步 begin,（脱机业务，联机业务）
	 * 
	 * @param transtype
	 *            交易类型
	 * @param hasPIN
	 *            模式
	 * @param dataMap
	 *            传出参数集合
	 * @param money
	 *            交易金额
	 * @param paramMap
	 *            应用参数
	 */
	@Override
	public void startProc(final byte transtype, final int hasPIN, final Map<String, String> dataMap, final String money,final Map<String, String> paramMap) {
		// First contact step. The kernel is started on a worker thread, and the card data it
		// yields is written into dataMap before 'msg_start_pboc' is posted.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.d(LOG, "start pboc transType："+ transtype + "   mode:"+ hasPIN + "     money:"+ money);
					System.out.println("start pboc transType："+ transtype + "   mode:"+ hasPIN + "     money:"+ money);
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The start parameter is a transaction type byte, with types 33 and 34 both
					// sent as 0x01, followed by a mode byte. The mode byte is 0x03 for types 14,
					// 15 and 16, and otherwise 0x00 or 0x01 from hasPIN. For example, type 33 with
					// hasPIN 1 gives {0x01, 0x01} and type 16 gives {0x10, 0x03}. A hasPIN other
					// than 0 or 1 leaves the mode byte out.
					if (transtype == 33 || transtype == 34) {
						out.write(0x01);
					} else {
						out.write(transtype);
					}
					if (transtype == 16 || transtype == 14 || transtype == 15) {
						out.write(0x03);
					} else {
						if (hasPIN == 0) {
							out.write(0x00);
						} else if (hasPIN == 1) {
							out.write(0x01);
						}
					}
					kernelCmdInf.standardDebitAndCreditStartProcInf(
							out.toByteArray(),
							new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG, "startProc() return id == "
											+ id + "  return data == "
											+ HexUtil.bcd2str(data));
									System.out.println("startProc() return id == "
											+ id + "  return data == "
											+ HexUtil.bcd2str(data));
									// Each id is either a request the kernel waits on, which is
									// answered here, or a final result, which becomes a
									// 'msg_start_pboc' message.
									switch (id) {
									case 0:
										Log.d(LOG, "导入金额");
										// The amount reply is 0x01 followed by the bytes
										// formartAmount builds from money. If building or sending
										// it throws, only a log line is written and the kernel
										// gets no answer.
										try {
											if (loadRequestCmdInf == null) {
												loadRequestCmdInf = DeviceFactory.getICCardLoadToKernelRequstCmdInf();
											}
											ByteArrayOutputStream out = new ByteArrayOutputStream();
											out.write(0x01);
											out.write(formartAmount(money));
											loadRequestCmdInf.amountByUser(out.toByteArray());
										} catch (Exception e) {
											Log.d(LOG, "导入金额发送错误.......", e);
										}
										break;
									// Case 2 has no break and falls into case 4, so an
									// account-type request is handled as a multi-application
									// selection dialog.
									case 2:
										Log.d(LOG, "请求用户选取账户类型");
										// 继续执行多AID应用选择
									case 4:
										Log.d(LOG, "请求多AID应用选择");
										innerHandler.sendMessage(Utility
												.createCallbackMsg(
														"getAIDSelect",
														true, HexUtil.bcd2str(data)));
										break;
									case 5:
										Log.d(LOG, "请求单应用确定");
										innerHandler.sendMessage(Utility
												.createCallbackMsg(
														"oneAIDSelect",
														true, HexUtil.bcd2str(data)));
										break;
									case 7:
										Log.d(LOG, "是否使用电子现金");
										// Only transaction type 1 asks the user whether to use
										// electronic cash; for every other type the prompt is
										// answered with 1 at once.
										if (transtype == 1) {
											innerHandler.sendMessage(Utility.createCallbackMsg(
													"cashSaleSelect", true,HexUtil.bcd2str(data)));
										} else {
											loadResultOfMessage((byte) 1);
										}
										break;
									case 9:
										// The kernel asks for application configuration. paramMap
										// is turned into a tag-length-value string and sent behind
										// 0x01; an empty map yields an empty string, which
										// appConfigData sends as 0x00 alone.
										String params = makeParamToEMV(paramMap);
										appConfigData(params);
										break;
									case 128:
										try {
											// priaccount comes from tag 5A with every 'F' removed.
											// When 5A is missing or empty, it is cut from the tag
											// 57 value up to the first 'D'. The index is found in
											// the unstripped value, so '1234567890123456D99F'
											// gives index 16 and priaccount '1234567890123456'. If
											// both tags are missing, the exception path reports a
											// read error.
											Map<String, String> tlvMap = TlvUtil.tlvToMap(HexUtil.bcd2str(kernelCmdInf.readKernelData(EMVTAG.getReadCardInfoTag())));
											if (isEmptyString(tlvMap.get("5A"))) {
												dataMap.put("priaccount", tlvMap.get("57").replace("F", "").substring(0,tlvMap.get("57").indexOf("D")));
											} else {
												dataMap.put("priaccount", tlvMap.get("5A").replace("F", ""));
											}
											if (!isEmptyString(tlvMap.get("57"))) {
												dataMap.put("track2data", tlvMap.get("57").replace("F", ""));
											} else {
												dataMap.put("track2data", "");
											}
											if (!isEmptyString(tlvMap.get("5F34"))) {
												dataMap.put("seqnumber",tlvMap.get("5F34"));
											}else {
												dataMap.put("seqnumber","");
											}
											// '051' marks the contact flow; the contactless steps
											// write '071'.
											dataMap.put("posInputType", "051");
											// Only the masked card number reaches the log, and
											// track 2 appears as a placeholder or as nothing.
											Log.d(LOG, "卡号:"+ maskCardNo(dataMap.get("priaccount")));
											Log.d(LOG, "二磁："+ (isEmptyString(dataMap.get("track2data")) ? "" : "******"));
											Log.d(LOG, "卡序列号："+ dataMap.get("seqnumber"));
											handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",true, ""));
										} catch (Exception e) {
											Log.d(LOG, "读取内核数据异常", e);
											handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "读取内核数据异常"));
										}
										break;
									// Fallback is reported without closeDev, so the devices stay
									// open for the caller to choose another path.
									case 132:
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "fallback"));
										break;
									// Termination and unknown ids both close the devices before
									// reporting, so the caller must start again from searchCard.
									case 133:
										closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "交易终止"));
										break;
									default:
										Log.d(LOG,"startProc   未知eventid："+ id);
										closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "交易异常"));
										break;
									}
								}

							});
				} catch (Exception e) {
					Log.e(LOG, "start pboc error..........................",e);
					closeDev();
					handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", false, "交易异常"));
				}
			}
		}.start();
	}

	/**
	 * 接触pboc第二步 begin
	 * 
	 * @param priaccount
	 *            卡号
	 * @param F55taglist
	 *            55域标签列表
	 * @param money
	 *            金额
	 * @param dataMap
	 *            数据回传Map
	 * @param pinpadType
	 *            键盘类型
	 * @param pinblock
	 *            联机PIN
	 */
	@Override
	public void kernelProc(final String priaccount, final byte[] F55taglist,final String money, final Map<String, String> dataMap, int pinpadType,final String pinblock) {
		// Second contact step. The F55 tag list is handed to the kernel, its requests are
		// answered, and the final result arrives as 'msg_kernel_pboc' with 'F55Data' filled in
		// dataMap for accepted outcomes.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.d(LOG, "kernelProc called.................priaccount:"+ maskCardNo(priaccount) + "    money:"+ money + "    pinpadType:"+ pinpadType + "      pinblock:"+ (pinblock == null ? null : "******"));
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					kernelCmdInf.standardDebitAndCreditKernelProcInf(F55taglist,new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
						@Override
						public void handleMessage(int id, byte[] data) {
							Log.d(LOG, "kernelProc() return id == " + id + "  return data == " + HexUtil.bcd2str(data));
							System.out.println("kernelProc() return id == " + id + "  return data == " + HexUtil.bcd2str(data));
							// Every case returns except case 1 and a failed amount load in case 0.
							// Only those two break out to the PIN step after the switch.
							switch (id) {
							// 导入金额
							case 0:
								try {
									if (loadRequestCmdInf == null) {
										loadRequestCmdInf = DeviceFactory.getICCardLoadToKernelRequstCmdInf();
									}
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									out.write(0x01);
									out.write(formartAmount(money));
									loadRequestCmdInf.amountByUser(out.toByteArray());
									Log.d(LOG, "导入金额成功");
									return;
								} catch (Exception e) {
									Log.d(LOG, "导入金额发送错误.......", e);
								}
								break;
							case 1:
								break;
							// 请求持卡人身份认证
							case 3:
								// Cardholder verification is answered automatically with 0x01
								// 0x00, without asking the user.
								Log.d(LOG, "kernelProc() 请求持卡人身份认证");
								try {
									if (loadRequestCmdInf == null) {
										loadRequestCmdInf = DeviceFactory.getICCardLoadToKernelRequstCmdInf();
									}
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									out.write(0x01);
									out.write(0x00);
									loadRequestCmdInf.resultOfUserAuthentication(out.toByteArray());
								} catch (Exception e) {
									Log.d(LOG, "导入身份证认证错误.......", e);
								}
								return;
							case 5:
								// A single-application confirmation is accepted with 1 here,
								// instead of opening the oneAIDSelect dialog that startProc uses.
								pbocDev.loadResultOfMessage((byte) 1);
								return;
							// 0x81 脱机交易
							case 129:
								Log.d(LOG, "kernel 0x81 脱机交易");
								// The first 21 bytes of the result are skipped, and the remainder
								// is stored as hex under 'F55Data'; a 100-byte result yields 79
								// bytes.
								byte[] F55Data = new byte[data.length - 21];
								System.arraycopy(data, 21, F55Data, 0,data.length - 21);
								dataMap.put("F55Data", HexUtil.bcd2str(F55Data));
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, "offline"));
								return;
							// 0x82 交易拒绝
							case 130:
								Log.d(LOG, "kernel 0x82 交易拒绝");
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易拒绝"));
								return;
							// 0x83标准借贷记联机
							case 131:
								Log.d(LOG, "kernel 0x83 标准借贷记联机");
								// 首先判断是否是电子现金卡
								try {
									// Before reporting online, the value read for
									// EMVTAG.getAidNo() is compared with one fixed value that the
									// code reports as a pure electronic-cash card. A match answers
									// failure without closeDev. A read error is only printed, and
									// the online path continues.
									String aidno = HexUtil.bcd2str(kernelCmdInf
											.readKernelData(EMVTAG.getAidNo()));
									Log.d(LOG, "判断纯电子现金卡  aidno:"+ aidno);
									if ("4F08A000000333010106".equals(aidno)) {
										handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "纯电子现金卡，不可联机"));
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 首先判断是否是电子现金卡,end
								byte[] F55Data1 = new byte[data.length - 21];
								System.arraycopy(data, 21, F55Data1, 0, data.length - 21);
								dataMap.put("F55Data", HexUtil.bcd2str(F55Data1));
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, "online"));
								return;
							case 132:
								// As in startProc, fallback leaves the devices open.
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "fallback"));
								return;
							// 0x85
							case 133:
								closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易异常"));
								return;
							// 0x92
							case 146:
								closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易拒绝"));
								return;
							// 0x93
							case 147:
								// 0x93 keeps F55 like the other accepted results but reports
								// 'QPBOConline' so the caller can tell it apart from 'online'.
								byte[] F55Data2 = new byte[data.length - 21];
								System.arraycopy(data, 21, F55Data2, 0, data.length - 21);
								dataMap.put("F55Data", HexUtil.bcd2str(F55Data2));
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, "QPBOConline"));
								return;
							// 0x95
							case 149:
								closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易终止"));
								return;
							default:
								Log.d(LOG, "kernelProc未知情况 id："+ id);
								closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易异常"));
								return;
							}
							// 数据以03开头时请求联机pin，否则请求脱机pin
							if (HexUtil.bcd2str(data).startsWith("03")) {
								Log.d(LOG, "请求输入联机pin");
								if(pinblock==null){
									pinByUser("null");
								}else{
									pinByUser("26888888FFFFFFFF");
								}
								dataMap.put("onlinePin", "1");
								System.out.println("----------onlinePin-----------");
							} else {
								Log.d(LOG, "请求输入脱机pin");
								innerHandler.sendMessage(Utility
										.createCallbackMsg(
												"getOffPin", true,
												priaccount));
							}
						}
					});
				} catch (Exception e) {
					closeDev();
					Log.e(LOG, "kernelProc error..........................", e);
					handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易异常"));
				}
			}
		}.start();
	}

	/**
	 * 接触pboc第三步 可能有第四步
	 * 
	 * @param onlineResult
	 *            联机结果
	 * @param isTransSucess
	 *            后台处理结果
	 * @param resIcdata
	 *            联机响应数据
	 */
	@Override
	public void inputOnlineRespData(final boolean onlineResult,
			final boolean isTransSucess, final String resIcdata) {
		Log.d(LOG, "inputOnlineRespData  onlineResult:" + onlineResult + "   isTransSucess:" + isTransSucess + "   resIcdata:" + resIcdata);
		System.out.println("inputOnlineRespData  onlineResult:" + onlineResult + "   isTransSucess:" + isTransSucess + "   resIcdata:" + resIcdata);
		// Third contact step: the host's answer goes to the kernel on a worker thread, and the
		// outcome is posted as 'msg_inputOnlineRespData'.
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					// The payload is one byte for onlineResult (1 or 0), then one of two fixed hex
					// strings chosen by isTransSucess, then resIcdata converted from hex when it
					// is not empty.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (onlineResult) {
						out.write(1);
					} else {
						out.write(0);
					}
					if (isTransSucess) {
						out.write(HexUtil.hexStringToByte("8A023030"));
					} else {
						out.write(HexUtil.hexStringToByte("8A023035"));
					}
					if (!isEmptyString(resIcdata)) {
						out.write(HexUtil.hexStringToByte(resIcdata));
					}
					kernelCmdInf.inputOnlineRespDataInf(out.toByteArray(),new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
						@Override
						public void handleMessage(int eventid, byte[] data) {
							Log.d(LOG, "inputOnlineRespData()   return id == "+ eventid + "  return data == "+ HexUtil.bcd2str(data));
							System.out.println("inputOnlineRespData()   return id == "+ eventid + "  return data == "+ HexUtil.bcd2str(data));
							// Only 128 (success) and 133 (close, then error) produce a message.
							// Any other event id leaves the caller without a reply for this step.
							if (eventid == 128) {
								Message sucMsg = Utility.createCallbackMsg("msg_inputOnlineRespData", true, "");
								handler.sendMessage(sucMsg);
							} else if (eventid == 133) {
								closeDev();
								Message autoMsg = Utility.createCallbackMsg("msg_inputOnlineRespData", false, "交易异常");
								handler.sendMessage(autoMsg);
							}
						}
					});
				} catch (Exception e) {
					Log.e(LOG, "inputOnlineRespData error..........................",e);
					closeDev();
					Message autoMsg = Utility.createCallbackMsg("msg_inputOnlineRespData", false, "交易异常");
					handler.sendMessage(autoMsg);
				}
			}
		}.start();
	}

	/**
	 * 接触PBOC第四步
	 * 
	 * @param F55taglist
	 *            用户前置交易数据
	 * @param dataMap
	 *            数据回传Map
	 */
	@Override
	public void completeProc(final byte[] F55taglist,final Map<String, String> dataMap) {
		Log.d(LOG, "completeProc begin--");
		System.out.println("completeProc begin--");
		// Fourth contact step; the result is posted as 'msg_comple_pboc'.
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					kernelCmdInf.standardDebitAndCreditCompleteProcInf(
							F55taglist,
							new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG, "completeProc() eventid == "
											+ id + "    data == "
											+ HexUtil.bcd2str(data));
									System.out.println("completeProc() eventid == "
											+ id + "    data == "
											+ HexUtil.bcd2str(data));
									// 129 stores F55 from byte 21 onward, while 145 reports
									// acceptance without touching dataMap. Rejections and 133
									// close the devices, but an unknown id reports an error and
									// keeps them open.
									switch (id) {
									// 0x81 交易接受
									case 129:
										byte[] F55Data2 = new byte[data.length - 21];
										System.arraycopy(data, 21, F55Data2, 0,
												data.length - 21);
										dataMap.put("F55Data", HexUtil.bcd2str(F55Data2));
										handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", true, "交易接受"));
										break;
									case 130:
										Log.d(LOG, "pboc第四步  0x82 交易拒绝");
										pbocDev.closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", false, "交易拒绝"));
										break;
									case 133:
										Log.d(LOG, "pboc第四步  0x85 交易终止");
										pbocDev.closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", false, "交易异常"));
										break;
									case 145:
										Log.d(LOG, "pboc第四步 0x91 交易接受");
										handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", true, "交易接受"));
										break;
									case 146:
										Log.d(LOG, "pboc第四步 0x92 交易拒绝");
										pbocDev.closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", false, "交易拒绝"));
										break;
									default:
										Log.d(LOG, "completeProc  未知id："+ id);
										handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", false, "交易异常"));
										break;
									}
								}
							});
				} catch (Exception e) {
					Log.e(LOG, "completeProc error", e);
					closeDev();
					handler.sendMessage(Utility.createCallbackMsg("msg_comple_pboc", false, "交易异常"));
				}
			}
		}.start();
	}

	/**
	 * 根据TAG读取内核参数
	 * 
	 * @param tags
	 *            tag参数
	 * @return
	 */
	@Override
	public String readKernelDataByEMVTags(byte[] tags) {
		// Runs on the caller's thread. Returns the kernel's reply as text from HexUtil.bcd2str, or
		// null if fetching the device or reading throws.
		String retString = null;
		try {
			if (kernelCmdInf == null) {
				kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
			}
			byte[] data = kernelCmdInf.readKernelData(tags);
			retString = HexUtil.bcd2str(data);
		} catch (Exception e) {
			Log.e(LOG, "readKernelDataByEMVTags读取内核数据异常", e);
		}
		return retString;
	}

	/**
	 * 非接PBOC第一步 begin
	 * 
	 * @param transType
	 *            交易类型
	 * @param money
	 *            交易金额
	 */
	@Override
	public void rfPreProcess(final byte transType, final String money) {
			// First contactless step; the result is posted as 'msg_rf_pre_progress'. These logs
			// run on the caller's thread before the worker starts.
			Log.d(LOG, "rfPreProcess   transType:"+ transType + "   money:"+ money);
			System.out.println("rfPreProcess   transType:"+ transType + "   money:"+ money);
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The type byte follows the same rule as startProc, with 33 and 34 sent as
					// 0x01. Only types 14, 15 and 16 add a second byte, 0x02, so type 1 sends just
					// {0x01} and type 15 sends {0x0F, 0x02}.
					if (transType == 33 || transType == 34) {
						out.write(0x01);
					} else {
						out.write(transType);
					}
					if (transType == 14
							|| transType == 15
							|| transType == 16) {
						out.write(0x02);
					}
					kernelCmdInf.rfPretreatmentProcess(out.toByteArray(),new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
						@Override
						public void handleMessage(int id, byte[] data) {
							Log.d(LOG, "rfPreProcess()   返回事件id == "+ id + "     返回数据 == "+ HexUtil.bcd2str(data));
							System.out.println("rfPreProcess()   返回事件id == "+ id + "     返回数据 == "+ HexUtil.bcd2str(data));
							switch (id) {
							case 0:
								// If loading the amount fails, 'msg_rf_pre_progress' is posted as
								// false while the kernel stays open.
								ByteArrayOutputStream out1 = new ByteArrayOutputStream();
								out1.write(0x01);
								try {
									if (loadRequestCmdInf == null) {
										loadRequestCmdInf = DeviceFactory
												.getICCardLoadToKernelRequstCmdInf();
									}
									out1.write(formartAmount(money));
									loadRequestCmdInf.amountByUser(out1.toByteArray());
									Log.d(LOG, "导入金额");
								} catch (Exception e) {
									Log.d(LOG, "非接导入金额失败");
									handler.sendMessage(Utility
											.createCallbackMsg(
													"msg_rf_pre_progress",
													false, "请求金额失败"));
								}
								Log.d(LOG, "非接导入金额成功");
								break;
							// 144 is the only success. 149 and 150 close the devices, and other
							// ids report termination without closing.
							case 144:
								Log.d(LOG, "预处理成功");
								handler.sendMessage(Utility.createCallbackMsg("msg_rf_pre_progress", true, ""));
								break;
							case 149:
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_rf_pre_progress", false, "交易终止"));
								break;
							case 150:
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_rf_pre_progress", false, "采用其他界面进行交易"));
								break;
							default:
								Log.d(LOG, "rfPreProcess 未知情况,id："+ id);
								handler.sendMessage(Utility.createCallbackMsg("msg_rf_pre_progress", false, "交易终止"));
								break;
							}
						}
					});
				} catch (Exception e) {
					Log.e(LOG, "预处理失败", e);
					closeDev();
					handler.sendMessage(Utility.createCallbackMsg("msg_rf_pre_progress", false, "交易终止"));
				}
			}
		}.start();
	}

	/**
	 * 非接pboc第二步 begin
	 * 
	 * @param dataMap
	 *            返回结果集合
	 * @param paramMap
	 *            应用参数
	 */
	@Override
	public void rfStartProc(final Map<String, String> dataMap,final Map<String, String> paramMap) {
		Log.d(LOG, "rfstart begin......");
		System.out.println("rfstart begin......");
		// Second contactless step: reads the card through the contactless kernel and posts
		// 'msg_start_pboc', filling dataMap with the card data on success.
		new Thread(){
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					// The contactless kernel is started with EMVTAG.getNullTag() instead of a
					// caller-supplied tag list.
					kernelCmdInf.rfStartProcInf(EMVTAG.getNullTag(),
							new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG, "rfStartProc() return id == "
											+ id + "  return data == "
											+ HexUtil.bcd2str(data));
									System.out.println("rfStartProc() return id == "
											+ id + "  return data == "
											+ HexUtil.bcd2str(data));
									// Unlike the contact flow, case 2 is only logged and case 7
									// answers 1 without a dialog.
									switch (id) {
									case 2:
										Log.d(LOG, "请求用户选取账户类型,未处理");
										break;
									case 4:
										innerHandler.sendMessage(Utility.createCallbackMsg(
														"getAIDSelect",true, HexUtil.bcd2str(data)));
										break;
									case 5:
										innerHandler.sendMessage(Utility.createCallbackMsg("oneAIDSelect",true, HexUtil.bcd2str(data)));
										break;
									case 7:
										loadResultOfMessage((byte) 1);
										break;
									case 9:
										String params = makeParamToEMV(paramMap);
										appConfigData(params);
										break;
									case 128:
										try {
											// Event 128 checks for the pure electronic-cash AID
											// before reading card data, and a match returns
											// failure without closeDev.
											String aidno = HexUtil.bcd2str(kernelCmdInf.readKernelData(EMVTAG.getAidNo()));
											Log.d(LOG, "判断纯电子现金卡  aidno:"+ aidno);
											if ("4F08A000000333010106".equals(aidno)) {
												handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", false, "纯电子现金卡，不可联机"));
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											Map<String, String> tlvMap = TlvUtil
													.tlvToMap(HexUtil
															.bcd2str(kernelCmdInf
																	.readKernelData(EMVTAG
																			.getReadCardInfoTag())));
											if (isEmptyString(tlvMap.get("5A"))) {
												dataMap.put("priaccount", tlvMap.get("57").replace("F", "").substring(0,tlvMap.get("57").indexOf("D")));
											} else {
												dataMap.put("priaccount", tlvMap.get("5A").replace("F", ""));
											}
											if (!isEmptyString(tlvMap.get("57"))) {
												dataMap.put("track2data", tlvMap.get("57").replace("F", ""));
											} else {
												dataMap.put("track2data", "");
											}
											if (!isEmptyString(tlvMap.get("5F34"))) {
												dataMap.put("seqnumber",tlvMap.get("5F34"));
											}else {
												dataMap.put("seqnumber","");
											}
											// Both card-data reads in this step mark the entry as
											// contactless with '071'.
											dataMap.put("posInputType", "071");
											Log.d(LOG, "卡号:"+ maskCardNo(dataMap.get("priaccount")));
											Log.d(LOG, "二磁："+ (isEmptyString(dataMap.get("track2data")) ? "" : "******"));
											Log.d(LOG, "卡序列号："+ dataMap.get("seqnumber"));
											handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", true, ""));
										} catch (Exception e) {
											Log.d(LOG, "从内核中读取卡信息异常", e);
											closeDev();
											handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", false, "读取内核数据异常"));
										}
										break;
									case 144:
										// Event 144 reads the same card data as 128 but skips the
										// electronic-cash check.
										try {
											Map<String, String> tlvMap = TlvUtil
													.tlvToMap(HexUtil
															.bcd2str(kernelCmdInf
																	.readKernelData(EMVTAG
																			.getReadCardInfoTag())));
											if (isEmptyString(tlvMap.get("5A"))) {
												dataMap.put("priaccount", tlvMap.get("57").replace("F", "").substring(0,tlvMap.get("57").indexOf("D")));
											} else {
												dataMap.put("priaccount", tlvMap.get("5A").replace("F", ""));
											}
											if (!isEmptyString(tlvMap.get("57"))) {
												dataMap.put("track2data", tlvMap.get("57").replace("F", ""));
											} else {
												dataMap.put("track2data", "");
											}
											if (!isEmptyString(tlvMap.get("5F34"))) {
												dataMap.put("seqnumber",tlvMap.get("5F34"));
											}else {
												dataMap.put("seqnumber","");
											}
											dataMap.put("posInputType", "071");
											Log.d(LOG, "卡号:"+ maskCardNo(dataMap.get("priaccount")));
											Log.d(LOG, "二磁："+ (isEmptyString(dataMap.get("track2data")) ? "" : "******"));
											Log.d(LOG, "卡序列号："+ dataMap.get("seqnumber"));
											handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", true, ""));
										} catch (Exception e) {
											Log.d(LOG, "从内核中读取卡信息异常", e);
											closeDev();
											handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", false, "读取内核数据异常"));
										}
										break;
									// 0x92 交易拒绝
									case 146:
										closeDev();
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_start_pboc",
														false, "交易拒绝"));
										break;
									case 148:
										// Contactless fallback (148) closes the devices, unlike
										// the contact fallback (132) in startProc.
										closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "fallback"));
										break;
									case 149:
										closeDev();
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_start_pboc",
														false, "交易终止"));
										break;
									case 150:
										closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "请换其他界面交易"));
										break;
									case 151:
										// 151 reports that more than one card was detected, after
										// closing the devices.
										closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc",false, "检测到多张卡片"));
										break;
									default:
										Log.d(LOG, "rfStartProc  未知情况 eventid:"+ id);
										closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", false, "交易异常"));
										break;
									}
								}
							});
				} catch (Exception e) {
					Log.e(LOG, "非接startproc 异常", e);
					closeDev();
					handler.sendMessage(Utility.createCallbackMsg("msg_start_pboc", false, "交易异常"));
				}
			}
			
		}.start();
	}

	/**
	 * 非接pboc第三步 begin
	 * 
	 * @param priaccount
	 *            卡号
	 * @param F55taglist
	 *            55域标签列表
	 * @param money
	 *            金额
	 * @param dataMap
	 *            数据回传Map
	 * @param pinpadType
	 *            键盘类型
	 * @param pinblock
	 *            联机PIN
	 */
	@Override
	public void rfkernelProc(final String priaccount,final byte[] F55taglist,final String money, final Map<String, String> dataMap,
			int pinpadType, final String pinblock) {
		// Third contactless step. Arguments are logged with the card number masked and the PIN
		// replaced by a placeholder before the worker starts.
		Log.d(LOG, "rfkernelProc  priaccount:" + maskCardNo(priaccount) + "  money:" + money + "    pinblock:" + (pinblock == null ? null : "******"));
		System.out.println("rfkernelProc  priaccount:" + maskCardNo(priaccount)+ "  money:" + money + "    pinblock:" + (pinblock == null ? null : "******"));
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					kernelCmdInf.rfKernelProcInf(F55taglist,new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
						@Override
						public void handleMessage(final int id, final byte[] data) {
							Log.d(LOG, "rfkernelProc() return eventid == " + id+ "  return data == " + HexUtil.bcd2str(data));
							System.out.println("rfkernelProc() return eventid == "+ id + "  return data == "+ HexUtil.bcd2str(data));
							// As in kernelProc, only case 1 and a failed amount load in case 0
							// break out to the PIN step; every other id returns.
							switch (id) {
							// 需要导入金额
							case 0:
								try {
									if (loadRequestCmdInf == null) {
										loadRequestCmdInf = DeviceFactory.getICCardLoadToKernelRequstCmdInf();
									}
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									out.write(0x01);
									out.write(formartAmount(money));
									loadRequestCmdInf.amountByUser(out.toByteArray());
									Log.d(LOG, "导入金额成功");
									return;
								} catch (Exception e) {
									Log.d(LOG, "导入金额发送错误.......", e);
								}
								break;
							case 1:
								break;
							case 5:
								pbocDev.loadResultOfMessage((byte) 1);
								return;
							case 6:
								// A forced-online confirmation (6) is logged and never answered.
								Log.d(LOG, "强迫联机确认，未处理");
								return;
							case 7:
								Log.d(LOG, "是否使用电子现金");
								loadResultOfMessage((byte) 1);
								return;
							// 0x83标准借贷记联机
							case 131:
								// 首先判断是否是电子现金卡
								try {
									String aidno = HexUtil.bcd2str(kernelCmdInf
											.readKernelData(EMVTAG.getAidNo()));
									Log.d(LOG, "判断纯电子现金卡  aidno:"+ aidno);
									if ("4F08A000000333010106".equals(aidno)) {
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_kernel_pboc",
														false,
														"纯电子现金卡，不可联机"));
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.d(LOG,
										"0x83  非接标准PBOC联机接受 run -----------------------");
								byte[] F55Data = new byte[data.length - 21];
								System.arraycopy(data, 21, F55Data,
										0, data.length - 21);
								dataMap.put("F55Data", HexUtil
										.bcd2str(F55Data));
								handler.sendMessage(Utility.createCallbackMsg(
										"msg_kernel_pboc", true, "online"));
								return;
							// 0x85
							case 133:
								pbocDev.closeDev();
								handler.sendMessage(Utility
										.createCallbackMsg(
												"msg_kernel_pboc",
												false, "交易拒绝"));
								return;
							// 0x91 脱机交易接受
							case 145:
								Log.d(LOG, "0x91  非接标准PBOC脱机接受 run -----------------------");
								byte[] F55Data1 = new byte[data.length - 21];
								System.arraycopy(data, 21, F55Data1, 0,data.length - 21);
								dataMap.put("F55Data", HexUtil.bcd2str(F55Data1));
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, "offline"));
								return;
							// 0x92
							case 146:
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易拒绝"));
								return;
							// 0x93 请求发卡行认证，交易接受（QPBOC联机交易）
							case 147:
								// 147 repeats the electronic-cash check, stores F55, and then
								// refreshes priaccount, track2data, seqnumber and posInputType
								// from the kernel before reporting 'QPBOConline'.
								try {
									String aidno = HexUtil.bcd2str(kernelCmdInf.readKernelData(EMVTAG.getAidNo()));
									Log.d(LOG, "判断纯电子现金卡  aidno:"+ aidno);
									if ("4F08A000000333010106".equals(aidno)) {
										handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "纯电子现金卡，不可联机"));
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								byte[] F55Data2 = new byte[data.length - 21];
								System.arraycopy(data, 21, F55Data2, 0, data.length - 21);
								dataMap.put("F55Data", HexUtil.bcd2str(F55Data2));
								try {
									Map<String, String> tlvMap = TlvUtil.tlvToMap(HexUtil.bcd2str(kernelCmdInf
											.readKernelData(EMVTAG.getReadCardInfoTag())));
									if (isEmptyString(tlvMap.get("5A"))) {
										dataMap.put("priaccount", tlvMap.get("57").replace("F", "").substring(0,tlvMap.get("57").indexOf("D")));
									} else {
										dataMap.put("priaccount", tlvMap.get("5A").replace("F", ""));
									}
									if (!isEmptyString(tlvMap.get("57"))) {
										dataMap.put("track2data", tlvMap.get("57").replace("F", ""));
									} else {
										dataMap.put("track2data", "");
									}
									if (!isEmptyString(tlvMap.get("5F34"))) {
										dataMap.put("seqnumber",tlvMap.get("5F34"));
									}else {
										dataMap.put("seqnumber","");
									}
									dataMap.put("posInputType", "071");
									Log.d(LOG, "卡号:"+ maskCardNo(dataMap.get("priaccount")));
									Log.d(LOG, "二磁："+ (isEmptyString(dataMap.get("track2data")) ? "" : "******"));
									Log.d(LOG, "卡序列号："+ dataMap.get("seqnumber"));
									handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, "QPBOConline"));
								} catch (Exception e) {
									Log.d(LOG, "从内核中读取卡信息异常", e);
									pbocDev.closeDev();
									handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "从内核中读取卡信息异常"));
								}
								return;
							case 148:
								handler.sendMessage(Utility
										.createCallbackMsg(
												"msg_kernel_pboc",
												false, "fallback"));
								return;
							case 149:
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg(
										"msg_kernel_pboc", false, "交易终止"));
								return;
							case 150:
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg(
										"msg_kernel_pboc", false, "采用其他界面进行交易"));
								return;
							case 151:
								closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "检测到多张卡片"));
								return;
							case 152:
								// A blacklisted card (152) closes the devices and is reported as
								// rejected.
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "黑名单卡，交易拒绝"));
								return;
							case 153:
								// 153 and 154 both report success with empty text and keep the
								// devices open.
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, ""));
								return;
							case 154:
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", true, ""));
								return;
							default:
								Log.d(LOG, "rfkernelProc 未知id："+ id);
								pbocDev.closeDev();
								handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易异常"));
								return;
							}
							// 数据以03开头时请求联机pin，否则请求脱机pin
							if (HexUtil.bcd2str(data).startsWith("03")) {
								Log.d(LOG, "请求输入联机pin");
								if(pinblock==null){
									pinByUser("null");
								}else{
									pinByUser("26888888FFFFFFFF");
								}
								dataMap.put("onlinePin", "1");
								System.out.println("----------onlinePin-----------");
							} else {
								Log.d(LOG, "请求输入脱机pin");
								innerHandler.sendMessage(Utility
										.createCallbackMsg(
												"getOffPin", true,
												priaccount));
							}
						}
					});
				} catch (Exception e) {
					Log.e(LOG, "do rfkernelProc error", e);
					pbocDev.closeDev();
					handler.sendMessage(Utility.createCallbackMsg("msg_kernel_pboc", false, "交易异常"));
				}
			}
		}.start();
	}

	/**
	 * 非接PBOC第四步 begin
	 * 
	 * @param F55taglist
	 *            55域标签列表
	 * @param dataMap
	 *            数据回传Map
	 */
	@Override
	public void rfCompleteProc(final byte[] F55taglist,
			final Map<String, String> dataMap) {
		Log.d(LOG, "rfCompleteProc begin");
		System.out.println("rfCompleteProc begin");
		// Fourth contactless step. 129 and 145 both store F55 and report success, and every other
		// id closes the devices before reporting 'msg_comple_pboc'.
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory.getICCardFinancialKernelDev();
					}
					kernelCmdInf.rfCompleteProcInf(F55taglist,new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG, "rfCompleteProc() return eventid == "
											+ id + "  retrun data == "
											+ HexUtil.bcd2str(data));
									System.out.println("rfCompleteProc() return eventid == "
											+ id + "  retrun data == "
											+ HexUtil.bcd2str(data));
									switch (id) {
									// 0x81 交易接受
									case 129:
										byte[] F55Data2 = new byte[data.length - 21];
										System.arraycopy(data, 21, F55Data2, 0,
												data.length - 21);
										dataMap.put("F55Data", HexUtil
												.bcd2str(F55Data2));
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_comple_pboc",
														true, ""));
										break;
									case 130:
										Log.d(LOG, "rfCompleteProc 0x82 交易拒绝");
										pbocDev.closeDev();
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_comple_pboc",
														false, "交易拒绝"));
										break;
									case 145:
										byte[] F55Data3 = new byte[data.length - 21];
										System.arraycopy(data, 21, F55Data3, 0,
												data.length - 21);
										dataMap.put("F55Data", HexUtil
												.bcd2str(F55Data3));
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_comple_pboc",
														true, ""));
										break;
									case 146:
										Log.d(LOG, "非接pboc第四步  0x92 交易拒绝");
										pbocDev.closeDev();
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_comple_pboc",
														false, "交易拒绝"));
										break;
									case 149:
										Log.d(LOG, "非接pboc第四步  0x95 交易终止");
										pbocDev.closeDev();
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_comple_pboc",
														false, "交易终止"));
										break;
									default:
										Log.d(LOG, "rfcomple未知返回码:" + id);
										pbocDev.closeDev();
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_comple_pboc",
														false, "交易异常"));
										break;
									}
								}
							});
				} catch (Exception e) {
					Log.e(LOG, new StringBuilder().append("rfCompleteProc error")
							.append(e).toString());
					closeDev();
					handler.sendMessage(Utility.createCallbackMsg(
							"msg_comple_pboc", false, "交易异常"));
				}
			}
		}.start();
	}

	/**
	 * 读取电子现金双余额
	 * 
	 * @param description
	 *            类型
	 * @param dataMap
	 *            余额回传Map
	 */
	@Override
	public void readCardOfflineDoubleBalance(final byte description,
			final Map<String, String> dataMap) {
		// Reads two electronic-cash balances on a worker thread and stores each under its type
		// code in dataMap.
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory
								.getICCardFinancialKernelDev();
					}
					kernelCmdInf.readCardOfflineDoubleBalance(description,
							new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG,
											"readCardOfflineDoubleBalance() return eventid == "
													+ id + " data == "
													+ HexUtil.bcd2str(data));
									// 4 and 5 open the application choice dialogs and 128 parses
									// the balances. 133 and unknown ids release only the kernel
									// device, without closeDev.
									switch (id) {
									case 4:
										innerHandler.sendMessage(Utility.createCallbackMsg(
														"getAIDSelect",true, HexUtil.bcd2str(data)));
										break;
									case 5:
										innerHandler.sendMessage(Utility.createCallbackMsg("oneAIDSelect",
														true, HexUtil.bcd2str(data)));
										break;
									case 128:
										Log.d(LOG, "成功读取电子现金余额");
										if (data == null) {
											Log.d(LOG, "balance==null");
											pbocDev.closeDev();
											handler.sendMessage(
													Utility.createCallbackMsg(
															"msg_readCardOfflineBalance",
															false, "读取电子现金余额失败"));
											return;
										}
										// 两组 长度|类型|长度|余额
										int start = 0;
										byte[] leperid1 = new byte[1];
										byte[] perodagency1 = new byte[2];
										byte[] lebalance1 = new byte[1];
										byte[] balance1 = new byte[6];
										byte[] leperid2 = new byte[1];
										byte[] perodagency2 = new byte[2];
										byte[] lebalance2 = new byte[1];
										byte[] balance2 = new byte[6];
										System.arraycopy(data, start, leperid1,
												0, 1);
										start = start + 1;
										System.arraycopy(data, start,
												perodagency1, 0,
												Integer.parseInt(HexUtil
														.bytesToHexString(leperid1)));
										start = start
												+ Integer.parseInt(HexUtil
														.bytesToHexString(leperid1));
										System.arraycopy(data, start,
												lebalance1, 0, 1);
										start = start + 1;
										System.arraycopy(data, start, balance1,
												0, Integer.parseInt(HexUtil
														.bytesToHexString(lebalance1)));
										start = start
												+ Integer.parseInt(HexUtil
														.bytesToHexString(lebalance1));
										System.arraycopy(data, start,
												leperid2, 0, 1);
										start = start + 1;
										System.arraycopy(data, start,
												perodagency2, 0,
												Integer.parseInt(HexUtil
														.bytesToHexString(leperid2)));
										start = start
												+ Integer.parseInt(HexUtil
														.bytesToHexString(leperid2));
										System.arraycopy(data, start,
												lebalance2, 0, 1);
										start = start + 1;
										System.arraycopy(data, start, balance2,
												0, Integer.parseInt(HexUtil
														.bytesToHexString(lebalance2)));
										start = start
												+ Integer.parseInt(HexUtil
														.bytesToHexString(lebalance2));
										Log.d(LOG, "读取的电子现金余额为:");
										// A type of '00' marks an empty group and is skipped. Each
										// other type becomes a dataMap key, with the balance text
										// from Utility.unformatMount as its value.
										if (!"00".equals(HexUtil.bcd2str(perodagency1))) {
											dataMap.put(HexUtil.bcd2str(perodagency1), Utility.unformatMount(HexUtil.bcd2str(balance1)));
											Log.d(LOG, "type1:"+ HexUtil.bcd2str(perodagency1)+ "          value1:"+ Utility.unformatMount(HexUtil.bcd2str(balance1)));
										}
										if (!"00".equals(HexUtil.bcd2str(perodagency2))) {
											dataMap.put(HexUtil.bcd2str(perodagency2), Utility.unformatMount(HexUtil.bcd2str(balance2)));
											Log.d(LOG, "type2:"+ HexUtil.bcd2str(perodagency2)+ "          value2:"+ Utility.unformatMount(HexUtil.bcd2str(balance2)));
										}
										handler.sendMessage(Utility.createCallbackMsg("msg_readCardOfflineBalance", true, ""));
										break;
									case 133:
										Log.d(LOG, "读取电子现金余额失败：" + id);
										try {
											kernelCmdInf.release();
											kernelCmdInf = null;
										} catch (Exception e) {
											e.printStackTrace();
										}
										handler.sendMessage(Utility.createCallbackMsg("msg_readCardOfflineBalance",
														false, "读取电子现金余额失败"));
										break;
									default:
										Log.d(LOG,
												"readCardOfflineBalance 未知事件id："
														+ id);
										try {
											kernelCmdInf.release();
											kernelCmdInf = null;
										} catch (Exception e) {
											e.printStackTrace();
										}
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_readCardOfflineBalance",
														false, "读取电子现金余额失败"));
										break;
									}
								}
							});
				} catch (Exception e) {
					Log.e(LOG, "readCardOfflineBalance error", e);
					try {
						kernelCmdInf.release();
						kernelCmdInf = null;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					handler.sendMessage(Utility.createCallbackMsg(
							"msg_readCardOfflineBalance", false, "读取电子现金余额失败"));
				}
			}
		}.start();

	}

	/**
	 * 读取电子现金余额
	 * 
	 * @param description
	 *            类型
	 * @param dataMap
	 *            余额回传Map
	 */
	@Override
	public void readCardOfflineBalance(final byte description,
			final Map<String, String> dataMap) {
		// Reads one electronic-cash balance; the whole 128 payload is the balance.
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory
								.getICCardFinancialKernelDev();
					}
					kernelCmdInf.readCardOfflineBalance(description,
							new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG,
											"readCardOfflineBalance() return eventid == "
													+ id + " data == "
													+ HexUtil.bcd2str(data));
									switch (id) {
									case 4:
										innerHandler.sendMessage(Utility.createCallbackMsg(
														"getAIDSelect",true, HexUtil
																.bcd2str(data)));
										break;
									case 5:
										innerHandler.sendMessage(Utility.createCallbackMsg("oneAIDSelect",
														true, HexUtil.bcd2str(data)));
										break;
									case 128:
										Log.d(LOG, "成功读取电子现金余额");
										if (data == null) {
											Log.d(LOG, "balance==null");
											pbocDev.closeDev();
											handler.sendMessage(
													Utility.createCallbackMsg(
															"msg_readCardOfflineBalance",
															false, "读取电子现金余额失败"));
											return;
										}
										// Stored under 'ecBal' as the text produced by
										// Utility.unformatMount from the hex of the payload.
										dataMap.put(
												"ecBal",
												data == null ? null
														: Utility.unformatMount(HexUtil
																.bcd2str(data)));
										Log.d(LOG, "读取的电子现金余额为:"
												+ dataMap.get("ecBal"));
										handler.sendMessage(Utility.createCallbackMsg("msg_readCardOfflineBalance", true, ""));
										break;
									case 133:
										Log.d(LOG, "读取电子现金余额失败：" + id);
										try {
											kernelCmdInf.release();
											kernelCmdInf = null;
										} catch (Exception e) {
											e.printStackTrace();
										}
										handler.sendMessage(Utility.createCallbackMsg("msg_readCardOfflineBalance",
														false, "读取电子现金余额失败"));
										break;
									default:
										Log.d(LOG,
												"readCardOfflineBalance 未知事件id："
														+ id);
										try {
											kernelCmdInf.release();
											kernelCmdInf = null;
										} catch (Exception e) {
											e.printStackTrace();
										}
										handler.sendMessage(Utility
												.createCallbackMsg(
														"msg_readCardOfflineBalance",
														false, "读取电子现金余额失败"));
										break;
									}
								}
							});
				} catch (Exception e) {
					Log.d(LOG, "readCardOfflineBalance error", e);
					try {
						kernelCmdInf.release();
						kernelCmdInf = null;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					handler.sendMessage(Utility.createCallbackMsg(
							"msg_readCardOfflineBalance", false, "读取电子现金余额失败"));
				}
			}
		}.start();
	}

	/**
	 * Reads the card's transaction log on a worker thread. On event 128, the records decoded by
	 * convertLog are posted as the object of 'msg_readCardLog'. Apart from the selection prompts 4
	 * and 5, any other id closes the devices.
	 */
	@Override
	public void readCardLog(final byte description) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (kernelCmdInf == null) {
						kernelCmdInf = DeviceFactory
								.getICCardFinancialKernelDev();
					}
					kernelCmdInf.readCardLog(description,
							new ICCardFinancialKernelCmdInf.ICCardKernelMsgReport() {
								@Override
								public void handleMessage(int id, byte[] data) {
									Log.d(LOG, "readCardLog return  eventid == "
											+ id + "     data == "
											+ HexUtil.bcd2str(data));
									switch (id) {
									case 4:
										innerHandler.sendMessage(Utility.createCallbackMsg(
														"getAIDSelect",true, HexUtil
																.bcd2str(data)));
										break;
									case 5:
										innerHandler.sendMessage(Utility.createCallbackMsg("oneAIDSelect",
														true, HexUtil.bcd2str(data)));
										break;
									// 读取日志回调接口
									case 128:
										Log.d(LOG, "读取日志成功");
										List<ICLog> logList = new ArrayList<ICLog>();
										if (data == null) {
											Log.d(LOG, "读取卡片日志，执行失败");
											pbocDev.closeDev();
											handler.sendMessage(Utility.createCallbackMsg("msg_readCardLog", false, "读取卡片日志失败"));
											return;
										}
										Log.d(LOG, "读取卡片日志，执行成功");
										logList = convertLog(data);
										handler.sendMessage(Utility.createCallbackMsg("msg_readCardLog",true, logList));
										break;
									default:
										Log.d(LOG, "读取日志失败  未知事件id：" + id);
										pbocDev.closeDev();
										handler.sendMessage(Utility.createCallbackMsg("msg_readCardLog", false,"交易异常"));
										break;
									}
								}
							});
				} catch (Exception e) {
					Log.e(LOG, "readCardLog err ...", e);
					pbocDev.closeDev();
					handler.sendMessage(Utility.createCallbackMsg(
							"msg_readCardLog", false, "交易异常"));
				}
			}
		}.start();

	}

	/**
	 * 获取ic卡指定参数信息
	 * 
	 * @param msgid
	 *            数据标识
	 * @return 返回具体数据
	 */
	@Override
	public String getIcParam(byte msgid) {
		// Runs on the caller's thread. It asks the app device to build text for msgid followed by
		// a zero byte and decodes it with the platform default charset. The result is null for an
		// empty reply, for exactly "\n\n\n\r", or on any exception; otherwise it is the trimmed
		// text.
		String printString = null;
		byte[] printbyte = new byte[2];
		printbyte[0] = msgid;
		printbyte[1] = 0;
		try {
			if (icappCmdInf == null) {
				icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
			}
			byte[] data = icappCmdInf.buildPrinterData(printbyte);
			printString = new String(data);
			if (printString == null || "".equals(printString) || "\n\n\n\r".equals(printString)) {
				printString = null;
			} else {
				printString = printString.trim();
			}
		} catch (Exception e) {
			Log.e(LOG, "getIcParam error", e);
		}
		return printString;
	}

	/**
	 * 公钥下载
	 * 
	 * @param updatetype
	 *            参数下载方式
	 * @param capkparams
	 *            下载参数
	 * @return
	 */
	@Override
	public boolean updateCAPKParams(byte updatetype, String capkparams) {
		// Runs on the caller's thread. Update type 3 sends null data; any other type converts
		// capkparams from hex first. Returns true once the device call returns without throwing,
		// and false on any exception.
		try {
			if (icappCmdInf == null) {
				icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
			}
			byte[] data = null;
			if (updatetype != 3)// 方式为3时不传参数
			{
				data = HexUtil.hexStringToByte(capkparams);
			}
			icappCmdInf.updateCAPKParams(updatetype, data);
			return true;
		} catch (Exception e) {
			Log.e(LOG, "IC卡公钥更新异常", e);
		}
		return false;
	}

	/**
	 * 应用下发
	 * 
	 * @param updatetype
	 *            参数下载方式
	 * @param aidparams
	 *            下载参数
	 * @return
	 */
	@Override
	public boolean updateAIDParams(byte updatetype, String aidparams) {
		// Follows the same rules as updateCAPKParams, for application parameters: type 3 sends
		// null, other types send aidparams converted from hex.
		try {

			if (icappCmdInf == null) {
				icappCmdInf = DeviceFactory.getICCardFinancialAppDev();
			}
			byte[] data = null;
			if (updatetype != 3)// 方式为3时不传参数
			{
				data = HexUtil.hexStringToByte(aidparams);
			}
			icappCmdInf.updateAIDParams(updatetype, data);
			return true;
		} catch (Exception e) {
			Log.e(LOG, "IC卡AID参数更新异常", e);
		}
		return false;
	}

	/**
	 * 提供给外界调用  获取 卡类型
	 */
	@Override
	public String getCheckCardType(){
		// Returns '-1' on a new instance until searchCard records a type, then the last detected
		// '0', '1' or '2'; closeDev does not reset it.
		return checkCardType;
	}
	
	/**
	 * 金额格式转换
	 * 
	 * @param amount
	 * @return
	 */
	private static byte[] formartAmount(String amount) {
		// Scales the decimal amount by 100, rounds to a whole number, left-pads it with zeros to
		// 12 digits and converts that string with HexUtil.hexStringToByte. For example, '12.34'
		// becomes 1234.00, then '1234', then '000000001234'. An empty string returns null, and the
		// callers' out.write then throws into their catch. A non-numeric amount throws
		// NumberFormatException from BigDecimal.
		byte[] others = null;
		if (amount.equals("")) {
			return null;
		} else {
			BigDecimal b1 = new BigDecimal(amount);
			BigDecimal b2 = new BigDecimal("100");
			String money = b1.multiply(b2).toString();
			DecimalFormat rmb = new DecimalFormat("##0");
			// DecimalFormat rounds half-even by default, so '12.345' gives 1234.5 and then '1234'.
			String format = rmb.format(Double.parseDouble(money));
			String format2 = "000000000000" + format;
			int length = format2.length();
			// Keeps only the last 12 digits, so an amount of more than 12 digits loses its leading
			// ones.
			format2 = format2.substring(length - 12, length);
			others = HexUtil.hexStringToByte(format2);
		}
		return others;
	}
	
	/**
	 * 显示脱机pin确认对话框
	 * 
	 * @param info
	 */
	private void showOffPin(final String info) {
		// Confirm passes the dialog's text to pinByUser, and cancel passes null, which is sent as
		// 0x00 0x00. The dialog is kept in the dialog field so closeDev can dismiss it. pinpadType
		// here is the field, not the argument given to kernelProc.
		dialog = pbocWiget.InputOffPINDailog(pinpadType, innerContext,info, new PbocWiget.ClickBack() {
					@Override
					public void loadData(String packetSMS) {
						pinByUser(packetSMS);
					}

					@Override
					public void loadDataCancel() {
						pinByUser(null);
					}
				});
	}

	/**
	 * 展示选择对话框
	 * 
	 * @param info
	 */
	private void getAIDSelect(String info) {
		Log.d(LOG, "内核请求交互:导入多应用选择");
		// The chosen entry is passed as text to loadResultOfAIDSelect, which parses it as a
		// number; cancel passes null.
		dialog = pbocWiget.createSelectedDailog(innerContext, info,
				new PbocWiget.ClickBack() {
					@Override
					public void loadData(String packetSMS) {
						pbocDev.loadResultOfAIDSelect(packetSMS);
					}

					@Override
					public void loadDataCancel() {
						pbocDev.loadResultOfAIDSelect(null);
					}
				});
	}

	/**
	 * 单应用确认
	 * 
	 * @param info
	 *            label
	 */
	private void oneAIDSelect(String info) {
		Log.d(LOG, "内核请求交互:单应用确认");
		// Confirm answers the kernel's message with 1 and cancel with 0; the dialog's text is not
		// used.
		dialog = pbocWiget.oneAIDSelect(innerContext, info,
				new PbocWiget.ClickBack() {

					@Override
					public void loadData(String packetSMS) {
						pbocDev.loadResultOfMessage((byte) 1);
					}

					@Override
					public void loadDataCancel() {
						pbocDev.loadResultOfMessage((byte) 0);
					}
				});
	}

	/**
	 * 展示公钥参数未找到的对话框
	 */
	private void specialCAPKnotFound() {
		// Confirm answers the kernel's message with 1 and cancel with 0, the same as the
		// single-application dialog.
		dialog = pbocWiget.createTipShowDialog(innerContext, "未找到公钥参数",
				new PbocWiget.ClickBack() {
					@Override
					public void loadData(String packetSMS) {
						pbocDev.loadResultOfMessage((byte) 1);
					}

					@Override
					public void loadDataCancel() {
						pbocDev.loadResultOfMessage((byte) 0);
					}
				});
	}

	/**
	 * 电子现金确认
	 */
	private void cashSaleSelect() {
		Log.d(LOG, "弹出是否使用电子现金功能对话框");
		// The electronic-cash choice goes to the kernel through resultOfElectricCashTip, 1 for
		// confirm and 0 for cancel.
		dialog = pbocWiget.createSaleAppSelectDailog(innerContext,
				new PbocWiget.ClickBack() {
					@Override
					public void loadData(String packetSMS) {
						pbocDev.loadresultOfElectricCashTip((byte) 1);
					}

					@Override
					public void loadDataCancel() {
						pbocDev.loadresultOfElectricCashTip((byte) 0);
					}
				});
	}

	/**
	 * 日志报文解析，每条记录45字节
	 * 
	 * @param data
	 *            日志数据
	 * @return 返回日志列表
	 */
	private List<ICLog> convertLog(byte[] data) {
		// Splits data into 45-byte records and decodes fixed fields from each record by offset and
		// length: 0 date (3), 3 time (3), 6 amount (6), 12 other amount (6), 18 country code (2),
		// 20 currency (2), 22 acceptor name (20, GBK), 42 type (1), 43 counter (2). The field
		// buffers are reused across records, which works because every value becomes a new String
		// before the next copy.
		List<ICLog> list = new ArrayList<ICLog>();
		byte[] date = new byte[3];
		byte[] time = new byte[3];
		byte[] trasAmount = new byte[6];
		byte[] otherAmount = new byte[6];
		byte[] countrycode = new byte[2];
		byte[] currency = new byte[2];
		byte[] acceptorName = new byte[20];
		byte[] type = new byte[1];
		byte[] apptranscount = new byte[2];
		try {
			int start = 0;
			int length = 0;
			// A record is read only when all 45 bytes are present, so a 100-byte reply gives two
			// records and ignores the last 10 bytes.
			while ((start + 45) <= data.length) {
				ICLog log = new ICLog();
				byte[] temple = new byte[45];
				length = 45;
				System.arraycopy(data, start, temple, 0, length);
				start = start + 45;
				System.arraycopy(temple, 0, date, 0, 3);
				System.arraycopy(temple, 3, time, 0, 3);
				System.arraycopy(temple, 6, trasAmount, 0, 6);
				System.arraycopy(temple, 12, otherAmount, 0, 6);
				System.arraycopy(temple, 18, countrycode, 0, 2);
				System.arraycopy(temple, 20, currency, 0, 2);
				System.arraycopy(temple, 22, acceptorName, 0, 20);
				System.arraycopy(temple, 42, type, 0, 1);
				System.arraycopy(temple, 43, apptranscount, 0, 2);
				log.setTranslocaldate(Utility
						.formatDate(HexUtil.bcd2str(date)));
				log.setTranslocaltime(Utility
						.formatTime(HexUtil.bcd2str(time)));
				log.setTransamount(Utility.unformatMount(HexUtil
						.bcd2str(trasAmount)));
				log.setOtheramount(Utility.unformatMount(HexUtil
						.bcd2str(otherAmount)));
				log.setTermcountrycode(HexUtil.bcd2str(countrycode));
				log.setTranscurrcode(HexUtil.bcd2str(currency));
				log.setAcceptoridname(new String(acceptorName, "gbk"));
				
				// A type code missing from typeMap leaves transtype null.
				log.setTranstype(typeMap.get(HexUtil.bcd2str(type)));
				log.setApptranscount(HexUtil.bcd2str(apptranscount));
				list.add(log);
			}
		} catch (Exception e) {
			// A decoding error ends the loop and returns the records built so far.
			Log.d(LOG, "parse ic card log error", e);
		}
		return list;
	}

	/**
	 * Maps the record's one-byte type, as HexUtil.bcd2str text, to the label stored in ICLog.
	 */
	private Map<String, String> typeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 4872136019190031228L;

		{
			put("31", "余额查询");
			put("00", "消费");
			put("03", "预授权");
			put("60", "指定账户圈存");
			put("62", "非指定账户圈存");
			put("63", "现金充值");
			put("17", "现金充值撤销");
			put("28", "脱机退货");
		}
	};

	/**
	 * 导入提示信息确认结果
	 * 
	 * @param doneCode
	 *            确认结果
	 */
	private void loadResultOfMessage(byte doneCode) {
		// Sends doneCode as the answer to a kernel message prompt. A failure is only logged, and
		// the kernel receives no answer.
		try {
			if (loadRequestCmdInf == null) {
				loadRequestCmdInf = DeviceFactory
						.getICCardLoadToKernelRequstCmdInf();
			}
			Log.d(LOG, "导入内核的结果：" + doneCode);
			loadRequestCmdInf.resultOfMessageExcute(doneCode);
		} catch (Exception e) {
			Log.e(LOG, "resultOfMessageExcute(提示信息确认)命令，导入错误", e);
		}
	}

	/**
	 * 输入电子现金结果
	 * 
	 * @param doneCode
	 *            成功失败标识
	 */
	private void loadresultOfElectricCashTip(byte doneCode) {
		// Sends doneCode as the electronic-cash choice. A failure is only logged, and the kernel
		// receives no answer.
		try {
			if (loadRequestCmdInf == null) {
				loadRequestCmdInf = DeviceFactory
						.getICCardLoadToKernelRequstCmdInf();
			}
			Log.d(LOG, "导入电子现金选择的结果：" + doneCode);
			loadRequestCmdInf.resultOfElectricCashTip(doneCode);
		} catch (Exception e) {
			Log.e(LOG, "loadresultOfElectricCashTip，导入错误", e);
		}
	}

	/**
	 * 输入pin密文
	 * 
	 * @param param
	 *            null 表示取消，"null" 或 "entry" 表示确认，其他为PIN数据
	 */
	private void pinByUser(String param) {
		// Builds the payload as follows: null becomes 0x00 0x00 (cancel), 'entry' or 'null'
		// becomes 0x01 alone (confirm without PIN bytes), and any other text becomes 0x01 followed
		// by the text converted from hex.
		String pinblockStr;
		if ("entry".equals(param)) {
			pinblockStr = "null";
		} else {
			pinblockStr = param;
		}
		try {
			if (loadRequestCmdInf == null) {
				loadRequestCmdInf = DeviceFactory
						.getICCardLoadToKernelRequstCmdInf();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (pinblockStr == null) {
				out.write(0x00);
				out.write(0x00);
				Log.d(LOG, "按取消");
			} else if ("null".equals(pinblockStr)) {
				Log.d(LOG, "按确认");
				out.write(0x01);
			} else {
				out.write(0x01);
				out.write(HexUtil.hexStringToByte(pinblockStr));
			}
			loadRequestCmdInf.pinByUser(out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG, "导入PIN发送错误.......", e);
		}
	}

	/**
	 * 导入应用选择结果
	 * 
	 * @param num
	 *            应用选择编号
	 */
	private void loadResultOfAIDSelect(String num) {
		try {
			if (loadRequestCmdInf == null) {
				loadRequestCmdInf = DeviceFactory
						.getICCardLoadToKernelRequstCmdInf();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// null means cancel and sends 0x00 0x00. Otherwise 0x01 is followed by the index
			// parsed as a decimal byte, so '2' sends 0x01 0x02. Text that is not a number from
			// -128 to 127 throws; it is logged and nothing is sent.
			if (num == null) {
				out.write(0x00);
				out.write(0x00);
			} else {
				out.write(0x01);
				out.write(Byte.valueOf(num));
			}
			loadRequestCmdInf.resultOfAIDSelect(out.toByteArray());
		} catch (Exception e) {
			Log.e(LOG, "导入多应用选择错误.......", e);
		}
	}

	/**
	 * 下发应用信息
	 * 
	 * @param params
	 *            下发参数
	 */
	private void appConfigData(String params) {
		try {
			if (loadRequestCmdInf == null) {
				loadRequestCmdInf = DeviceFactory
						.getICCardLoadToKernelRequstCmdInf();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty or null params send 0x00 alone; otherwise 0x01 is followed by params converted
			// from hex.
			if (isEmptyString(params)) {
				out.write(0x00);
			} else {
				out.write(0x01);
				out.write(HexUtil.hexStringToByte(params));
			}
			loadRequestCmdInf.appConfigData(out.toByteArray());
		} catch (Exception e) {
			Log.e(LOG, "appConfigData命令，发送错误.......", e);
		}

	}

	/**
	 * AppConfig报文生成
	 * 
	 * @param map
	 *            标签与取值
	 * @return tlv串
	 */
	private String makeParamToEMV(Map<String, String> map) {
		// For each entry, in the map's iteration order, appends the tag text, a two-hex-digit
		// length of the value's GBK bytes, and those bytes as text from HexUtil.bcd2str. A 5-byte
		// value gets length '05' and a 16-byte value '10'; 256 bytes or more give a three-digit
		// length. An empty map returns an empty string.
		String result = "";
		for (Map.Entry<String, String> value : map.entrySet()) {
			String tag = value.getKey().toString();
			String tagValue = value.getValue().toString();
			String finallyvalue = null;
			String le = null;
			try {
				finallyvalue = HexUtil.bcd2str(tagValue.getBytes("GBK"));
				le = Integer.toHexString(tagValue.getBytes("GBK").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (le.length() < 2) {
				le = "0" + le;
			}
			result = result + tag + le + finallyvalue;
		}
		Log.d(LOG, "应用参数tlv = " + result);
		return result;
	}

	/**
	 * 是否为空字符串
	 * 
	 * @param str
	 *            字符串
	 * @return 为空返回true
	 */
	private static boolean isEmptyString(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * 卡号掩码，仅保留前6位和后4位
	 * 
	 * @param cardNo
	 *            卡号
	 * @return 掩码后的卡号
	 */
	private static String maskCardNo(String cardNo) {
		// '1234567890123456' becomes '123456******3456'. null stays null, and a value of 10
		// characters or fewer becomes the placeholder alone, so no part of it is printed.
		if (cardNo == null) {
			return null;
		}
		if (cardNo.length() <= 10) {
			return "******";
		}
		return cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
	}

}
