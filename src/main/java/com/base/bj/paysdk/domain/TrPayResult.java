package com.base.bj.paysdk.domain;

/** The outcome of a payment as PayResultListener reports it. */
public enum TrPayResult {
    RESULT_CODE_SUCC(1), RESULT_CODE_FAIL(2);

    private final int id;

    TrPayResult(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
