/*
 * Persists login state for the SDK: token with its expiry, stored user object, user id, login
 * code, login type and pay type. User id and login code go through UserSpUtil. The rest go through
 * SpUtil, and the user object and removals use the application context taken in the constructor.
 * isExpire combines the stored token and expiry to decide whether a fresh login is needed.
 */
package com.zensatra.sdk.lib;

import android.content.Context;

import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.SpUtil;
import com.zensatra.sdk.utils.UserSpUtil;
import com.zensatra.sdk.utils.Util;

public class JZStoreToken {

    private static final String  PREFS_NAME = "JZUserToken";
    private static final String  TOKEN_FIELD_NAME = "JZToken";
    private static final String  EXPIRE_FIELD_NAME = "JZToken_expire";
    private static final String  USER_INFO = "JZUser";
    private static final String  LOGIN_CODE = "JZLoginCode";
    private static final String  LOGIN_TYPE = "JZUserType";
    private static final String  PAY_TYPE = "JZPayType";
    private static final String  USER_ID_NAME = "JZUserId";


    private  Context   context  = null;

    public  JZStoreToken(Context  con ){
          // The application context is kept rather than the caller's context, so holding this
          // object does not hold an Activity.
          this.context = SdkUi.applicationContext(con);
    }

    public  String  getUserId(){
        return   UserSpUtil.getString(USER_ID_NAME);
    }


    public  void  setUserId( String  userId ){
        UserSpUtil.saveString(USER_ID_NAME ,userId );
    }


    public  String  getLoginCode(){
        return   UserSpUtil.getString(LOGIN_CODE );
    }


    public  void  setLoginCode( String loginCode  ){
        UserSpUtil.saveString( LOGIN_CODE ,loginCode );
    }



    public  String  getLoginType(){
        return SpUtil.getString( LOGIN_TYPE  );
    }


    public  void  setLoginType( String loginType  ){
        SpUtil.saveString( LOGIN_TYPE ,loginType );
    }



    public  String  getPayType(){
        return SpUtil.getString( PAY_TYPE );
    }


    public  void  setPayType( String payType  ){
        SpUtil.saveString( PAY_TYPE ,payType );
    }

    public JZUser  getUser(){
        return (JZUser)SpUtil.getObj( context, USER_INFO);
    }


    public void  saveUser( JZUser  user ){
        SpUtil.saveObj( context ,USER_INFO, user);
    }

    public  String  getToken(){
      return  SpUtil.getString( TOKEN_FIELD_NAME  );
    }

    /**
     * Token and expiry are written together, and cleanToken removes both, so the pair stays in
     * step. The expiry is read by isExpire as seconds since the epoch.
     */
    public void  setToken( String  token, String expire ){
        SpUtil.saveString( TOKEN_FIELD_NAME ,   token )  ;
        SpUtil.saveString( EXPIRE_FIELD_NAME ,   expire ) ;
    }




    public  String  getTokenExpire(){
        return  SpUtil.getString( EXPIRE_FIELD_NAME  );
    }


   public  void  cleanToken(){
       SpUtil.remove(context , TOKEN_FIELD_NAME ) ;
       SpUtil.remove(context , EXPIRE_FIELD_NAME )     ;

    }


    /**
     * Treats a blank token as expired. Otherwise it compares the stored expiry, in seconds, with
     * the current time in seconds. For example, with an expiry of "1000", the token is valid at
     * 999 s and expired from 1000 s on. A missing or non-numeric expiry makes Long.parseLong throw
     * NumberFormatException, which is caught and reported as expired.
     */
    public  boolean  isExpire(){
        try {

           if( Util.isBlank( this.getToken()) ){
            return  true;
           }

           long  currentTimeStamp = System.currentTimeMillis() / 1000L;

           long tokenExpire = Long.parseLong(this.getTokenExpire()) ;
           if( tokenExpire <= currentTimeStamp  ){
               return true;
           }
           else{
               return  false;
           }

        }
        catch (NumberFormatException | ClassCastException nfe ){
            return  true;
        }

    }

}
