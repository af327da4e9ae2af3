/*
 * Holds one name and value pair; the name is fixed at construction and only the value can change,
 * which lets DataObject.setValue overwrite a repeated name in place.
 */
package com.example.zin.owal_dano_mobile.network;

import java.io.Serializable;

// 파싱된 값 하나 (이름, 값)
public class ParseValue implements Serializable {

    private String param;
    private String value;

    public ParseValue(String param, String value) {
        this.param = param;
        this.value = value;
    }

    public String getParam() {
        return param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
