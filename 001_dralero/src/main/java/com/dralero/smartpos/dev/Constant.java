/*
 * Groups the SDK's shared constants as nested interfaces: device-type codes, command strings for
 * the customer display's LED fields, PBOC key names, card-entry markers, transaction-type bytes
 * and the pin pad type. Every field is implicitly public static final because it sits in an
 * interface, so implementers and callers read the values without an instance. The LEDCTROL strings
 * are documented elsewhere as the commandCode input of ICustomDisplayDev.ledctrl.
 */
package com.dralero.smartpos.dev;

public interface Constant {

    /**
     * 设备类型
     */
    interface DEV {
        /**
         * Codes run from 0 to 9 and then MAGCARD_DEV is 16. No code from 10 to 15 is defined here,
         * so these values are not dense indexes.
         */
        int CASH_DEV = 0;
        int CUSTOMDISPLAY_DEV = 1;
        int PINPAD_DEV = 2;
        int PRINTER_DEV = 3;
        int PSAMCARD_DEV = 4;
        int SERIALPORT_DEV = 5;
        int EXTERNALCAMERAL_DEV = 6;
        int QRCODESCANCER_DEV = 7;
        int SCREEN_DEV = 8;
        int SOUNDPLAY_DEV = 9;
        int MAGCARD_DEV = 16;
    }

    /**
     * LED灯控制指令
     */
    interface LEDCTROL {
        /**
         * 开启单价展示栏
         */
        String UNIVALENCE_LED_ON = "31303030";
        /**
         * 开启总额展示栏
         */
        String TOTAL_LED_ON = "30313030";
        /**
         * 开启实收展示栏
         */
        String RECEIPT_LED_ON = "30303130";
        /**
         * 开启找零展示栏
         */
        String CHANGE_LED_ON = "30303031";
    }


    /**
     * 支付处理接口
     */
    interface PBOC {

        /**
         * Each msg_ value repeats its field name exactly, so a constant looks the same whether it
         * is found by name or by value.
         */
        String msg_check_card = "msg_check_card";      //寻卡
        String msg_read_card = "msg_read_card";        //读卡
        String msg_start_pboc = "msg_start_pboc";      //开始pboc
        String msg_kernel_pboc = "msg_kernel_pboc";    //内核pboc

        String msg_inputOnlineRespData = "msg_inputOnlineRespData";    //需联机提示
        String msg_comple_pboc = "msg_comple_pboc";                  //交易完成提示
        String msg_rf_pre_progress = "msg_rf_pre_progress";
        String msg_readCardOfflineBalance = "msg_readCardOfflineBalance";    //读取卡上余额
        String msg_readCardLog = "msg_readCardLog";                    //读取卡上的交易记录
        String msg_emv_interaction = "msg_emv_interaction";            //emv交互
        /**
         * Plain keys such as online, result and track2data also equal their field names.
         */
        String online = "online";                        //是否是在线pin
        String offline = "offline";
        String QPBOConline = "QPBOConline";
        String fallback = "fallback";                    //是否降级
        String getOffPin = "getOffPin";                //获得离线pin码
        String oneAIDSelect = "oneAIDSelect";            //AID选择
        String getAIDSelect = "getAIDSelect";            //AID选择列表
        /**
         * Unlike its neighbours, this value is a phrase with spaces rather than the field name.
         */
        String special_CAPK_not_Found = "Special CAPK not Found";
        String cashSaleSelect = "cashSaleSelect";
        String result = "result";                   //结果
        String info = "info";
        String priaccount = "priaccount";            //主帐号
        String track2data = "track2data";

        String seqnumber = "seqnumber";
        String F55Data = "F55Data";                //55域数据
        String posInputType = "posInputType";        //pos输入方式
        String appInvalidDate = "appInvalidDate";    //失效日期

        String ecBal = "ecBal";                        //电子现金余额
        String icLogs = "icLogs";                    //文件循环记录

        /**
         * Entry-type markers are the strings "0", "1" and "2", not numbers, so compare them with
         * equals.
         */
        String TYPE_INPUT = "0";                    //手输
        String TYPE_RF = "1";                        //挥卡
        String TYPE_SWIPE = "2";                    //刷卡


        /**
         * Transaction type codes are single bytes. The base codes lie in 0x01 to 0x11, and no
         * codes are defined at 0x0A, 0x0B or 0x0D.
         */
        byte CONSUME = 0x01;                        //消费
        /**
         * The two consume variants sit apart at 0x21 and 0x22, outside the 0x01 to 0x11 range.
         */
        byte QUICK_CONSUME = 0x21;                        //快速消费
        byte COMMON_CONSUME = 0x22;                        //普通消费
        byte SERVICE = 0x02;                        //服务
        byte CASH = 0x03;                            //取现
        byte CASH_BACK = 0x04;                        //返现
        byte QUERY = 0x05;                            //查询
        byte TRANSFER = 0x06;                        //转账
        byte MANAGEMENT = 0x07;                        //管理
        byte DEPOSIT = 0x08;                        //存款
        byte PAYMENT = 0x09;                        //缴费
        byte PRE_AUTHORIZATION = 0x0C;                //预授权
        byte TRANSFER_ACCOUNT = 0x0E;                //帐户转账
        byte TRANSFER_NON_ACCOUNT = 0x0F;            //非帐户转帐
        byte TRANSFER_CASH = 0x10;                    //转现
        byte TRANSFER_CASH_REVOKED = 0x11;            //转现撤销

    }

    // 带屏幕终端PINPAD类型
    interface PINPAD_TYPE {
        // 原有PIN PAD
        int PINPAD = 0;
        // 外接PINPAD
        int EX_PINPAD = 1;
    }

}
