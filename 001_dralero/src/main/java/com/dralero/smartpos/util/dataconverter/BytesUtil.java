/*
 * Converts between Java primitive values, strings and big-endian byte arrays, and renders bytes as
 * hex or binary text. The encoders shift the value right so that the most significant byte lands
 * at index 0. The decoders undo this by shifting an accumulator left 8 bits for each byte read.
 * The float and double conversions go through the int and long paths using IEEE 754 bit patterns,
 * so they share byte order and length checks. Numeric decoders throw when input is too short or
 * the start index is out of range, while the string, hex and comparison helpers log and return
 * null or false instead. Apart from the lazily created shared instance, the class keeps no state.
 */
package com.dralero.smartpos.util.dataconverter;

import com.dralero.smartpos.bean.Loger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * byte实用工具类
 * 该类是一个实用工具类，提供基本类型与byte的转换，byte位操作等
 *
 * 		一、byte基础数据转换部分
 * 		1.1 基本类型转为字节数组
 * 		1.2 字节数组转为基本类型
 *
 * 		二、字节操作部分
 */

public class BytesUtil {
	
	/**
	 * Shared by every method, including the static ones, for failure and info messages.
	 */
	private static final Loger log = Loger.getLogger(BytesUtil.class);
	
	/**
	 * Fallback charset used whenever a caller passes a blank charset name.
	 */
	public static final String GBK = "GBK";
	public static final String UTF8 = "UTF-8";
	/**
	 * The digit order matters: a character's position in this string is its value, so 'A' is 10.
	 * HEX_CHAR_ARRAY maps a nibble 0..15 to its digit, and charToByte2 does the reverse lookup.
	 */
	public static final String HEX_STRING = "0123456789ABCDEF";
	public static final char[] HEX_CHAR_ARRAY = HEX_STRING.toCharArray();
	
	/**
	 * Created on the first getInstance call and reused afterwards; instances hold no fields, so
	 * any instance behaves the same.
	 */
	private static BytesUtil util;
	public static BytesUtil getInstance(){
		if(util == null){
			util = new BytesUtil();
		}
		
		return util;
	}
	
	/**
	 * short转字节数组（高位在前）
	 * @param s 要转换的short值
	 * @return 2个字节的字节数组
	 */
	public byte[] shortToBytes(short s) {
		byte[] bytes = new byte[2];
		// Widening to int sign-extends a negative short, but masking with 0xFF keeps only the
		// selected byte, so (short)-2 becomes {0xFF,0xFE}.
		int temp = s;
		// i=0 shifts by 8 to get the high byte and i=1 shifts by 0, so 0x1234 becomes {0x12,0x34}.
		for(int i = 0; i < bytes.length; i++) { 
			//提取最低的8位 
			bytes[i] = (byte)(temp >> ( (bytes.length - 1 - i) * 8) & 0xFF); 
		}
		return bytes; 
	}
	
	/**
	 * char转字节数组（高位在前）
	 * @param c 要转换的char值
	 * @return 2个字节的字节数组
	 */
	public byte[] charToBytes(char c){
		byte[] bytes = new byte[2]; 
		for(int i=0;i<bytes.length;i++){
			// char is unsigned, so there is no sign extension; 'A' (0x0041) becomes {0x00,0x41}.
			bytes[i] = (byte)(c >> ((bytes.length-1-i)*8)&0xFF);
		}
		return bytes;
	}
	
	/**
	 * boolean转字节数组
	 * @param b
	 * @return 1个字节的字节数组
	 */
	public byte[] booleanToBytes(boolean b){
		byte[] bytes = new byte[1];
		// true is stored as 1, which is the only value bytesToBoolean reads back as true.
		bytes[0] = (byte) (b==true?1:0);
		return bytes;
	}
	
	/**
	* int转字节数组（高位在前）
	* @param i 要转换的int值
	* @return 4个字节的字节数组
	*/ 
	public byte[] intToBytes(int i){
		byte[] bytes = new byte[4];
		for(int j=0;j<bytes.length;j++){
			// For example, 0x01020304 becomes {1,2,3,4} and -1 becomes four 0xFF bytes.
			bytes[j] = (byte) (i >> ((bytes.length-1-j)*8) & 0xFF);
		}
		return bytes;
	}
	
