/*
 * Models one card chip by its type code and a byte image of its memory whose size depends on the
 * type. The static constants give type codes, buffer sizes, and the area, byte offset and length
 * of password, error-counter and message regions per chip family. The constructor allocates buf
 * from chipName, and the other methods read that buffer. These methods test whether it is blank
 * (all 0xFF), render it as uppercase hex in a per-type pipe-separated layout, and remove duplicate
 * keys from a hex password string. hexStr2Bytes is the inverse helper for filling byte arrays from
 * hex text.
 */
package com.taldalin.hybrid.pos.reader;

public class Chip
{
	// 芯片型号常量
	/** 未知型号芯片 */
	public static final int CHIP_UNKNOW = -1;
	/** 二次重复放卡 */
	public static final int CHIP_ERROR_DOUBLE = -2;
	/** 重复给个错误的卡 */
	public static final int CHIP_ERROR_WRONG = -3;
	/** RF卡 */
	public static final int CHIP_RF = 9;
	/** AT102 指令集 */
	public static final int CHIP_102 = 0;
	/** AT4442 指令集 */
	public static final int CHIP_4442 = 1;
	/** AT24C01 指令集 */
	public static final int CHIP_24C01 = 2;
	/** AT24C02 指令集 */
	public static final int CHIP_24C02 = 3;
	/** AT24C16(软加密芯片) 指令集 */
	public static final int CHIP_24C16 = 4;
	/** CHIP_1608 指令集 */
	public static final int CHIP_1608 = 6;
	//M1卡
	public static final int CHIP_m1card = 8;
	//M1_4K卡
	public static final int CHIP_m1CardTT = 10;
	//IC卡卡号
	public static final int CHIP_iccard = 7;
	/** CHIP_153(三星芯片) 指令集 */
	public static final int CHIP_153 = 11;

	//SAM卡1
	public static final int CHIP_psam1 = 111;
	//SAM卡2
	public static final int CHIP_psam2 = 112;
	//SAM卡3
	public static final int CHIP_psam3 = 113;
	
	
	// 内存常量
	/** buf长度-102 */
	public static final int BUF_102_SIZE = 178;
	/** buf长度-4442 */
	public static final int BUF_4442_SIZE = 256;
	/** buf长度-24C01 */
	public static final int BUF_24C01_SIZE = 128;
	/** buf长度-24C02 */
	public static final int BUF_24C02_SIZE = 256;
	/** buf长度-24C16 */
	public static final int BUF_24C16_SIZE = 256;
	/** buf长度-1608 */
	public static final int BUF_1608_SIZE = 640;
	/** buf长度-m1card */
	public static final int BUF_m1card_SIZE = 128;
	/** buf长度-m1CardTT */
	public static final int BUF_m1CardTT_SIZE = 16;
	/** buf长度-iccard */
	public static final int BUF_iccard_SIZE = 13;
	/** buf长度-psam1*/	
	public static final int BUF_psam1_SIZE = 8;
	/** buf长度-psam2*/	
	public static final int BUF_psam2_SIZE = 8;
	/** buf长度-psam3*/	
	public static final int BUF_psam3_SIZE = 8;	
	/** buf长度-RF*/	
	public static final int BUF_RF_SIZE = 8;	
	/** buf长度-未知型号*/	
	public static final int BUF_UNKNWN_SIZE = 8;
	/** buf长度-双重重复*/	
	public static final int BUF_DOUBLE_SIZE = 8;
	/** buf长度-单重重复*/	
	public static final int BUF_WRONG_SIZE = 8;

	/** buf最长配置*/
	public static final int MAX_BUF_SIZE=2304;
	/** buf长度-153*/	
	public static final int BUF_153_SIZE = 448;
	
	//芯片状态
	public int state;
	
	// 芯片型号变量
	public int chipName;
	
	//芯片密码
	public String secret;
	
	//1608密码
	public String secret_1608;
	//1608新密码
	public String newSecret;
	
	//IC卡内存
	public byte[] buf;
	//addid操作id
	public int addid;
	
