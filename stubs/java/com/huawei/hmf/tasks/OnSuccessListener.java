// Stand-in for Huawei's SDK class OnSuccessListener (HMF tasks), not served here.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
