package com.galmetia.smartclient.device;

/**
 * 用於將物件輸出為 Json 字串之公開介面。
 */
public interface JsonSerializable {
    /**
     * 輸出 Json 字串。
     */
    String toJson();
}
