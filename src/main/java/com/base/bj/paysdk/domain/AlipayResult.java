package com.base.bj.paysdk.domain;

import java.util.Map;

/** The answer of Alipay's PayTask.payV2: resultStatus "9000" means paid. */
public class AlipayResult {
    public String resultStatus;
    public String resultInfo;

    public AlipayResult(Map<String, String> result) {
        resultStatus = result.get("resultStatus");
        resultInfo = result.get("result");
    }
}
