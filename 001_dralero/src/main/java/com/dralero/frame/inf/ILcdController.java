package com.dralero.frame.inf;

/**
 * 用于抽象LCD点亮和黑暗.控制
 * 
 * 
 */
public interface ILcdController {

	/**
	 * 点亮屏幕.
	 */
	void light();

	/**
	 * 关闭屏幕.
	 */
	void dark();

}
