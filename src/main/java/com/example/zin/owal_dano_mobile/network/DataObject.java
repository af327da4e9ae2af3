package com.example.zin.owal_dano_mobile.network;

import java.io.Serializable;
import java.util.ArrayList;

// 서버 응답 또는 DB 조회 결과의 레코드 하나. 값은 넣은 순서대로 보관
public class DataObject implements Serializable {

    private String key = "";
    private ArrayList<ParseValue> dataList = new ArrayList<ParseValue>();

    public DataObject() {
    }

    public DataObject(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    // 같은 이름의 값이 있으면 바꾸고, 없으면 뒤에 추가
    public void setValue(String param, String value) {
        for (ParseValue item : dataList) {
            if (item.getParam().equals(param)) {
                item.setValue(value);
                return;
            }
        }
        dataList.add(new ParseValue(param, value));
    }

    // 없는 이름은 ""
    public String getValue(String param) {
        // A null param throws. A stored null value reads as "".
        for (ParseValue item : dataList) {
            if (item.getParam().equals(param)) {
                return item.getValue() == null ? "" : item.getValue();
            }
        }
        return "";
    }

    /**
     * Returns the live list, so changes made by callers change this record.
     */
    public ArrayList<ParseValue> getDataList() {
        return dataList;
    }
}
