/*
 * Collects analytics events and sends them straight away. Each mark overload puts event_type and
 * its non-blank arguments into a JSON object. genBaseData then adds shared fields and queues the
 * object. flush at once drains the queue, merging each event over the StSdkMarkBean fields and
 * handing it to JZService.sdkMark. getInstance gives a lazily created shared instance, though the
 * constructor is public too.
 */
package com.zensatra.sdk.lib;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SysDeviceInfo;
import com.zensatra.sdk.model.StSdkMarkBean;
import com.zensatra.sdk.service.JZService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-memory FIFO of event JSON objects. Every mark method builds an event and genBaseData
 * appends it. The list itself is not synchronized.
 */
public class MarkHelper {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    protected static volatile MarkHelper markHelper;
    private final LinkedList<Object> markList;

    public MarkHelper(){
      this.markList = new LinkedList<>();
    }

    public static MarkHelper getInstance() {
        if (markHelper == null) {
            synchronized (MarkHelper.class) {
                if (markHelper == null) {
                    markHelper = new MarkHelper();
                }
            }
        }
        return markHelper;
    }

    public boolean QueueEmpty(){
        return markList.isEmpty();
    }

    public int QueueLength(){
        return markList.size();
    }

    public void clear(){
        markList.clear();
    }

    public void enQueue(Object obj){
        markList.addLast(obj);
    }

    public Object QueuePeek(){
        // Throws NoSuchElementException on an empty queue, whereas deQueue returns null.
        return markList.getFirst();
    }

    public Object deQueue(){
        if(!markList.isEmpty()){
            return  markList.removeFirst();
        }
        return null;
    }

    // 补充公共字段后加入上报队列
    private JSONObject genBaseData(JSONObject  jsonObject ){

        JSONObject  dataJson = jsonObject;
        try {

                // Without an SDK context, the event gets no shared fields and is neither queued
                // nor sent. It is returned as built by the caller.
                if(JZYXSDK.getInstance().context != null) {
                    String loginCode = "";
                    String userId = "";
                    String checkId = Util.getCheckId(JZYXSDK.getInstance().context);
                    dataJson.put("check_uid", checkId );
                    dataJson.put("lib_version", "10.5");
                    dataJson.put("appid", JZYXSDK.getInstance().getPromoteId() );
                    dataJson.put("game_id", JZYXSDK.getInstance().getGameId());

                    SysDeviceInfo sysDeviceInfo = JZYXSDK.getInstance().getSysDeviceInfo();

                    if( sysDeviceInfo  !=null ){

                        dataJson.put("package_version", sysDeviceInfo.getDeviceInfo().get("app_version") );
                        dataJson.put("package_name", Util.getPackageName() );
                    }


                    // These stored values replace any user_id or login_code the mark call
                    // supplied. For example, mark(e, "42", null) sends user_id "7" when the stored
                    // id is "7" and the user is logged in.
                    if( JZUser.hasLogin()){

                        JZStoreToken storeToken = new JZStoreToken(JZYXSDK.getInstance().context);
                        String tokenUserId = storeToken.getUserId();
                        if( Util.isNotBlank( tokenUserId  ) ){
                            userId = tokenUserId ;
                            dataJson.put("user_id", userId );
                        }

                        if( Util.isNotBlank(JZUser.getLoginCode())) {
                            loginCode = JZUser.getLoginCode();
                            dataJson.put("login_code", loginCode );
                        }
                    }

                    // flush runs right after queuing, so this event and anything queued earlier
                    // through enQueue are sent now.
                    enQueue(dataJson);
                    flush();
                }


        }catch (JSONException e) {
        }

        return  dataJson;

    }


    // 逐条发送队列中的事件：以 StSdkMarkBean 的公共字段为底，事件字段覆盖同名字段，经 JZService.sdkMark 在线程池中上报
    private void flush() {
        Object event;
        // The loop ends at the first null. A null placed with enQueue would therefore stop it and
        // leave later items queued.
        while ((event = deQueue()) != null) {
            try {
                Gson gson = new Gson();
                // Serialising the bean and reading it back yields its fields as a string map.
                // Event keys then overwrite fields of the same name, and optString turns
                // non-string values into text.
                Map<String, String> params = gson.fromJson(gson.toJson(new StSdkMarkBean()), new TypeToken<Map<String, String>>() {}.getType());
                JSONObject eventJson = (JSONObject) event;
                Iterator<String> keys = eventJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, eventJson.optString(key));
                }
                new JZService().sdkMark(params);
            } catch (RuntimeException e) {
                Util.logE("mark send fail: " + e.getMessage());
            }
        }
    }

    /**
     * Blank userId or loginCode is left out of the event.
     */
    public void mark(String event_type, String  userId, String  loginCode  ){
        JSONObject  dataJson = new JSONObject();

           try {
               dataJson.put("event_type", event_type );


                       if( Util.isNotBlank(userId)) {
                           dataJson.put("user_id", userId );
                       }


                      if( Util.isNotBlank(loginCode)) {
                          dataJson.put("login_code", loginCode );
                      }

               genBaseData(dataJson) ;
           }
           catch (JSONException e) {
               e.printStackTrace();
           }
    }


    /**
     * The error message is sent under ext_params. The user id comes only from storage, through
     * genBaseData.
     */
    public void markLoginFail(String event_type, String  loginCode , String  errorMsg   ){
        JSONObject  dataJson = new JSONObject();
        try {
            dataJson.put("event_type", event_type );

            if( Util.isNotBlank(errorMsg)) {
                dataJson.put("ext_params", errorMsg );
            }

            if( Util.isNotBlank(loginCode)) {
                dataJson.put("login_code", loginCode );
            }

            genBaseData(dataJson) ;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Like the three-argument mark, but it also sends a non-blank loginType as login_type.
     */
    public void mark(String event_type, String  userId, String  loginCode  , String loginType  ){
        JSONObject  dataJson = new JSONObject();

        try {
            dataJson.put("event_type", event_type );


            if( Util.isNotBlank(userId)) {
                dataJson.put("user_id", userId );
            }


            if( Util.isNotBlank(loginCode)) {
                dataJson.put("login_code", loginCode );
            }


            if( Util.isNotBlank(loginType)) {
                dataJson.put("login_type", loginType );
            }



            genBaseData(dataJson) ;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void mark(String event_type, String  extParams   ){
        JSONObject  dataJson = new JSONObject();
        try {
            dataJson.put("event_type", event_type );

            if( Util.isNotBlank(extParams)) {
                dataJson.put("ext_params", extParams );
            }


            genBaseData(dataJson) ;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void mark(String event_type ){
        JSONObject  dataJson = new JSONObject();
        try {
            dataJson.put("event_type", event_type );


            genBaseData(dataJson) ;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
