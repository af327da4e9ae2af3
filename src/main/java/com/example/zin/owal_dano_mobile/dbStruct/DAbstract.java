/*
 * Base class for table record objects that run against a SQLiteDatabase. It keeps two pieces of
 * state that subclasses share: a save state in _Saved that decides between insert and update, and
 * an action label in _tableAction that each Select, Insert, InsertDetails, Update, Delete and
 * CreateCode call overwrites. Most hooks here do no database work and return a fixed result, so
 * subclasses must override them to act. S_DoSave ties the hooks together by running the optional
 * delete step and then choosing insert or update from _Saved, so Clear or SetSaved should run
 * before it.
 */
package com.example.zin.owal_dano_mobile.dbStruct;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.zin.owal_dano_mobile.Util.ServiceException;

public abstract class DAbstract {

    protected DAbstract(){
    }
    /**
     * IsSaved and IsUpdate give the same answer; both are true only when the state is 2.
     */
    protected final boolean IsSaved(){
        return this._Saved==2;
    }
    protected final void SetSaved(boolean bSaved) {
        this._Saved = bSaved?2:1;
    }

    protected final boolean IsNew(){
        return this._Saved==1;
    }
    protected final boolean IsUpdate(){
        return this._Saved==2;
    }

    /**
     * Beyond the listed values, Sub sets -1, and S_DoSave treats 0 and -1 like 2, taking the
     * update path.
     */
    protected int _Saved = 0;//0:undefined, 1:New, 2:Update
    /**
     * Starts as 12 zero bytes; each action method replaces the whole array with the
     * default-charset bytes of its label, so the length varies.
     */
    protected byte[] _tableAction = new byte[12];//작업명
    protected int _tableId = 0;//테이블 코드

    /**
     * Sets the table code and leaves the state at -1, so IsNew and IsUpdate both return false
     * until Clear or SetSaved runs.
     */
    protected void Sub(int iID) {
        _tableId = iID;
        _Saved = -1;
    }

    //오류쓰기 (오류번호, 오류내용, 오류표현)
    protected final boolean SetErrorInfo(long dwError, String lpszErrorMsg1,
                                         String lpszErrorMsg2){
        // Every SetErrorInfo overload ignores its arguments and returns false, so a caller can
        // write "return SetErrorInfo(...)" to report failure.
        return false;
    }
    protected final boolean SetErrorInfo(long dwError, long lValue,
                                         String lpszErrorMsg2){
        return false;
    }
    protected final boolean SetErrorInfo(long dwError, int iValue,
                                         String lpszErrorMsg2){
        return false;
    }
    protected final boolean SetErrorInfo(long dwError, short iValue,
                                         String lpszErrorMsg2){
        return false;
    }

    //성공쓰기 (성공번호, 성공내용, 성공표현)
    protected final boolean SetSuccessInfo(String lpszMsg,
                                           String lpszErrorMsg2){
        // Every SetSuccessInfo overload returns true, matching the SetErrorInfo pattern for
        // success.
        return true;
    }
    protected final boolean SetSuccessInfo(long lValue,
                                           String lpszErrorMsg2){
        return true;
    }
    protected final boolean SetSuccessInfo(int iValue,
                                           String lpszErrorMsg2){
        return true;
    }
    protected final boolean SetSuccessInfo(short iValue,
                                           String lpszErrorMsg2){
        return true;
    }
    protected final boolean SetSuccessInfo(String lpszFmt){
        if(lpszFmt.length()>4096){
            lpszFmt.substring(0,4096);
        }
        return true;
    }

    protected int GetTableCode() {
        return _tableId;
    }

    /**
     * Decodes the whole array, so before any action call the result is 12 NUL characters.
     */
    protected String GetTableAction() {
        return new String(_tableAction, 0, _tableAction.length);
    }

    protected boolean CreateCode(SQLiteDatabase conn) throws ServiceException {
        String strTemp = "코드생성";
        _tableAction = strTemp.getBytes();

        return true;
    };


