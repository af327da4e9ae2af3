/*
 * Carries one value of each primitive type, plus a string and a date, in public fields; the
 * constructor runs Clear to set defaults.
 */
package com.example.zin.owal_dano_mobile.dbStruct;

import java.util.Date;

/**
 * DB검색 조건
 */

public class VarCondition {

    public  boolean   bVar;
    public  byte  byteVar;
    public  char  cVar;
    public  short  sVar;
    public  int iVar;
    public  long  lVar;
    public  float  fVar;
    public  double  dVar;

    public String  strVar;
    public Date dtDateVar;          //검색 조건

    public VarCondition() {
        Clear();
    }

    public void Clear() {
        // The boolean defaults to true, not false.
        bVar = true;
        byteVar= 0;
        cVar = 0;
        sVar = 0;
        iVar = 0;
        lVar = 0;
        fVar = 0;
        dVar= 0.0;
        strVar ="";
        // Each Clear call creates a new Date holding the current time.
        dtDateVar = new Date();
    }
}
