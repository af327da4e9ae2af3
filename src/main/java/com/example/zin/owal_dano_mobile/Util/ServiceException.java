/*
 * Exception for a failed database step that carries an int code next to its message. The five
 * static getters expose codes 1 to 5 for select, insert, update, delete and create, so a thrower
 * passes one to the constructor and a catcher compares GetErrCode() against them.
 */
package com.example.zin.owal_dano_mobile.Util;

// DB 작업 오류. 작업 종류별 오류 코드를 함께 가진다
public class ServiceException extends Exception {

    private static final int SELECT_ERR_CODE = 1;
    private static final int INSERT_ERR_CODE = 2;
    private static final int UPDATE_ERR_CODE = 3;
    private static final int DELETE_ERR_CODE = 4;
    private static final int CREATE_ERR_CODE = 5;

    private final int errCode;

    /**
     * Any int is accepted here; nothing ties errCode to the five codes.
     */
    public ServiceException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    public int GetErrCode() {
        return errCode;
    }

    public static int GetSelectErrCode() {
        return SELECT_ERR_CODE;
    }

    public static int GetInsertErrCode() {
        return INSERT_ERR_CODE;
    }

    public static int GetUpdateErrCode() {
        return UPDATE_ERR_CODE;
    }

    public static int GetDeleteErrCode() {
        return DELETE_ERR_CODE;
    }

    public static int GetCreateErrCode() {
        return CREATE_ERR_CODE;
    }
}
