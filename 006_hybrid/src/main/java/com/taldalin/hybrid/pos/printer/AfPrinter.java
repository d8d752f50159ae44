/*
 * Printer contract: takes JSON text from the page and answers with JSON status text.
 */
package com.taldalin.hybrid.pos.printer;

/**
 * 打印机：参数为页面传来的JSON，返回 {"code":200|500,"msg":...}
 */
public interface AfPrinter {

	String print(String params);
}
