/*
 * Forwards to the printer chosen at setup; before setPrinter is called, print answers code 500
 * instead of failing.
 */
package com.taldalin.hybrid.pos.printer;

/**
 * 打印代理，转给配置的打印机
 */
public class PrintAgent {
	private AfPrinter printer;

	public void setPrinter(AfPrinter printer) {
		this.printer = printer;
	}

	public String print(String params) {
		if (printer == null) {
			return "{\"code\":500, \"msg\":\"未配置打印机\"}";
		}
		return printer.print(params);
	}
}