	/**
	 * For 4442 cards, the password is 3 bytes starting at byte 1 of area 0, and the error counter
	 * is the single byte before it at byte 0.
	 */
	public static final int CHIP_4442_PWD_AREA = 0;// 密码区域
	public static final int CHIP_4442_PWD_BYTE = 1;// 密码起始字节
	public static final int CHIP_4442_PWD_LENGTH = 3;// 密码长度
	public static final int CHIP_4442_CARD_TYPE = 2;//存放卡类型区域
	
	public static final int CHIP_4442_CWJS_AREA = 0;// 错误计数
	public static final int CHIP_4442_CWJS_BYTE = 0;// 错误计数器存放位置
	public static final int CHIP_4442_CWJS_LENGTH = 1;// 错误计数器长度
	
	public static final int CHIP_4442_MSG_AREA = 2;// 信息区域
	public static final int CHIP_4442_MSG_BYTE = 0;// 信息存放起始字节
	
	
	//102卡芯片读写配置
	public static final int CHIP_102_CARD_TYPE = 3;//存放卡类型区域	
	//102密码配置
	public static final int CHIP_102_PWD_AREA = 0;// 密码区域
	public static final int CHIP_102_PWD_BYTE = 10;// 密码起始字节
	public static final int CHIP_102_PWD_LENGTH = 2;// 密码长度
		
	//102错误计数
	public static final int CHIP_102_CWJS_AREA = 0;// 错误计数
	public static final int CHIP_102_CWJS_BYTE = 12;// 错误计数器存放位置
	public static final int CHIP_102_CWJS_LENGTH = 1;// 错误计数器长度

	//102信息区域1
	public static final int CHIP_102_MSG1_AREA = 0;// 信息区域
	public static final int CHIP_102_MSG1_BYTE = 0;// 信息存放起始字节
	/**
	 * The three 102 message regions are contiguous: bytes 0-21, 22-91 and 92-177, ending exactly
	 * at BUF_102_SIZE (22+70+86 = 178).
	 */
	public static final int CHIP_102_MSG1_LENGTH = 22;// 信息存放长度

	//102信息区域2
	public static final int CHIP_102_MSG2_AREA = 1;// 信息区域
	public static final int CHIP_102_MSG2_BYTE = 22;// 信息存放起始字节
	public static final int CHIP_102_MSG2_LENGTH = 70;// 信息存放长度

	//102信息区域3
	public static final int CHIP_102_MSG3_AREA = 2;// 信息区域
	public static final int CHIP_102_MSG3_BYTE = 92;// 信息存放起始字节
	public static final int CHIP_102_MSG3_LENGTH = 86;// 信息存放长度
	
	//153块索引定义
	public static final int CHIP_153_AREA0_WRITE = 0;
	/**
	 * Area k uses index 2k for writing and 2k+1 for reading; the same pattern holds for the 1608
	 * indices below.
	 */
	public static final int CHIP_153_AREA0_READ = 1;
	public static final int CHIP_153_AREA1_WRITE = 2;
	public static final int CHIP_153_AREA1_READ = 3;
	public static final int CHIP_153_AREA2_WRITE = 4;
	public static final int CHIP_153_AREA2_READ = 5;
	public static final int CHIP_153_AREA_0 = 0;
	public static final int CHIP_153_AREA_1 = 1;
	public static final int CHIP_153_AREA_2 = 2;
	public static final int CHIP_153_CONFIG = 3;
	
	/**
	 * Four 64-byte 153 blocks total 256 bytes, which fits in the 448-byte BUF_153_SIZE;
	 * getRegisters serializes only these first 256.
	 */
	public static final int CHIP_153_LENGTH_0 = 64;
	public static final int CHIP_153_LENGTH_1 = 64;
	public static final int CHIP_153_LENGTH_2 = 64;
	public static final int CHIP_153_LENGTH_3 = 64;
	
	//1608卡片信息区域定义
	public static final int CHIP_1608_CARD_TYPE = 7;//存放卡类型区域	
	
