package com.baidu.platformsdk;

/**
 * Stand-in for Baidu's pay order. The billing stand-in only answers paid or unpaid, so nothing
 * here is kept.
 */
public class PayOrderInfo {

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
    }

    public void setProductName(String productName) {
    }

    public void setTotalPriceCent(long totalPriceCent) {
    }

    public void setRatio(int ratio) {
    }

    public void setExtInfo(String extInfo) {
    }

    public void setCpUid(String cpUid) {
    }
}
