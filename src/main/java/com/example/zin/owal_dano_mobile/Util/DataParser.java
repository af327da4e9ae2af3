/*
 * Finds DataObject entries whose key equals a parameter, either collecting all matches (after
 * trimming the parameter) or returning the first match (untrimmed).
 */
package com.example.zin.owal_dano_mobile.Util;

import com.example.zin.owal_dano_mobile.network.DataObject;

import java.util.ArrayList;

public class DataParser {

    public static ArrayList<DataObject> getFromParamtoArray(
            ArrayList<DataObject> datas, String param){
        ArrayList<DataObject> item = null;
        // A null param returns null rather than an empty list; a param that matches nothing
        // returns an empty list, and matches keep the input order.
        if (param == null) {
            item = null;
        } else {
            item = new ArrayList<DataObject>();
            param = param.trim();
            for (DataObject obj : datas) {
                if (obj != null && obj.getKey().equals(param)) {
                    item.add(obj);
                }
            }
        }
        return item;
    }
    public static DataObject getFromParamtoItem(ArrayList<DataObject> datas, String param){
        DataObject item = null;
        // Returns null for a null param or when nothing matches; unlike the list lookup, param is
        // not trimmed, so " x" never matches key "x".
        if(param != null) {
            for (DataObject obj : datas) {
                if (obj != null && obj.getKey().equals(param)) {
                    item = obj;
                    break;
                }
            }
        }
        return item;
    }

}