	public static final int CHIP_1608_AREA0_WRITE = 0;
	public static final int CHIP_1608_AREA0_READ = 1;
	public static final int CHIP_1608_AREA1_WRITE = 2;
	public static final int CHIP_1608_AREA1_READ = 3;
	public static final int CHIP_1608_AREA2_WRITE = 4;
	public static final int CHIP_1608_AREA2_READ = 5;
	public static final int CHIP_1608_AREA3_WRITE = 6;
	public static final int CHIP_1608_AREA3_READ = 7;
	public static final int CHIP_1608_AREA4_WRITE = 8;
	public static final int CHIP_1608_AREA4_READ = 9;
	public static final int CHIP_1608_AREA5_WRITE = 10;
	public static final int CHIP_1608_AREA5_READ = 11;
	public static final int CHIP_1608_AREA6_WRITE = 12;
	public static final int CHIP_1608_AREA6_READ = 13;
	public static final int CHIP_1608_AREA7_WRITE = 14;
	public static final int CHIP_1608_AREA7_READ = 15;
	
	public static final int CHIP_1608_AREA_0 = 0;
	public static final int CHIP_1608_AREA_1 = 1;
	public static final int CHIP_1608_AREA_2 = 2;
	public static final int CHIP_1608_AREA_3 = 3;
	public static final int CHIP_1608_AREA_4 = 4;
	public static final int CHIP_1608_AREA_5 = 5;
	public static final int CHIP_1608_AREA_6 = 6;
	public static final int CHIP_1608_AREA_7 = 7;
	public static final int CHIP_1608_CONFIG = 8;
	
	/**
	 * Each 1608 area is 32*8 = 256 and the config block is 16*8 = 128.
	 */
	public static final int CHIP_1608_LENGTH_0 = 32*8;
	public static final int CHIP_1608_LENGTH_1 = 32*8;
	public static final int CHIP_1608_LENGTH_2 = 32*8;
	public static final int CHIP_1608_LENGTH_3 = 32*8;
	public static final int CHIP_1608_LENGTH_4 = 32*8;
	public static final int CHIP_1608_LENGTH_5 = 32*8;
	public static final int CHIP_1608_LENGTH_6 = 32*8;
	public static final int CHIP_1608_LENGTH_7 = 32*8;
	public static final int CHIP_1608_LENGTH_CONFIG = 16*8;

	/**
	 * 用芯片型号构造芯片对象
	 * @param chipName 芯片型号
	 */
	public Chip(int chipName)
	{
		// Every type code declared above has a branch; any other value leaves buf null, and later
		// methods that read buf then throw.
		this.chipName = chipName;
		secret = null;
		secret_1608 = null;
		newSecret = null;
		
		if (chipName == Chip.CHIP_102)
		{
			buf = new byte[BUF_102_SIZE];
		}
		else if (chipName == CHIP_4442)
		{
			buf = new byte[BUF_4442_SIZE];
		}
		else if (chipName == CHIP_24C01)
		{
			buf = new byte[BUF_24C01_SIZE];
		}
		else if (chipName == CHIP_24C02)
		{
			buf = new byte[BUF_24C02_SIZE];
		}
		else if(chipName == CHIP_1608)
		{
			buf = new byte[BUF_1608_SIZE];
		}
		else if(chipName == CHIP_24C16)
		{
			buf = new byte[BUF_24C16_SIZE];
		}
		else if(chipName == CHIP_RF)
		{
			buf = new byte[BUF_RF_SIZE];
		}
		else if (chipName == Chip.CHIP_UNKNOW)
		{
			buf = new byte[BUF_UNKNWN_SIZE];
		}
		else if (chipName == Chip.CHIP_ERROR_DOUBLE)
		{
			buf = new byte[BUF_DOUBLE_SIZE];
		}
		else if (chipName == Chip.CHIP_ERROR_WRONG)
		{
			buf = new byte[BUF_WRONG_SIZE];
		}
		else if(chipName == CHIP_m1card)
		{			
			 buf = new byte[BUF_m1card_SIZE];
		}
		else if(chipName == CHIP_m1CardTT)
		{			
			 buf = new byte[BUF_m1CardTT_SIZE];
		}
		else if(chipName == CHIP_iccard)
		{			
			 buf = new byte[BUF_iccard_SIZE];
		}
		else if(chipName == Chip.CHIP_psam1)
		{			
			 buf = new byte[BUF_psam1_SIZE];
		}
		else if(chipName == Chip.CHIP_psam2)
		{			
			 buf = new byte[BUF_psam2_SIZE];
		}
		else if(chipName == Chip.CHIP_psam3)
		{			
			 buf = new byte[BUF_psam3_SIZE];
		}
		else if(chipName == Chip.CHIP_153)
		{			
			 buf = new byte[BUF_153_SIZE];
		}
	}

