/*
 * Holds one printable line: its text, string-valued style options (font size, bold, alignment,
 * underline, word wrap) and three numeric layout values. The overloaded constructors each take one
 * more option. Options a constructor does not take are set to null, and the numeric ones keep
 * lineHeight 28, letterSpacing 0 and marginLeft 0. The widest constructors and the numeric setters
 * reject out-of-range values with IllegalArgumentException before storing them. The string options
 * are stored as given with no checking, so their accepted values are set by whatever reads this
 * object.
 */
package com.dralero.smartpos.bean;

/**
 * 功能说明: 打印参数实体类
 *
 * <p>功能详述: 该实体类定义了单条打印数据的承载格式。</p>
 *
 * 注意事项：部分方法会对参数进行合法性检测，请注意合法的取值范围
 *
 */
public class PrintDataObject {
	/**
	 * Every option field stays null unless a constructor or setter supplies it.
	 */
	private String text = null;
	private String fontSize;
	private String bold;
	private String align;
	private String underline;
	private String wordWrap;
	/**
	 * Defaults used by the constructors that take no numeric arguments. They are within the ranges
	 * the setters enforce.
	 */
	private int letterSpacing = 0;
	private int lineHeight = 28;
	private int marginLeft = 0;

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 */
	public PrintDataObject(String text) {
		super();
		this.text = text;
		this.fontSize = null;
		this.bold = null;
		this.align = null;
		this.underline = null;
		this.wordWrap = null;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 */
	public PrintDataObject(String text, String fontSize) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = null;
		this.align = null;
		this.underline = null;
		this.wordWrap = null;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 * @param isbold 是否加重
	 */
	public PrintDataObject(String text, String fontSize, String isbold) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = null;
		this.underline = null;
		this.wordWrap = null;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 * @param isbold 是否加重
	 * @param align 对齐方式
	 */
	public PrintDataObject(String text, String fontSize, String isbold, String align) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = align;
		this.underline = null;
		this.wordWrap = null;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 * @param isbold 是否加重
	 * @param align 对齐方式
     * @param isUnderline 是否下划线
	 */
	public PrintDataObject(String text, String fontSize, String isbold, String align, String isUnderline) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = align;
		this.underline = isUnderline;
		this.wordWrap = null;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 * @param isbold 是否加重
	 * @param align 对齐方式
     * @param isUnderline 是否下划线
     * @param iswordWrap 是否自动换行
	 */
	public PrintDataObject(String text, String fontSize, String isbold, String align, String isUnderline, String iswordWrap) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = align;
		this.underline = isUnderline;
		this.wordWrap = iswordWrap;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * 注意事项：该方法会对行高与字符间距进行合法性检测，请注意合法的取值范围
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 * @param isbold 是否加重
	 * @param align 对齐方式
     * @param isUnderline 是否下划线
     * @param iswordWrap 是否自动换行
	 * @param lineHeight 打印行高(取值范围24~255)
	 * @param letterSpacing 打印字符间距(取值范围0~255)
	 */
	public PrintDataObject(String text, String fontSize, String isbold, String align, String isUnderline, String iswordWrap, int lineHeight,
			int letterSpacing) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = align;
		this.underline = isUnderline;
		this.wordWrap = iswordWrap;
		if (lineHeight < 24 || lineHeight > 255){
            throw new IllegalArgumentException("打印行高必须为24到255之间的正整数");
        }
		if (letterSpacing < 0 || letterSpacing > 255){
            throw new IllegalArgumentException("打印字符间距必须为0到255之间的正整数");
        }
		this.lineHeight = lineHeight;
		this.letterSpacing = letterSpacing;
	}

    /**
     * <p>初始化打印参数信息类</p>
     * 注意事项：该方法会对行高、字符间距与左边距进行合法性检测，请注意合法的取值范围
     * @param text 打印文本数据
     * @param fontSize 字体大小
     * @param isbold 是否加重
     * @param align 对齐方式
     * @param isUnderline 是否下划线
	 * @param iswordWrap 是否自动换行
     * @param lineHeight 打印行高(取值范围24~255)
     * @param letterSpacing 打印字符间距(取值范围0~255)
	 * @param leftMargin 左边距参数(取值范围0~384)
     */
    public PrintDataObject(String text, String fontSize, String isbold, String align, String isUnderline, String iswordWrap, int lineHeight, int letterSpacing, int leftMargin) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = align;
		this.underline = isUnderline;
		this.wordWrap = iswordWrap;
		if (lineHeight < 24 || lineHeight > 255){
            throw new IllegalArgumentException("打印行高必须为24到255之间的正整数");
        }
		if (letterSpacing < 0 || letterSpacing > 255){
            throw new IllegalArgumentException("打印字符间距必须为0到255之间的正整数");
        }
		if (leftMargin < 0 || leftMargin > 384){
            throw new IllegalArgumentException("左边距参数非法，必须为0~384之间的整数");
        }

