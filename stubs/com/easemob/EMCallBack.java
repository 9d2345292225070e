// Stand-in for the EaseMob chat 2.x callback.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
