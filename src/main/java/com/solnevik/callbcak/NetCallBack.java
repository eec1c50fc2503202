package com.solnevik.callbcak;

/**
 * The game's callback for a request's result: success with its data, or failed with its reason.
 */
public interface NetCallBack {
    void success(String data);

    void failed(String error);
}