	/**
	 * 检测芯片是否为空白卡
	 * @return 为空白卡返回true
	 */
	public boolean isBlankChip()
	{
		// Only the listed types can report blank; RF, iccard, psam, 153 and the error codes always
		// return false. For 102, only the 10 bytes from offset 10 are checked; for 4442, only
		// bytes 32-255 are checked.
		if (chipName == CHIP_102)
			return isEmpty(buf, CHIP_102_PWD_BYTE, 10);
		else if (chipName == CHIP_4442)
			return isEmpty(buf, 32, 224);
		else if (chipName == CHIP_24C01)
			return isEmpty(buf, 0, 0x80);
		else if (chipName == CHIP_24C02)
			return isEmpty(buf, 0, 0x100);
		else if (chipName == CHIP_24C16)
			return isEmpty(buf, 0, 0x100);
		else if (chipName == CHIP_1608)
			return isEmpty(buf, 0, BUF_1608_SIZE);
		else if(chipName == CHIP_m1card)
		{			
			return isEmpty(buf, 0, BUF_m1card_SIZE);		
		}
		else if(chipName == CHIP_m1CardTT)
		{			
			return isEmpty(buf, 0, BUF_m1CardTT_SIZE);
		}
		else
			return false;
	}

	/**
	 * 判断内存成员是否全为0xFF。
	 * @param buf 芯片内存
	 * <p> @param offset 需要判断的内存起始字节
	 * <p> @param len 需要判断的字节数
	 * @return 如果为空返回true
	 */
	private boolean isEmpty(byte[] buf, int offset, int len)
	{
		// Reads buf[offset] through buf[offset+len-1], so a range past the buffer throws; a len of
		// 0 returns true.
		for (int i=offset; i<offset+len; i++)
			if (buf[i] != (byte)0xFF)
				return false;
		return true;
	}

	/**
	 * 将16进制字符串转换成byte数组。<br>
	 * 现在的算法需要调用者检查16进制字符串字符个数。
	 * @param pass byte数组
	 * <p> @param cscKmm 16进制字符串
	 */
	public static void hexStr2Bytes(byte[] pass, String cscKmm)
	{
		// Clears pass, then shifts each hex digit into pass[i/2]; "1A2B" gives {0x1A, 0x2B}, and
		// bytes beyond the string stay 0. An odd-length string leaves the last byte holding one
		// digit ("1A2" gives pass[1] = 0x02). A string longer than 2*pass.length overflows the
		// array and throws.
		for (int i=0; i<pass.length; i++)
			pass[i] = 0;
		// Upper-casing is required because hexChar2Decimal maps only 'A'-'F'; a lowercase 'a'
		// would otherwise give 42.
		cscKmm = cscKmm.toUpperCase();
		for (int i=0; i<cscKmm.length(); i++)
		{
			pass[i/2] = (byte)(pass[i/2]*16 + hexChar2Decimal(cscKmm.charAt(i)));
		}
	}

	/**
	 * 将16进制字符转换成10进制字节
	 * @param c 16进制字符
	 * <p> @return 10进制字节
	 */
	private static byte hexChar2Decimal(char c)
	{
		// Every character above '9' is treated as a letter; non-hex characters yield unrelated
		// values without any error.
		if (c > '9')
			return (byte)(c-'A'+10);
		else
			return (byte)(c - '0');
	}

	/**
	 * 将芯片内存转化为16进制字符串
	 * @param offset 芯片内存的字节偏移地址
	 * <p> @param len 需要转换的字节数
	 * @return 16进制字符串
	 */
	public String bytes2HexStr(int offset, int len)
	{
		// Each byte becomes two uppercase hex digits. Example: (byte)0xC3 is -61, plus 256 gives
		// 195, and 195/16 = 12 with 195&0x0F = 3, so the result is "C3".
		String s = "";
		int b;
		for (int i=offset; i<offset+len; i++)
		{
			b = buf[i];
			if (b < 0)
				b = 256 + b;
			s += dec2HexChr(b/16) + "" + dec2HexChr(b&0x0F);
		}

		return s;
	}

	/**
	 * 将10进制字节转换为16进制字符
	 * @param b >=0 && b<=15
	 * <p> @return 16进制字符
	 */
	private char dec2HexChr(int b)
	{
		if (b > 9)
			return (char)((b-10) + 'A');
		else
			return (char)(b+'0');
	}