    protected boolean Delete(SQLiteDatabase conn) throws ServiceException {
        String strTemp = "삭제";
        _tableAction = strTemp.getBytes();
        return true;
    };
    /**
     * Every keyed Delete ignores its key and falls through to Delete(conn), which only records the
     * label.
     */
    protected boolean Delete(SQLiteDatabase conn, String lpszKey) throws ServiceException{
        return Delete(conn);
    }
    protected boolean Delete(SQLiteDatabase conn, int iKey) throws ServiceException{
        return Delete(conn);
    }
    protected boolean Delete(SQLiteDatabase conn,long lKey) throws ServiceException{
        return Delete(conn);
    };

    //Select
    protected boolean Select(SQLiteDatabase conn,String lpszKey) throws ServiceException{
        // Each Select overload only records the label and reports success; the key is not used.
        String strTemp = "검색";
        _tableAction = strTemp.getBytes();
        return true;
    }
    protected boolean Select(SQLiteDatabase conn,int iKey) throws ServiceException{
        String strTemp = "검색";
        _tableAction = strTemp.getBytes();
        return true;
    }
    protected boolean Select(SQLiteDatabase conn,long lKey) throws ServiceException{
        String strTemp = "검색";
        _tableAction = strTemp.getBytes();
        return true;
    }

    // select Query
    protected boolean GetSelectQuery(String strQuery,int iCode) throws ServiceException{
        // All GetSelectQuery overloads return true without building any query.
        return true;
    }
    protected boolean GetSelectQuery(String strQuery,int iCode, DAbstractDef.eStatus Status) throws ServiceException{
        return true;
    }
    protected boolean GetSelectQuery(String strQuery) throws ServiceException{
        return true;
    }
    protected boolean GetSelectQuery(String strQuery,DAbstractDef.eStatus Status,String lpszKey) throws ServiceException{
        return true;
    }
    protected boolean GetSelectQuery(String strQuery,String lpszKeyword) throws ServiceException {
        return true;
    }
    protected boolean GetSelectQuery(String strQuery, String lpszKeyword,
                                     DAbstractDef.eStatus Status) throws ServiceException {
        return true;
    }
    protected boolean GetSelectQuery(String strQuery,
                                     SearchCondition condition) throws ServiceException{
        return true;
    }

    /**
     * Marks the record as new (state 1), so a following S_DoSave inserts rather than updates.
     */
    protected void Clear(){
        _Saved = 1;
        String strTemp = "";
        _tableAction = strTemp.getBytes();
    }

    //조회 결과의 필드값 읽기
    protected boolean GetFieldValues(Cursor rs) throws ServiceException{
        // Reads nothing from the cursor here; subclasses copy column values into their fields.
        return true;
    }

    ////////////////////////////////////////////////////////////////////
    /// 입력/수정
    ///////////////////////////////////////////////////////////////////
    protected boolean Insert(SQLiteDatabase conn)throws ServiceException {
        String strTemp = "신규등록";
        _tableAction = strTemp.getBytes();
        return true;
    }

    /**
     * Defaults the delete flag to true before delegating.
     */
    protected boolean InsertDetails(SQLiteDatabase conn)throws ServiceException {
        return InsertDetails(conn, true);
    }

    protected boolean InsertDetails(SQLiteDatabase conn, boolean bDelete)throws ServiceException {
        String strTemp = "상세등록";
        _tableAction = strTemp.getBytes();
        return true;
    }

