/*
 * Receives a computed app size in bytes, keyed by package name.
 */
package com.talmelor.antivirus.appmanager.util;

/**
 * @Description: 回调的接口，应用大小计算完成后调用
 */
public interface AppManagerProxy {

    void getAppSize(String packageName, long size);

}