	/**
	 * 获取芯片内存，并按照约定格式输出16进制字符串
	 * @return 芯片内存内部格式字符串
	 */
	public String getRegisters()
	{
		if (chipName == CHIP_102)
			return bytes2HexStr(0, BUF_102_SIZE);
		else if (chipName == CHIP_4442)
			return bytes2HexStr(0, BUF_4442_SIZE);
		else if (chipName == CHIP_24C01)
			return bytes2HexStr(0, BUF_24C01_SIZE);
		else if (chipName == CHIP_24C02)
			return bytes2HexStr(0, BUF_24C02_SIZE);
		else if (chipName == CHIP_24C16)
			return bytes2HexStr(0, BUF_24C16_SIZE);
		else if (chipName == CHIP_153)
		{
			// The 64 bytes at offset 192 come first, then a fixed literal field, then the 64-byte
			// areas at 0, 64 and 128, and finally "00".
			return bytes2HexStr(192, 64) + "|"
			+ "373737|" //sam读写密钥
			+ bytes2HexStr(0, 64) + "|" //area0读写
			+ bytes2HexStr(64, 64) + "|" //area1读写
			+ bytes2HexStr(128, 64) + "|" //area2读写
			+ "00"; //parameter
		}
		else if (chipName == CHIP_1608)
			return bytes2HexStr(0, BUF_1608_SIZE/5) + "|" +
			"23272b2f33373b3f"+"|" + "" + "|" + "" + "|" +
			bytes2HexStr(BUF_1608_SIZE*3/5, 256)+ "|" +
			"" + "|" + "" + "|" + "" + "|" + "" + "|" +
			bytes2HexStr(BUF_1608_SIZE/5, 256)+ "|" +
			"00";
		else if(chipName == CHIP_m1card)
		{
			// Eight 16-byte blocks cover the whole 128-byte m1card buffer.
			return bytes2HexStr(0, 16) + "|" +
				   bytes2HexStr(16, 16) + "|" +
				   bytes2HexStr(32, 16) + "|" +
				   bytes2HexStr(48, 16) + "|" +
				   bytes2HexStr(64, 16) + "|" +
				   bytes2HexStr(80, 16) + "|" +
				   bytes2HexStr(96, 16) + "|" +
				   bytes2HexStr(112, 16); //m1卡每16字节一块
		}
		else if(chipName == CHIP_iccard)
		{
			return bytes2HexStr(0, 13);
		}
		else if(chipName == this.CHIP_m1CardTT)
		{
			return bytes2HexStr(0, 16);
		}
		else		
			throw new IllegalStateException("系统状态错误!");
	}

	/**
	 * 去掉重复密码
	 * @param cscKmm 密码和控制密钥的字符串
	 * @return 处理后的字符串
	 */
	public String removeDuplicatePass(String cscKmm)
	{
		boolean contained;
		// Only 102, 4442 and 1608 strings are processed; any other type, or a string containing
		// "|", is returned unchanged.
		if (chipName != Chip.CHIP_102 && chipName != CHIP_4442 && chipName != CHIP_1608)
			return cscKmm;
		// 包含分隔符时，直接返回。
		if (cscKmm.contains("|"))
			return cscKmm;
		
		// Six hex characters are 3 bytes, which matches CHIP_4442_PWD_LENGTH; the four used for
		// 102 are 2 bytes, which matches CHIP_102_PWD_LENGTH.
		int keySize = 6;
		if (chipName == Chip.CHIP_102)
			keySize = 4;
		
		String s = "";
		for (int i=0; i<cscKmm.length(); i+=keySize)
		{
			// The input length must be a multiple of keySize, or substring throws on the last
			// piece.
			String t = cscKmm.substring(i, i+keySize);
			contained = false;
			for (int j=0; j<s.length(); j+=keySize)
			{
				String u = s.substring(j, j + keySize);
				if (u.equals(t))
				{
					contained = true;
					break;
				}
			}
			// The first occurrence is kept in its original order; for 4442, "FFFFFF123456FFFFFF"
			// becomes "FFFFFF123456".
			if (!contained)
				s += t;
		}
		return s;
	}
}