    // 수정
    protected boolean Update(SQLiteDatabase conn, DAbstract beforeData)throws ServiceException {
        String strTemp = "수정";
        _tableAction = strTemp.getBytes();
        return true;
    }
    /**
     * Base insert and update report failure, so S_DoSave returns false unless a subclass overrides
     * them.
     */
    protected boolean S_DoInsert(SQLiteDatabase conn)throws ServiceException {//기본 입력
        return false;
    }
    protected boolean S_DoUpdate(SQLiteDatabase conn)throws ServiceException {//기본 수정
        return false;
    }
    protected boolean S_DoUpdate(SQLiteDatabase conn, int alter)throws ServiceException {//기본 수정
        return false;
    }
    protected boolean S_DoDelete(SQLiteDatabase conn)throws ServiceException {
        return true;
    };//기본 삭제
    protected boolean S_DoSave(SQLiteDatabase conn, boolean bDelete, String lpszDBName, String pRecvCompleteSQL) throws ServiceException{//자동 입력/수정

        // Only when bDelete is true does S_DoDelete run first, and a false result stops the save.
        // Then state 1 calls S_DoInsert, and every other state calls S_DoUpdate with 2. The DB
        // name and SQL arguments are unused.
        return ((bDelete)&&(!S_DoDelete(conn))) ? false : ( _Saved == 1 ? S_DoInsert(conn) : S_DoUpdate(conn, 2));
    }

    protected boolean S_GetSelectQuery(String lpszQuery, int iQueryLen, String lpszFlagDB,
                                       short sSite)throws ServiceException{//기본 Select Query
        return false;
    }

    protected int S_GetDetailCount()throws ServiceException {//Detail Count
        return 0;
    }
    protected boolean S_GetDetailQuery(String lpszQuery, int iQueryLen)throws ServiceException {
        return false;
    }
    protected boolean S_GetDetailQuery(String lpszQuery, int iQueryLen, boolean bCodeBy)throws ServiceException {
        return false;
    };

    protected boolean S_SetParam(SQLiteDatabase conn, String lpszParam, int iBuffLen, String lpResultBuff,
                                 short sSite, String lpszFlagDB)throws ServiceException {
        return false;
    }

    protected boolean S_DoSended(SQLiteDatabase conn, String lpszFlagDB, String lpszParam,
                                 short sSite)throws ServiceException {
        return false;
    }

    //등록된 코드 얻기(메인 코드)
    protected int S_GetCode(String lpResultBuff)throws ServiceException {
        return 0;
    }

    //등록된 코드 sCode 의 길이
    protected int S_GetCodeSize()throws ServiceException {
        return 0;
    }

    //세부 정보 삭제
    protected boolean S_DoDeleteDetail(SQLiteDatabase conn)throws ServiceException {
        return true;
    }

    // 바이트 기준으로 왼쪽부터 nBuffLen 만큼 잘라낸 문자열
    protected String GetLeftStr(String lpszStr,int nBuffLen) throws ServiceException {
        String strTemp = lpszStr;
        // Compares against the character count, so a string with as many characters as nBuffLen or
        // fewer comes back unchanged even when its bytes exceed the limit.
        int iStrLen = strTemp.length();
        if (nBuffLen < iStrLen){
            byte[] by = lpszStr.getBytes();
            int iLen = 0;
            try{
                // Starting at the byte just past the limit, walks back to the first byte that is
                // not a UTF-8 continuation byte (10xxxxxx). For example, with "가나다" as 9 UTF-8
                // bytes and nBuffLen 4, by[4] is a continuation byte and by[3] starts "나", so iLen
                // is 3.
                for(iLen=nBuffLen;iLen>0;iLen--){
                    // Stop at a byte that starts a character, so no character is split.
                    if((by[iLen] & 0xC0)!=0x80){
                        break;
                    }
                }

                // Keeps the bytes before that position, giving "가" in the example. With nBuffLen
                // 2, bytes 2 and 1 are both continuations and the loop ends at 0, giving an empty
                // string. For ASCII "abc" with nBuffLen 2, the result is "ab".
                strTemp = new String(by,0,iLen);
            }catch(Exception e){
                e.printStackTrace();
                // A negative nBuffLen makes the String constructor throw, and that lands here,
                // rethrown as ServiceException with code 0.
                throw new ServiceException(e.getMessage(),0);
            }
        }

        return strTemp;
    }

}
