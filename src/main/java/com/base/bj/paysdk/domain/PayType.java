package com.base.bj.paysdk.domain;

/** The ways to pay, with the payType number the pay server knows them by. */
public enum PayType {
    TR_PAY_TYPE_ALIPAY(1), TR_PAY_TYPE_WEIXIN(2);

    public final int id;

    PayType(int id) {
        this.id = id;
    }
}
