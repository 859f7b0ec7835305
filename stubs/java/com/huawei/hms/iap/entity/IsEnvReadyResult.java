// Stand-in for Huawei's SDK class IsEnvReadyResult (HMS IAP), not served here.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
