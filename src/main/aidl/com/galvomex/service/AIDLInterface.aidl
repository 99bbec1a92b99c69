package com.galvomex.service;

// Binder interface of MsgService: lets a bound screen ask the service to run its callback.
interface AIDLInterface {
    void invokCallBack();
}
