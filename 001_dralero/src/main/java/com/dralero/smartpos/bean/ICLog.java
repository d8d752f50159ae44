/*
 * Serializable holder for nine string fields of one transaction record, each read and written only
 * through its own getter and setter. It performs no conversion or validation: every field starts
 * null and keeps exactly the string its setter was given.
 */
package com.dralero.smartpos.bean;

import java.io.Serializable;

public class ICLog implements Serializable{
    /**
     * The first three fields carry no comment of their own. Like the rest, they are plain strings
     * with no format enforced by this class.
     */
    private String translocaldate;
    private String translocaltime;
    private String transamount;
    private String otheramount;//其他金额
    private String termcountrycode;//终端国家代码
    private String transcurrcode;//交易币种代码
    private String acceptoridname;//受卡机构标识码
    private String transtype;//交易类型
    private String apptranscount;//应用交易序列号
    
	/**
	 * Accessors copy references only. Passing null to a setter is accepted, and reading a field
	 * that was never set returns null.
	 */
	public String getTranslocaldate() {
		return translocaldate;
	}
	public void setTranslocaldate(String translocaldate) {
		this.translocaldate = translocaldate;
	}
	public String getTranslocaltime() {
		return translocaltime;
	}
	public void setTranslocaltime(String translocaltime) {
		this.translocaltime = translocaltime;
	}
	public String getTransamount() {
		return transamount;
	}
	public void setTransamount(String transamount) {
		this.transamount = transamount;
	}
	public String getOtheramount() {
		return otheramount;
	}
	public void setOtheramount(String otheramount) {
		this.otheramount = otheramount;
	}
	public String getTermcountrycode() {
		return termcountrycode;
	}
	public void setTermcountrycode(String termcountrycode) {
		this.termcountrycode = termcountrycode;
	}
	public String getTranscurrcode() {
		return transcurrcode;
	}
	public void setTranscurrcode(String transcurrcode) {
		this.transcurrcode = transcurrcode;
	}
	public String getAcceptoridname() {
		return acceptoridname;
	}
	public void setAcceptoridname(String acceptoridname) {
		this.acceptoridname = acceptoridname;
	}
	public String getTranstype() {
		return transtype;
	}
	public void setTranstype(String transtype) {
		this.transtype = transtype;
	}
	public String getApptranscount() {
		return apptranscount;
	}
	public void setApptranscount(String apptranscount) {
		this.apptranscount = apptranscount;
	}
    
    
}