	/**
	 * long转字节数组（高位在前）
	 * @param l
	 * @return 8个字节的字节数组
	 */
	public byte[] longToBytes(long l){
		byte[] bytes = new byte[8];
		for(int j=0;j<bytes.length;j++){
			// The shift is done on a long, so shifts up to 56 reach the top byte; 1L becomes seven
			// zero bytes followed by 0x01.
			bytes[j] = (byte) (l >> ((bytes.length-1-j)*8) & 0xFF);
		}
		return bytes;
	}
	
	/**
	 * float转字节数组
	 * @param f
	 * @return
	 */
	public byte[] floatToBytes(float f){
		// floatToIntBits gives the IEEE 754 bit pattern and collapses every NaN to the canonical
		// NaN; 1.0f is 0x3F800000, giving {0x3F,0x80,0x00,0x00}.
		return intToBytes(Float.floatToIntBits(f));
	}
	
	/**
	 * double转字节数组
	 * @param d
	 * @return
	 */
	public byte[] doubleToBytes(double d){
		// 1.0 is 0x3FF0000000000000, giving {0x3F,0xF0} followed by six zero bytes.
		return longToBytes(Double.doubleToLongBits(d));
	}
	
	/**
	 * string转字节数组
	 * @param s
	 * @param charsetName 字符编码，为空时使用GBK
	 * @return
	 */
	public byte[] stringToBytes(String s,String charsetName){
		// A null, empty or whitespace-only name falls back to GBK. A non-blank but unknown name
		// makes Charset.forName throw, and a null s throws NullPointerException.
		if(charsetName==null||"".equals(charsetName.trim())){
			log.info("\u53c2\u6570charsetName\u662f\u7a7a\u503c\uff0c\u4f7f\u7528\u9ed8\u8ba4\u7684GBK\u7f16\u7801\u683c\u5f0f");
			charsetName = GBK;
		}
		byte[] b = s.getBytes(Charset.forName(charsetName));
		return b;
	}
	/**
	 * 二进制字符转byte数组
	 * @param s 所要转换的二进制字符串，该字符串长度不是8的整数倍时，该函数会抛RuntimeException，字符串含有0、1之外的其他字符时，该函数会抛RuntimeException
	 * @return
	 */
	public byte[] binaryStrToBytes(String s) {  
	    //判断字符串的长度
	    if(s.length() % 8 != 0)
	        throw new RuntimeException("\u6240\u8981\u8f6c\u6362\u7684\u4e8c\u8fdb\u5236\u5b57\u7b26\u4e32\u957f\u5ea6\u4e0d\u662f8\u7684\u6574\u6570\u500d\uff0c\u8f6c\u6362\u5931\u8d25");
	    // The length check above means every bit falls in a complete byte; an empty string passes
	    // and yields an empty array.
	    char[] sa = s.toCharArray();
	    // BitSet index i matches character i, so the leftmost character becomes the most
	    // significant bit of the first byte.
	    BitSet bitSet = new BitSet(sa.length);
	    //遍历字符串，生成BitSet对象，BitSet.set()方法是将对应索引的值设置为true，索引从0开始
	    for (int i = 0; i < sa.length; i++)
	        switch (sa[i]) {
	        	case '1':
	        		bitSet.set(i, true);
        		break;
	        	case '0':
	        		bitSet.set(i, false);
	        	break;
	        	// Any character other than '0' or '1' stops the conversion with a RuntimeException
	        	// before any byte is produced.
	        	default:
	        		log.info("\u4e8c\u8fdb\u5236\u5b57\u7b26\u4e32\u542b\u67090\u30011\u4e4b\u5916\u7684\u5176\u4ed6\u5b57\u7b26");
	        		throw new RuntimeException("\u6240\u8981\u8f6c\u6362\u7684\u4e8c\u8fdb\u5236\u5b57\u7b26\u4e32\u542b\u67090\u30011\u4e4b\u5916\u7684\u5b57\u7b26\uff0c\u65e0\u6cd5\u8fdb\u884c\u8f6c\u6362");
	        }
	    //创建字节输出流对象
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    //这里最终所要转换的byte数组的数组元素
	    byte[] b = new byte[s.length() / 8];
	    //将字节值每一位设置的初始值为1000 0000 即128 随着循环的进行 会依次右移
	    int position = 128;
	    // bTemp collects the bits of the current byte, and position is the mask for the next bit,
	    // going from 0x80 down to 0x01.
	    int bTemp = 0;
	    for (int i = 0; i < s.length(); i++) {
	        if (bitSet.get(i)) {
	            // For "10100000", the masks 128 and 32 are set, so bTemp becomes 160 (0xA0).
	            bTemp = bTemp | position;
	        }
	        //将最高位的位置继续右移
	        position = position >> 1;
	        //当最高位的值的二进制字符达到8位时，需要变换到下一个字节的初始位置，重新赋值
	        if (position == 0) {
	            // write(int) keeps only the low 8 bits, so 160 is stored as the byte 0xA0, which
	            // is -96 as a signed byte.
	            os.write(bTemp);
	            position = 128;
	            bTemp = 0;
	        }
	    }
	    //将字节输出流对象转换为字节数组
	    b = os.toByteArray();
	    return b;
	}
	/**
	 * 假定使用 GBK 编码格式
	 * @param s
	 * @return
	 */
	public byte[] gbkStringToBytes(String s){
		// Same as stringToBytes with the charset fixed to GBK.
		return stringToBytes(s,GBK);
	}
	//******************************************基本数据转换部分************************************************
	/**
	 * byte字节数组首字节转boolean
	 * 该方法约定：bytes数组首字节为为1，代表true；其他值代表false
	 * @param bytes bytes数组
	 * @return true/false
	 */
	public boolean bytesToBoolean(byte[] bytes)throws Exception{
		// A null or empty array throws a checked Exception; only the first byte is inspected and
		// any later bytes are ignored.
		if(bytes == null||bytes.length<1){//bytes为空  
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u662f\u7a7a\u503c");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u662f\u7a7a\u503c");
		}
		// Only exactly 1 counts as true; values such as 2 or -1 give false.
		if(bytes[0]==1){
			return true;
		}
		return false;
	}
	/**
	 * byte字节数组按指定下标提取字节转boolean
	 * 该方法约定：指定字节为1，代表true；其他值代表false
	 * @param bytes bytes数组
	 * @param index 指定字节下标，范围为0到bytes数组长度-1
	 * @return true/false
	 */
	public boolean bytesToBoolean(byte[] bytes,int index)throws Exception{
		if(bytes == null||bytes.length<1){//bytes为空
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u662f\u7a7a\u503c");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u662f\u7a7a\u503c");
		}
		// Valid indexes are 0..length-1; a negative index or one past the end is logged and
		// rethrown as ArrayIndexOutOfBoundsException.
		int maxIndex = bytes.length - 1;
		//起始下标越界
		if(index<0||index>maxIndex){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570index\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570index\u503c\uff1a"+index);
			throw new ArrayIndexOutOfBoundsException("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570index\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570index\u503c\uff1a"+index);
		}
		
		if(bytes[index]==1){
			return true;
		}
		return false;
	}
	
	/**
	 * byte字节数组首两字节转short
	 * @param bytes bytes字节数组，长度必须要大于1
	 * @return
	 */
	public short bytesToShort(byte[] bytes) throws Exception{
		// At least two bytes are required, and only the first two are read.
		if(bytes == null||bytes.length<2){//bytes为空 或 bytes长度小于2 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
		}
		short val=0;  
		int len =2;
	    for(int i=0;i<len;i++){  
	        // The compound shift on a short casts back to short each time, so two rounds rebuild
	        // the 16 bits; {0xFF,0xFE} gives -2, which reverses shortToBytes.
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	
	/**
	 * byte字节数组按指定下标提取字节转short
	 * @param bytes bytes字节数组，长度必须要大于1
	 * @param index 所提取的bytes数组字节起始下标，该起始下标加上1需要小于bytes数组长度
	 * @return
	 */
	public short bytesToShort(byte[] bytes,int index) throws Exception{
		if(bytes == null||bytes.length<2){//bytes为空 或 bytes长度小于2 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
		}
		// The start index may be at most length-2 so that both index and index+1 exist; for a
		// 5-byte array, 0..3 is allowed.
		int maxIndex = bytes.length-2;
		//起始下标越界
		if(index<0||index>maxIndex){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
			throw new ArrayIndexOutOfBoundsException("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
		}
		short val=0;  
		int len =2;
		int ti=index;//避免修改参数下标
	    // Reads bytes[index] as the high byte and bytes[index+1] as the low byte.
	    for(int i=ti;i<ti+len;i++){  
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	
	/**
	 * byte字节数组首两字节转char
	 * @param bytes bytes字节数组，长度必须要大于1
	 * @return
	 */
	public char bytesToChar(byte[] bytes) throws Exception {
		if(bytes == null||bytes.length<2){//bytes为空 或 bytes长度小于2 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
		}
		// The accumulator is an unsigned char, so {0xFF,0xFE} gives 0xFFFE (65534) rather than a
		// negative number.
		char val=0;  
		int len =2;
	    for(int i=0;i<len;i++){  
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	/**
	 * byte字节数组按指定下标提取字节转char
	 * @param bytes bytes字节数组，长度必须要大于1
	 * @param index 所提取的bytes数组字节起始下标，该起始下标加上1需要小于bytes数组长度
	 * @return
	 */
	public char bytesToChar(byte[] bytes,int index) throws Exception{
		if(bytes == null||bytes.length<2){//bytes为空 或 bytes长度小于2 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1");
		}
		// Same start-index range as the short version: 0..length-2.
		int maxIndex = bytes.length-2;
		//起始下标越界
		if(index<0||index>maxIndex){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
			throw new ArrayIndexOutOfBoundsException("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
		}
		char val=0;  
		int len =2;
		int ti=index;//避免修改参数下标
	    for(int i=ti;i<ti+len;i++){  
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}

	/**
	 * byte字节数组首四字节转int
	 * @param bytes bytes字节数组，长度必须要大于3
	 * @return
	 */
	public int bytesToInt(byte[] bytes) throws Exception {
		// At least four bytes are required, and only the first four are read.
		if(bytes == null||bytes.length<4){//bytes为空 或 bytes长度小于4 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e3");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e3");
		}
		int val=0;  
		int len =4;
	    for(int i=0;i<len;i++){  
	        // {0x12,0x34,0x56,0x78} gives 0x12345678; a first byte of 0x80 or more lands in the
	        // sign bit and makes the result negative.
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	/**
	 * byte字节数组按指定下标提取字节转int
	 * @param bytes bytes字节数组，长度必须要大于3
	 * @param index  所提取的bytes数组字节起始下标，该起始下标加上3需要小于bytes数组长度
	 * @return
	 */
	public int bytesToInt(byte[] bytes,int index) throws Exception{
		if(bytes == null||bytes.length<4){//bytes为空 或 bytes长度小于4 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e3");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e3");
		}
		// The start index range is 0..length-4, so all four bytes from index onward exist.
		int maxIndex = bytes.length-4;
		//起始下标越界
		if(index<0||index>maxIndex){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
			throw new ArrayIndexOutOfBoundsException("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
		}
		int val=0;  
		int len =4;
		int ti=index;
	    for(int i=ti;i<ti+len;i++){  
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	
	/**
	 * byte字节数组首八字节转long
	 * @param bytes bytes字节数组，长度必须要大于7
	 * @return
	 */
	public long bytesToLong(byte[] bytes) throws Exception {
		// At least eight bytes are required, and only the first eight are read.
		if(bytes == null||bytes.length<8){//bytes为空 或 bytes长度小于8 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e7");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e7");
		}
		long val=0;  
		int len =8;
	    for(int i=0;i<len;i++){  
	        // Each masked byte is a non-negative int, so widening it into the long adds no sign
	        // bits.
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	
	/**
	 * byte字节数组按指定下标提取字节转long
	 * @param bytes bytes字节数组，长度必须要大于7
	 * @param index  所提取的bytes数组字节起始下标，该起始下标加上7需要小于bytes数组长度
	 * @return
	 */
	public long bytesToLong(byte[] bytes,int index) throws Exception{
		if(bytes == null||bytes.length<8){//bytes为空 或 bytes长度小于8 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e7");
			throw new Exception("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u6570\u7ec4\u957f\u5ea6\u4e0d\u6ee1\u8db3\u8f6c\u6362\u8981\u6c42\uff0c\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e7");
		}
		// The start index range is 0..length-8.
		int maxIndex = bytes.length-8;
		//起始下标越界
		if(index<0||index>maxIndex){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
			throw new ArrayIndexOutOfBoundsException("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570start\u8d8a\u754c"+"\uff0c\u53c2\u6570bytes\u6570\u7ec4\u5927\u5c0f\uff1a"
					+bytes.length+"\uff0c\u53c2\u6570start\u503c\uff1a"+index);
		}
		long val=0;  
		int len =8;
		int ti=index;
	    for(int i=ti;i<ti+len;i++){  
	        val <<= 8;    
	        val |= (bytes[i] & 0xff);   //和0xff进行与操作，目的是去掉byte字节的高位操作
	    } 
	    return val;
	}
	
	/**
	 * byte字节数组首四字节转float
	 * @param bytes bytes字节数组，长度必须要大于3
	 * @return
	 */
	public float bytesToFloat(byte[] bytes) throws Exception{
		// Uses bytesToInt's length check and exceptions; this is the inverse of floatToBytes, so
		// {0x3F,0x80,0,0} gives 1.0f.
		int i = bytesToInt(bytes);
		return Float.intBitsToFloat(i);
	}
	
	/**
	 * byte字节数组按指定下标提取字节转float
	 * @param bytes bytes字节数组，长度必须要大于3
	 * @param index  所提取的bytes数组字节起始下标，该起始下标加上3需要小于bytes数组长度
	 * @return
	 */
	public float bytesToFloat(byte[] bytes,int index) throws Exception{
		int i = bytesToInt(bytes,index);
		return Float.intBitsToFloat(i);
	}
	
	/**
	 * byte字节数组首八字节转double
	 * @param bytes bytes字节数组，长度必须要大于7
	 * @return
	 */
	public double bytesToDouble(byte[] bytes) throws Exception{
		// Inverse of doubleToBytes; the length check and its exception come from bytesToLong.
		long val = bytesToLong(bytes);  
	    return Double.longBitsToDouble(val);
	}
	
	/**
	 * byte字节数组按指定下标提取字节转double
	 * @param bytes bytes字节数组，长度必须要大于7
	 * @param index  所提取的bytes数组字节起始下标，该起始下标加上7需要小于bytes数组长度
	 * @return
	 */
	public double bytesToDouble(byte[] bytes,int index) throws Exception{
		long l = bytesToLong(bytes,index);
		return Double.longBitsToDouble(l);
	}
	
	/**
	 * byte字节数组转string
	 * @param bytes bytes字节数组
	 * @param charsetName 字符编码，为空时使用GBK
	 * @return bytes为空时返回null
	 */
	public String bytesToString(byte[] bytes,String charsetName){
		// Unlike stringToBytes, a null or empty array returns null here rather than throwing or
		// returning an empty string.
		if(bytes == null||bytes.length<1){//bytes为空 
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570bytes\u662f\u7a7a\u503c");
			return null;
		}
		if(charsetName==null||"".equals(charsetName.trim())){
			log.error("\u53c2\u6570charsetName\u662f\u7a7a\u503c\uff0c\u4f7f\u7528\u9ed8\u8ba4\u7684GBK\u7f16\u7801\u683c\u5f0f");
			charsetName = GBK;
		}
		// The String constructor that takes a Charset replaces byte sequences that are invalid in
		// that charset instead of throwing.
		String val = new String(bytes,Charset.forName(charsetName));
	    return val;
	}
	/**
	 * 默认 GBK 编码格式 byte字节数组转string
	 * @param bytes bytes字节数组
	 * @return
	 */
	public String bytesToString(byte[] bytes){
		// Always decodes as GBK and returns null for a null or empty array.
		return bytesToString(bytes,GBK);
	}

	// ********************************16进制转换***********************************
	/**
	 * 十六进制字符串转为byte[]，例如string：”1234“转为为byte[]{0x12,0x34}
	 * @param hex
	 * @return
	 */
	public byte[] hexStringToBytes(String hex){
		// Null or empty input returns null, and so does an odd length or a non-hex character, so
		// callers must check for null.
		if(hex==null||"".equals(hex)){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570hex\u662f\u7a7a\u503c");
			return null;
		}
		if(hex.length()%2!=0){
			log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570hex\u7684\u957f\u5ea6\u6709\u8bef");
			return null;
		}
		log.info("\u53c2\u6570hex\u7684\u503c\u662f\uff1a"+hex);  
		int hexlen = hex.length()/2;
		byte[] retnByte = new byte[hexlen];
		char[] result = hex.toCharArray();
		for(int i=0;i<hexlen;i++){
			// Output byte i is built from characters 2i and 2i+1.
			int p=2*i;
			int hi = charToByte2(result[p]);
			int lo = charToByte2(result[p+1]);
			// A -1 from charToByte2 means a non-hex character; one bad pair aborts the whole
			// conversion, and no partial array is returned.
			if(hi<0||lo<0){
				log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570hex\u542b\u6709\u975e\u5341\u516d\u8fdb\u5236\u5b57\u7b26");
				return null;
			}
			// For "a5", hi=10 and lo=5, giving 0xA5; lowercase input works because charToByte2
			// upper-cases first.
			retnByte[i] = (byte) (hi<<4|lo);
		}
		return retnByte;
	}
	/**
	 * 字节数组转十六进制字符串，如byte[]{0xB2,0xD6}转`B2D6`
	 * @param bytes
	 * @return
	 */
	public String bcdBytesToString(byte[] bytes) {  
        // A null or empty array returns null.
        if(bytes == null||bytes.length<1){//bytes为空 
        	log.error("\u8f6c\u6362\u5931\u8d25\uff0c\u53c2\u6570hex\u662f\u7a7a\u503c");
		   return null;
        }  
        byte[] endBytes = new byte[2*bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The arithmetic shift of a negative byte fills the high bits with 1s, and masking
            // with 0xf keeps only the nibble, so 0xB2 yields 11 and 2.
            endBytes[i*2] = (byte) ((bytes[i] >> 4) & 0xf);  
            endBytes[i*2 + 1] = (byte) (bytes[i] & 0xf);  
        }  
        StringBuffer buf = new StringBuffer();  
        for (int i = 0; i < endBytes.length; ++i) {  
        	// Each nibble indexes the digit table, so the output is always uppercase and twice the
        	// input length; 0xB2 becomes "B2".
        	buf.append(HEX_CHAR_ARRAY[endBytes[i]]);  
        }  
        return buf.toString();  
    }  
	/**
	 * 字节数组依次取反，结果以十六进制字符串返回
	 * @param bytes
	 * @return
	 */
	public String negateBytes(byte[] bytes){
		if(bytes == null||bytes.length<1){//bytes为空 
			 log.error("\u53d6\u53cd\u5931\u8d25\uff0c\u53c2\u6570src\u662f\u7a7a\u503c");
			 return null;
        }
		byte[] endBytes = new byte[2*bytes.length];
		for(int i=0;i<bytes.length;i++){
			// Complementing after int promotion and masking gives each nibble of the inverted
			// byte; 0x0F becomes ~15 = 0xFFFFFFF0, which yields 'F' and then '0', giving "F0".
			endBytes[i*2] = (byte)(~(bytes[i])>>4&0xf);
			endBytes[i*2+1] = (byte) (~(bytes[i])&0xf);
		}
		StringBuffer buf = new StringBuffer();  
        for (int i = 0; i < endBytes.length; ++i) {  
        	buf.append(HEX_CHAR_ARRAY[endBytes[i]]);  
        }  
        return buf.toString();  
	}
	
	//********************************字节数组比较部分***********************************
	/**
	 * 按字节内容比较两数组，数组中所有字节按字节值相同的话，返回true
	 * 比较时需要注意数组大小
	 * @param opt1 第一个数组
	 * @param opt2 第二个数组
	 * @return
	 */
	public boolean compareBytes(byte[] opt1,byte[] opt2){
		// If either array is null or empty the result is false, so two empty arrays never compare
		// equal.
		if(opt1 == null||opt1.length<1||opt2 == null||opt2.length<1){
			log.error("\u6570\u7ec4\u6bd4\u8f83\u5931\u8d25\uff0c\u53c2\u6570opt1, opt2\u5b58\u5728\u7a7a\u503c\u7684\u60c5\u51b5");
			return false;
		}
		// Arrays of different lengths are unequal; when lengths match, the loop stops at the first
		// differing byte.
		if(opt1.length!=opt2.length){
			log.error("\u6570\u7ec4\u6bd4\u8f83\u5931\u8d25\uff0c\u53c2\u6570opt1, opt2\u7684\u6570\u7ec4\u957f\u5ea6\u4e0d\u76f8\u7b49");
			return false;
		}
		for(int i=0;i<opt1.length;i++){
			if(opt1[i]!=opt2[i]){
				return false;
			}
		}
		return true;
	}
	/**
	 * byte[] 转 二进制字符串 
	 * @param opt
	 * @return
	 */
	public static String bytesToBinaryString(byte[] opt){
		// A null or empty array returns null.
		if(opt == null||opt.length<1){
			log.error("\u6570\u7ec4\u6bd4\u8f83\u5931\u8d25\uff0c\u53c2\u6570opt1, opt2\u7684\u6570\u7ec4\u957f\u5ea6\u4e0d\u76f8\u7b49");
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for(byte b:opt){
			// Each byte adds exactly 8 characters, so the output is 8 times the array length and
			// can be fed back to binaryStrToBytes.
			buf.append(byteToBinaryString(b));
		}
		return buf.toString();
	}
	/**
	 * byte 二进制字符串
	 * @param b
	 * @return
	 */
	public static String byteToBinaryString(byte b){
	    // Each round reads the lowest bit and inserts it at the front, so after 8 rounds the most
	    // significant bit comes first; 5 gives "00000101" and -1 gives "11111111".
	    int  MaskBit = 0x01;  //掩码
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < 8; i++) {
	    	buf.insert(0,(b&MaskBit)); //高位在前，低位在后
	        b = (byte) (b>>1);
	    }
	    return buf.toString();
	}
	/**
	 * 传进的两个数组异或
	 * @param opt1
	 * @param opt2
	 * @return
	 */
	public byte[] xor(byte[] opt1,byte[] opt2){
		
		// Both arrays must be non-null, non-empty and the same length; otherwise the result is
		// null.
		if(opt1 == null||opt1.length<1||opt2 == null||opt2.length<1){
			log.error("\u6570\u7ec4\u6bd4\u8f83\u5931\u8d25\uff0c\u53c2\u6570opt1, opt2\u5b58\u5728\u7a7a\u503c\u7684\u60c5\u51b5");
			return null;
		}
		if(opt1.length!=opt2.length){
			log.error("\u6570\u7ec4\u6bd4\u8f83\u5931\u8d25\uff0c\u53c2\u6570opt1, opt2\u7684\u6570\u7ec4\u957f\u5ea6\u4e0d\u76f8\u7b49");
			return null;
		}
		byte[] retByte = new byte[opt1.length];
		for(int i=0;i<opt1.length;i++){
			// For example, 0x0F ^ 0xFF is 0xF0; XOR-ing the result with the same opt2 gives back
			// opt1.
			retByte[i] = (byte) (opt1[i]^opt2[i]);
		}
		return retByte;
	}
	
	//********************************私有部分***********************************
	/**
	 * char 转化成 byte 字节 
	 * @param c
	 * @return
	 */
	private byte charToByte2(char c){
		// Characters in HEX_STRING, or their lowercase forms, map to 0..15, the value being the
		// position in that string; any other character gives -1.
		return (byte) (HEX_STRING.indexOf(Character.toUpperCase(c)));
	}

	/**
	 * byte数组每个字节按BCD码转字符串，以逗号分隔
	 * @param bytes
	 * @return
	 */
	public static String byteToString(byte[] bytes){
	      // A null array throws NullPointerException at bytes.length, and an empty array gives "".
	      StringBuffer sb = new StringBuffer("");
	      for(int i=0;i<bytes.length;i++){
	    	  // Each byte is passed on its own to BCDUtil.bcdToStr, and a comma follows every
	    	  // element including the last, so two bytes give "x,y,".
	    	  sb.append(BCDUtil.bcdToStr(new byte[] {bytes[i]})+",");
	      }
	     return sb.toString();
	}

}
