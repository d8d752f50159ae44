/*
 * Stand-in for the bank-card acquirer's payment app behind pay way CT_CHINAUMS: answers as
 * PayTransferActivity.
 */
package com.taldalin.hybrid.activity;

public class ChinaUmsPayActivity extends PayTransferActivity {
}
