package com.base.bj.paysdk.domain;

import java.io.Serializable;

/** An order: its name, number, amount in fen and who pays it. */
public class PayOrder implements Serializable {
    public String tradeName;
    public String outTradeNo;
    public Long amount;
    public String backParams;
    public String channel;
    public String appKey;
    public String notifyUrl;
    public String payUserId;
    public String packageName;
}
