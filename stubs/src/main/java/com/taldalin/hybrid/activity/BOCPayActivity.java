/*
 * Stand-in for the bank payment app behind pay way LD_BANKOFCHINA: answers as PayTransferActivity.
 */
package com.taldalin.hybrid.activity;

public class BOCPayActivity extends PayTransferActivity {
}