		this.lineHeight = lineHeight;
		this.letterSpacing = letterSpacing;
		this.marginLeft = leftMargin;
	}

	/**
	 * <p>初始化打印参数信息类</p>
	 * @param text 打印文本数据
	 * @param fontSize 字体大小
	 * @param isbold 是否加重
	 * @param align 对齐方式
     * @param isUnderline 是否下划线
     * @param iswordWrap 是否自动换行
	 * @param lineHeight 打印行高
	 */
	public PrintDataObject(String text, String fontSize, String isbold, String align, String isUnderline, String iswordWrap,int lineHeight) {
		super();
		this.text = text;
		this.fontSize = fontSize;
		this.bold = isbold;
		this.align = align;
		this.underline = isUnderline;
		this.wordWrap = iswordWrap;
		if (letterSpacing < 0 || letterSpacing > 255){
            throw new IllegalArgumentException("打印字符间距必须为0到255之间的正整数");
        }
		this.lineHeight = lineHeight;
	}

	/**
	 * <p>获取该打印数据字体大小信息</p>
	 * @return 字体大小
	 */
	public String getFontSize() {
		return fontSize;
	}

	/**
	 * <p>设置该打印数据字体大小信息</p>
	 * @param fontSize 字体大小信息
	 */
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * <p>获取该打印数据是否加重信息</p>
	 * @return 是否加重
	 */
	public String getIsbold() {
		return bold;
	}

	/**
	 * <p>设置该打印数据是否加重信息</p>
	 * @param isbold 是否加重
	 */
	public void setIsbold(String isbold) {
		this.bold = isbold;
	}

	/**
	 * <p>获取该打印数据是否自动换行信息</p>
	 * @return 是否自动换行
	 */
	public String getIswordWrap() {
		return wordWrap;
	}

	/**
	 * <p>设置该打印数据是否自动换行信息</p>
	 * @param iswordWrap 是否自动换行
	 */
	public void setIswordWrap(String iswordWrap) {
		this.wordWrap = iswordWrap;
	}

	/**
	 * <p>获取该打印数据文本信息</p>
	 * @return 打印文本数据
	 */
	public String getText() {
		return text;
	}

	/**
	 * <p>设置该打印数据文本信息</p>
	 * @param text 打印文本数据
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * <p>获取该打印数据对齐方式信息</p>
	 * @return 对齐方式
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * <p>设置该打印数据对齐方式信息</p>
	 * @param align 对齐方式
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * <p>获取该打印数据是否下划线信息</p>
	 * @return 是否下划线
	 */
	public String getIsUnderline() {
		return underline;
	}

	/**
	 * <p>设置该打印数据是否下划线信息</p>
	 * @param isUnderline 是否下划线
	 */
	public void setIsUnderline(String isUnderline) {
		this.underline = isUnderline;
	}

	/**
	 * <p>获取该打印数据字符间距信息</p>
	 * @return 打印字符间距(取值范围0~255)
	 */
	public int getLetterSpacing() {
		return letterSpacing;
	}

	/**
	 * <p>设置该打印数据字符间距信息</p>
	 * 注意事项：该方法会对参数进行合法性检测，请注意合法的取值范围
	 * @param letterSpacing 打印字符间距(取值范围0~255)
	 */
	public void setLetterSpacing(int letterSpacing) {
		if (letterSpacing < 0 || letterSpacing > 255){
            throw new IllegalArgumentException("打印字符间距必须为0到255之间的正整数");
        }
		this.letterSpacing = letterSpacing;
	}

	/**
	 * <p>获取该打印数据行高信息</p>
	 * @return 打印行高(取值范围24~255)
	 */
	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * <p>设置打印行高</p>
	 * 注意事项：该方法会对参数进行合法性检测，请注意合法的取值范围
	 * @param lineHeight 打印行高(取值范围24~255)
	 */
	public void setLineHeight(int lineHeight) {
		if (lineHeight < 24 || lineHeight > 255){
            throw new IllegalArgumentException("打印行高必须为24到255之间的正整数");
        }
		this.lineHeight = lineHeight;
	}

	/**
	 * <p>获得左边距参数</p>
	 * @return 打印左边距参数(取值范围0~384)
	 */
	public int getMarginLeft() {
		return marginLeft;
	}

	/**
	 * <p>设置左边距参数</p>
	 * 注意事项：该方法会对参数进行合法性检测，请注意合法的取值范围
	 * @param left 打印左边距参数(取值范围0~384)
	 */
	public void setMarginLeft(int left) {
		if (left < 0 || left > 384){
            throw new IllegalArgumentException("左边距参数非法，必须为0~384之间的整数");
        }
		this.marginLeft = left;
	}
}
