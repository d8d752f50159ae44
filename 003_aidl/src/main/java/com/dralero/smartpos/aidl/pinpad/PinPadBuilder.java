/*
 * Groups the numeric codes used as arguments in PIN pad requests: device ids, MAC and encryption
 * modes, key types, length limits, input counts and keyboard types, each set in its own nested
 * class or interface. The same number means different things in different sets, so a value only
 * has meaning inside the set it comes from.
 */
package com.dralero.smartpos.aidl.pinpad;

/**
 *  输入密码的构建类
 */
public interface PinPadBuilder {

    /**
     * The logical device Id
     *
     */
     class PinpadId {
         /**
          * Int ids 1 to 3 for the logical pin pad device.
          */
         public static final int METAL = 1;
         public static final int BUILTIN = 2;
         public static final int EXTERNAL = 3;
     }

     //算法类型
     interface MACMETHOD_TYPE {
         /**
          * The codes run from 0 to 6, then 8, 9, 11 and 12; 7 and 10 have no name here.
          */
         byte TYPE_X9_9 = 0;
         /** 中行扩展 */
         byte TYPE_BOC_EXTENED = 1;
         /** 银联算法 */
         byte TYPE_CUP_ECB = 2;
         /** X9.19 算法 Auth MAC*/
         byte TYPE_X919 = 3;
         /** X9.19 算法 Mkey */
         byte TYPE_X919_00 = 4;
         /** X9.19 算法 pos */
         byte TYPE_X919_MP = 5;
         /** 异或3DES算法 */
         byte TYPE_XOR_3DES = 6;
         /** 银联国密算法 */
         byte TYPE_CUP_SM4 = 8;
         /** 数据存储用算法 */
         byte TYPE_CUP_ECB_16 = 9;
         /** sm4cpu的加密算法*/
         byte TYPE_SM4_CPU_ECB = 11;
         /** AES算法*/
         byte TYPE_AES = 12;

     }

     //密文算法
     interface MAC_MODE {
         /**
          * The non-SM4 modes set the top bit (0x80, 0x81, 0xC1), while the SM4 modes, 0x00 and
          * 0x02, leave it clear.
          */
         byte DEFAULT = (byte)0x80;
         byte PROCESS = (byte)0x81;
         byte PROCESS_SR = (byte)0xC1;
         byte SM4_DEFAULT = 0x00;
         /* MAC_MODE_SM4_PROCESS_SNK*/
         byte SM4_SNK = 0x02;

     }

     //检查PIN模式
     interface GETPIN_MODE {
         byte DEFAULT = 0;
         byte PROCESS = 1;
     }

     //加密数据模式
     interface DATAENCRYPT_MODE {
         /**
          * Several names share a value: DEFAULT, BIT1_ECB, BIT1_TDKKEY and SM4_BIT1_CBC are all 0.
          * A mode byte therefore cannot be mapped back to a single name.
          */
         byte DEFAULT = 0;

         byte PROCESS = 1;

         byte SM4_DEFAULT =(byte) 0x80;
         /* 块计算模式（计算单元为8个字节, 不足8个字节的填充F） */
         byte BIT1_CBC =(byte) 0x02;
         /* 块计算模式（计算单元为8个字节, 不足8个字节的填充F） */
         byte BIT1_ECB = (byte)0x00;
         /* 国密算法计算密文的密钥类型*/
         byte BIT6_MACKEY =(byte) 0x40;

         /* 国密算法计算密文的块计算模式*/
         byte BIT1_TDKKEY = 0;

         //加密算法SM4 Bit[1:0] 0=CBC模式 1=ECB模式 (该模式下底层根据银联标准先异或前一组数据再进SM4算法)
         byte SM4_BIT1_CBC =0x00;
         byte SM4_BIT1_ECB =0x02;
     }

     //PIN输入次数
     interface PIN_INPUT_TIMES{
         /** 输入一次 */
         byte TIMES_ONCE = (byte) 0;
         /** 输入两次 */
         byte TIMES_TWICE = (byte) 1;
     }

     // PIN加密模式
     interface PIN_ENCRYPT_MODE {

         /** 现金交易 */
         byte MODE_ZERO = (byte) 0;
         /** 银联标准借记卡联机交易,公民凭证交易 */
         byte MODE_ONE = (byte) 1;
         /** 银联标准借记卡指纹联机交易 */
         byte MODE_TWO = (byte) 2;
         /** 银联标准借记卡密码联机交易或远程密码修改 */
         byte MODE_THREE = (byte) 3;
         /** 银联标准借记卡密码重置 */
         byte MODE_FOUR = (byte) 4;

     }
     /**
      * Numbering starts at 1 here, while WORKKEYTYPE gives SMPIK 3 and SMMAK 5, so the two sets
      * number the same key names differently.
      */
     interface MAINKEYTYPE {
         /** 国密算法密文key */
         byte SMPIK = 1;
         /** 国密算法mackey */
         byte SMMAK = 2;
         /** 国密data加密key */
         byte SMTDK = 3;
     }

     /**
      * PIK, TDK and MAK take 0 to 2, and their SM-prefixed counterparts take 3 to 5 in a different
      * order (SMPIK, SMTDK, SMMAK).
      */
     interface WORKKEYTYPE {
         byte PIK = 0;

         byte TDK = 1;
         byte MAK = 2;
         byte SMPIK = 3;
         byte SMTDK = 4;
         byte SMMAK = 5;
     }

     interface PIN_LENGTH {
         /** PIN密码允许最小长度*/
         int MIN_LENGTH =  4;
         /** PIN密码允许最大长度*/
         int MAX_LENGTH =  12;
     }

     /**
      * One-byte flag: 0x01 when the card number takes part in the calculation, 0x00 when it does
      * not.
      */
     interface PIN_CARDCAL {
         byte NEED_CARD = (byte)0x01;
         byte NO_NEED_CARD = (byte)0x00;
     }


     // 项目定义
     interface PROJECT {
         byte ZJNX = (byte) 0x00;
         byte TL = (byte) 0x01;

     }


     // PIN键盘取消或者确认的方式
     interface PIN_CANCEL_MODE {
         byte DEFAULT = (byte) 0x81;
         byte NORMAL = (byte) 0x82;
     }

     /**密钥类型*/
     interface CV_KEY_YTPE {
         /**
          * Twelve consecutive codes: 0x00 to 0x05 cover the non-SM names and 0x06 to 0x0B the
          * SM-prefixed names, in the same order.
          */
         byte PIKEK = 0x00;
         byte MAKEK = 0x01;
         byte TDKEK = 0x02;
         byte PIK = 0x03;
         byte MAK = 0x04;
         byte TDK = 0x05;
         byte SMPIKEK = 0x06;
         byte SMMAKEK = 0x07;
         byte SMTDKEK = 0x08;
         byte SMPIK = 0x09;
         byte SMMAK = 0x0A;
         byte SMTDK = 0x0B;
     }

     /**长度类型*/
     interface CV_LENGTH_YTPE {
         /**
          * 0x00 and 0x01 are codes for the 4 and 8 lengths named, not the lengths themselves.
          */
         byte LENGTH_4 = 0x00;
         byte LENGTH_8 = 0x01;
     }

     /**键盘类型*/
     interface KEYBOARDTYPE {
         /** 内置键盘*/
         byte INNERKEYBOARD = (byte) 0X11;
         /**
          * The external keyboard is 0x12, one above the built-in keyboard's 0x11.
          */
         byte EXKEYBOARD = (byte) 0X12;
     }
}
