/*
 * Sends one REST request per instance over OkHttp. It signs the request with an MD5 digest of its
 * parameter values plus the stored token value, DES-encrypts POST/PUT JSON bodies with a
 * per-request key, and unwraps the reply from a BaseResponseBean envelope into the result type T.
 * Every outcome is posted as an integer "what" code to uiHandler, which turns it into RESTCallBack
 * calls on the thread that built the instance. Static state (config, isRelogining, the shared
 * client, dialog timestamps) is shared by all instances, and while isRelogining is set, first
 * attempts are handed to HttpCache instead of being sent. A server verification demand opens
 * BoxVerificationActivity, and reSendByVerili then replays the saved request with an answer
 * header.
 */
package com.mivanix.eputils.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.HttpUAUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.bean.BaseResponseBean;
import com.mivanix.eputils.verification.BoxVerificationActivity;
import com.google.gson.Gson;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the value handed to onSuccess; classOft, taken from T, picks how the decrypted payload is
 * converted.
 */
public class RESTHttp<T> {

    /**
     * isSign, method, queryStringParameters and isCheckNetWork are saved by doSend so reSend,
     * reSendByVerili and the 408 retry can replay the same request.
     */
    private boolean isSign;
    private HttpMethod method;

    private LinkedHashMap<String, String> queryStringParameters;
    private boolean isCheckNetWork;
    /**
     * Counts 408 retries. Zero marks a first attempt, and only a first attempt runs the network
     * check, is parked during relogin and posts Start and the 25%/50% progress.
     */
    private int reTryCount = 0;

    /**
     * Shared by every instance and by the static helpers getRestURL and getSign, so setConfig
     * affects requests built after the call.
     */
    private static RESTHttpConfig config = new DefaultRESTHttpConfig();


    /**
     * 设置当前RESTHttp的相关配置
     *
     * @param httpConfig
     */
    public static void setConfig(RESTHttpConfig httpConfig) {
        // A null argument is ignored, so config is never null through this setter.
        if (httpConfig != null) {
            config = httpConfig;
        }
    }

    /**
     * 获取当前RESTHttp的相关配置
     */
    public static RESTHttpConfig getConfig() {
        return config;
    }

    /**
     * 提交HTTP请求
     *
     * @param url
     * @param param
     * @param method
     * @param isSign
     */
    public void doSend(String url, LinkedHashMap<String, String> param,
                       HttpMethod method, boolean isSign) {
        // Defaults to checking the network first and to no extra query string.
        doSend(url, param, method, isSign, true, null);
    }

    /**
     * 提交HTTP请求
     *
     * @param url
     * @param param
     * @param method
     * @param isSign
     * @param isCheckNetWork
     */
    public void doSend(String url, LinkedHashMap<String, String> param,
                       HttpMethod method, boolean isSign, boolean isCheckNetWork,
                       LinkedHashMap<String, String> queryStringParameters) {
        try {
            // Stored before anything can fail so a later replay uses exactly these arguments.
            this.url = url;
            this.param = param;
            this.method = method;
            this.isSign = isSign;
            this.queryStringParameters = queryStringParameters;
            this.isCheckNetWork = isCheckNetWork;
            // When showNetWorkDialog reports no network, only Stopped is posted (no Failure), and
            // onStart was never called.
            if (isCheckNetWork && reTryCount == 0) {
                boolean b = NetWorkDialog.showNetWorkDialog(context.get());
                if (!b) {
                    runOnUiThread(What_Stopped, null);
                    return;
                }
            }

            // Only a first attempt is parked here. A 408 retry (reTryCount > 0) is sent even
            // during relogin.
            if (isRelogining && reTryCount == 0) {
                HttpCache.addNew(this);
            } else {

                // Copies param so the token, time and signature entries added for POST/PUT never
                // reach the caller's map.
                LinkedHashMap<String, String> rContentValues = new LinkedHashMap<String, String>();
                rContentValues.putAll(param);
                String rURL = url;
                String signURL = url;
                //用于传输的密钥
                String key = StringUtil.getNewGuid().replace("-", "");
                // context is a SoftReference that may have been cleared. The request is then
                // dropped with no callback at all.
                if (context.get() == null) {
                    return;
                }
                //加密和解密
                String eKey = config.encodeKey(context.get(), key);

                JSONObject jobj = null;

                if (method == HttpMethod.GET
                        || method == HttpMethod.DELETE) {
                    String ticks = ServerTimeUtil.getTime();
                    //realUrl是真正的URL
                    rURL += getRestURL(param, isSign, ticks, true);
                    //signURI是用于签名的URL
                    signURL += getRestURL(param, isSign, ticks, false);
                    Logger.i("url", rURL);
                } else if (method == HttpMethod.POST
                        || method == HttpMethod.PUT) {
                    // checkCode must be added last, because getSign digests the values present at
                    // call time in insertion order: caller params, token key, then time.
                    rContentValues.put(TOKENPARAMNAME, PreferenceTool.get(config.getKeyInPreference_userTokenKey()));
                    rContentValues.put(TimeSpans, ServerTimeUtil.getTime());
                    //签名
                    rContentValues.put(SINGPARAMNAME, getSign(rContentValues));
                    // Every entry, the signature included, becomes a string field of one flat JSON
                    // object.
                    jobj = new JSONObject();
                    Iterator<Map.Entry<String, String>> iter = rContentValues
                            .entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String pName = entry.getKey();
                        String value = entry.getValue();
                        jobj.put(pName, value);
                    }
                    Logger.i("url(post)", rURL);
                }

                Request.Builder builder = new Request.Builder();
                builder.url(rURL);
                if (context.get() == null) {
                    return;
                }
                //设置UA
                String ua = HttpUAUtil.getUserAgent(context.get(), config);
                builder.addHeader("User-Agent", ua);

                //添加上客户端的用于加密的UUID
                builder.addHeader(EncodeRequestHeadName, key);
                //requestVerficationValue头用于带上用户的行为验证Code

                RequestBody body = null;
                // requestVCode is set only by reSendByVerili. It is cleared right after use, so
                // the answer header goes out on one send only.
                if (!TextUtils.isEmpty(requestVCode)) {
                    builder.addHeader(VerificationRequestHeadName, requestVCode);
                }
                requestVCode = "";

                // jobj is non-null only for POST/PUT, so GET/DELETE never get a body. getBytes
                // uses the platform default charset.
                if (jobj != null) {
                    String content = jobj.toString();
                    content = SecurityUtil.desEncode(eKey, content.getBytes());
                    body = RequestBody
                            .create(
                                    MediaType
                                            .parse("application/json; charset=utf-8"),
                                    content);
                }

                //追加上Query
                String qURL = "";
                if (queryStringParameters != null
                        && queryStringParameters.size() > 0) {
                    Iterator<Map.Entry<String, String>> iterator = queryStringParameters
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (TextUtils.isEmpty(qURL)) {
                            qURL += "?";
                            signURL += "?";
                        } else {
                            qURL += "&";
                            signURL += "&";
                        }
                        qURL += entry.getKey();
                        signURL += entry.getKey();
                        qURL += "=";
                        signURL += "=";
                        qURL += URLEncoder.encode(entry.getValue(), "UTF-8");
                        signURL += entry.getValue();
                    }
                    // Replaces the URL set earlier, appending the encoded query to rURL.
                    builder.url(rURL + qURL);
                }

                //把当前URL签名
                signURL = SecurityUtil.md5(signURL.toUpperCase()
                        + eKey.toUpperCase());
                builder.addHeader(URLSignHeadName, signURL);

                if (method == HttpMethod.GET) {
                    builder.get();
                } else if (method == HttpMethod.DELETE) {
                    builder.delete();
                }
                if (method == HttpMethod.POST) {
                    builder.post(body);
                } else if (method == HttpMethod.PUT) {
                    builder.put(body);
                }
                // Start and the first progress step are announced once per logical request, not
                // per 408 retry.
                if (reTryCount == 0) {
                    runOnUiThread(What_Start, null);
                }
                Request request = builder.build();
                // okHttpClient is static, so this setting applies to every instance's calls.
                okHttpClient.setRetryOnConnectionFailure(true);
                if (reTryCount == 0) {
                    runOnUiThread(What_Loading, new Object[]{100, 25});
                }
                // OkHttp invokes these callbacks on its own worker thread, which is why every
                // result goes through runOnUiThread.
                okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

                    @Override
                    public void onFailure(Request request, IOException except) {
                        // Resetting the counter makes a later reSend behave as a fresh first
                        // attempt.
                        reTryCount = 0;
                        runOnUiThread(What_Failure, new Object[]{except, except.toString()});
                        runOnUiThread(What_Stopped, null);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            if (reTryCount == 0) {
                                runOnUiThread(What_Loading, new Object[]{100, 50});
                            }
                            if (!response.isSuccessful()) {
                                // On 408 the request is re-sent after a 3 s sleep on the callback
                                // thread, up to 5 times (6 attempts in all). The next 408 then
                                // reports a timeout failure and resets the counter.
                                if (response.code() == 408) {
                                    if (reTryCount < 5) {
                                        reTryCount++;
                                        try {
                                            Thread.sleep(3000);
                                        } catch (Exception ee) {

                                        }
                                        Logger.e("RESTHttp", "ReSend by Request Time Out URL=" + RESTHttp.this.url);
                                        RESTHttp.this.doSend(RESTHttp.this.url, RESTHttp.this.param,
                                                RESTHttp.this.method, RESTHttp.this.isSign,
                                                RESTHttp.this.isCheckNetWork,
                                                RESTHttp.this.queryStringParameters);
                                    } else {
                                        runOnUiThread(What_Failure, new Object[]{null, "连接超时，请重试！"});
                                        runOnUiThread(What_Stopped, null);
                                        reTryCount = 0;
                                    }
                                } else {
                                    // Any other non-2xx status reports the HTTP reason phrase as
                                    // the failure text.
                                    reTryCount = 0;
                                    runOnUiThread(What_Failure, new Object[]{null, response.message()});
                                    runOnUiThread(What_Stopped, null);
                                }
                            } else {
                                reTryCount = 0;
                                // A non-empty SERVER-SIGN header means the server wants user
                                // verification before answering. A CLIENT-UUID header carries the
                                // key for decrypting the payload.
                                String respVCode = response.header(VerificationResponseHeadName, "");
                                String desKey = response.header(EncodeResponseHeadName, "");
                                if (!TextUtils.isEmpty(respVCode)) {
                                    // Saved so reSendByVerili can build the answer from it.
                                    responseVCode = respVCode;
                                    // When a verification is already underway, this request only
                                    // joins HttpCache's verification list, so one screen serves
                                    // several requests.
                                    if (!TextUtils.isEmpty(HttpCache.getVerficationRandCode())) {
                                        HttpCache.addNewVerifi(RESTHttp.this);
                                    } else {
                                        if (context.get() == null) {
                                            return;
                                        }
                                        // startActivityForResult needs an Activity. Any other
                                        // context gets result error 9999 instead.
                                        if (context.get() instanceof Activity) {
                                            // The same GUID is stored in HttpCache and passed to
                                            // the activity as "SCode".
                                            String sCode = StringUtil.getNewGuid();
                                            HttpCache.setVerficationRandCode(sCode);
                                            HttpCache.addNewVerifi(RESTHttp.this);
                                            Intent intent = new Intent(context.get(), BoxVerificationActivity.class);
                                            intent.putExtra("SCode", sCode);
                                            if (context != null && context.get() != null) {
                                                // Stopped is not posted on this path.
                                                runOnUiThread(What_StartActivity, new Object[]{context.get(), intent});
                                            }
                                        } else {
                                            runOnUiThread(What_ResultError, new Object[]{9999, "用户状态验证失败，请稍后重试！"});
                                            runOnUiThread(What_Stopped, null);
                                        }
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    Reader reader = response.body().charStream();
                                    // The whole body is parsed into the envelope first. Its JSON
                                    // field carries the actual payload as a string.
                                    BaseResponseBean bean = gson.fromJson(reader, BaseResponseBean.class);
                                    reader.close();
                                    runOnUiThread(What_Loading, new Object[]{100, 75});
                                    // The DES layer is removed only when the response header key
                                    // and a payload are both present. The header value goes
                                    // through config.encodeKey, as on the request side.
                                    if (TextUtils.isEmpty(desKey) == false && TextUtils.isEmpty(bean.getJSON()) == false) {
                                        if (context.get() == null) {
                                            return;
                                        }
                                        String json = new String(SecurityUtil.desDecode(config
                                                .encodeKey(context.get(), desKey), bean.getJSON()), "UTF-8");
                                        Logger.i("JSON", json == null ? "" : json.trim());
                                        bean.setJSON(json);
                                    }
                                    // A second, config-defined decoding runs after the DES layer
                                    // when the envelope flags the payload as encrypted.
                                    if (bean.isIsEncrypt() && !TextUtils.isEmpty(bean.getJSON())) {
                                        if (context.get() == null) {
                                            return;
                                        }
                                        bean.setJSON(config.decode(context.get(), bean.getJSON()));
                                    }
                                    // An expired token cancels everything queued in HttpCache. The
                                    // login dialog is requested only if no relogin is already
                                    // under way.
                                    if (bean.isTokenExpire()) {
                                        HttpCache.stopAll();
                                        runOnUiThread(What_Failure, new Object[]{null, "您的登录信息有误，请重新登录"});
                                        runOnUiThread(What_Stopped, null);
                                        if (!isRelogining) {
                                            runOnUiThread(What_ShowTokenDialog, null);
                                        }
                                    } else {
                                        // A business failure passes the server's error code as an
                                        // int. Code "104" gets a fixed clock-setting message. A
                                        // non-numeric or null code throws, and the catch below
                                        // reports a parse failure instead.
                                        if (false == bean.isResult()) {
                                            if (bean.getErrorCodeS().equals("104")) {
                                                runOnUiThread(What_ResultError, new Object[]{Integer.parseInt(bean.getErrorCodeS()), "时间异常，请检查手机时间设置"});
                                            } else {
                                                runOnUiThread(What_ResultError, new Object[]{Integer.parseInt(bean.getErrorCodeS()), bean.getErrorMsg()});
                                            }
                                            runOnUiThread(What_Stopped, null);
                                        } else {
                                            //请求成功
                                            if (classOft.equals(JSONObject.class)) {
                                                JSONObject object = new JSONObject(bean.getJSON());
                                                runOnUiThread(What_Sucess, new Object[]{object});
                                            } else if (classOft.equals(JSONArray.class)) {
                                                JSONArray objArray = new JSONArray(bean.getJSON());
                                                runOnUiThread(What_Sucess, new Object[]{objArray});
                                            } else if (classOft.equals(String.class)) {
                                                runOnUiThread(What_Sucess, new Object[]{bean.getJSON()});
                                            } else {
                                                runOnUiThread(What_Sucess, new Object[]{bean.getJsonOBJ(classOft)});
                                            }
                                            runOnUiThread(What_Loading, new Object[]{100, 100});
                                            runOnUiThread(What_Stopped, null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e("onSuccess", e.toString());
                            runOnUiThread(What_Failure, new Object[]{e, "解析数据出错"});
                            runOnUiThread(What_Stopped, null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.e("RESTHttp", e.toString());
            try {
                runOnUiThread(What_Failure, new Object[]{null, e.toString()});
                runOnUiThread(What_Stopped, null);
            } catch (Exception ee) {

            }
        }
    }

    /**
     * 显示TOKEN过期错误
     */
    private void showTokenExpireDialog() {
        try {
            if (context != null) {
                isRelogining = true;

                if (context.get() == null) {
                    return;
                }
                // The negative button only dismisses. The neutral button clears the login flag,
                // token key and token value, commits them, then hands off to config.onLoginError.
                Dialog dialog = new AlertDialog.Builder(context.get())
                        .setTitle("")
                        .setMessage("您的登录信息有误，请重新登录")
                        .setNegativeButton("稍候",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setNeutralButton("去登录",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        PreferenceTool.put(config.getKeyInPreference_userIsLogin(),
                                                false);
                                        PreferenceTool.put(config.getKeyInPreference_userTokenKey(),
                                                "");
                                        PreferenceTool.put(config.getKeyInPreference_userTokenValue(),
                                                "");
                                        PreferenceTool.commit();
                                        if (context.get() == null) {
                                            return;
                                        }
                                        config.onLoginError(context.get());
                                        isRelogining = false;
                                    }
                                }).create();
                // AlertDialog buttons dismiss the dialog, so either choice reaches this listener
                // and clears isRelogining.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface i) {
                        LASTSHOWDIALOGTIME = System.currentTimeMillis();
                        isRelogining = false;
                    }
                });
                LASTSHOWDIALOGTIME = System.currentTimeMillis();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRelogining = false;
            LASTLOGIN_TIME = 0;
        }
    }

    /**
     * 构建包含普通字段和文件的表单请求
     */
    private Request buildMultipartFormRequest(String url,
                                              LinkedHashMap<String, String> param, Map<String, File> fileMap) {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        // 取出所有普通类型的表单字段
        Iterator iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
                    .next();
            String pName = entry.getKey();
            String value = entry.getValue();
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\""
                            + pName + "\""),
                    RequestBody.create(null, value));
        }
        // 取出所有文件类型的表单字段
        if (fileMap != null) {
            iter = fileMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, File> entry = (Map.Entry<String, File>) iter
                        .next();
                String key = entry.getKey();
                File value = entry.getValue();
                String fileName = value.getName();
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(fileName)), value);
                builder.addPart(
                        Headers.of("Content-Disposition",
                                "form-data; name=\"" + key
                                        + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }
        RequestBody requestBody = builder.build();

        return new Request.Builder().url(url).post(requestBody).build();
    }

    /**
     * 获取文件MimeType
     *
     * @param path
     * @return
     */
    private String guessMimeType(String path) {
        // Looks the name up in the JDK's extension-based file name map and falls back to
        // application/octet-stream when the map has no entry.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 通过上传文件方式提交
     *
     * @param url
     * @param param
     * @param fileMap
     * @param isSign
     * @param isCheckNetWork
     */
    public void doSendByUploadFile(String url,
                                   LinkedHashMap<String, String> param, Map<String, File> fileMap,
                                   boolean isSign, boolean isCheckNetWork) {
        try {
            this.url = url;
            this.param = param;
            this.method = HttpMethod.POST;
            this.isSign = isSign;

            // Unlike doSend, a cleared context here skips the check with no callback.
            if (isCheckNetWork) {
                if (context.get() == null) {
                    return;
                }
                boolean b = NetWorkDialog.showNetWorkDialog(context.get());
                if (!b) {
                    runOnUiThread(What_Stopped, null);
                    return;
                }
            }
            if (isRelogining) {
                HttpCache.addNew(this);
            } else {
                MultipartBuilder builder = new MultipartBuilder();
                builder.type(MultipartBuilder.FORM);

                LinkedHashMap<String, String> rContentValues = new LinkedHashMap<String, String>();
                rContentValues.putAll(param);
                // Signature inputs, in order: caller fields, token key, device code, time. getSign
                // adds the token value, and "CheckCode" is appended last so it is not part of its
                // own digest.
                rContentValues.put(TOKENPARAMNAME, PreferenceTool.get(config.getKeyInPreference_userTokenKey()));
                if (context.get() == null) {
                    return;
                }
                rContentValues.put("MachineCode", DeviceUtil.getPhoneImei(context.get()));
                rContentValues.put(TimeSpans, ServerTimeUtil.getTime());

                rContentValues.put("CheckCode", getSign(rContentValues));

                Request request = buildMultipartFormRequest(url, rContentValues,
                        fileMap);

                com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {

                    @Override
                    public void onFailure(Request request, IOException except) {
                        try {
                            runOnUiThread(What_Failure, new Object[]{null, except.getMessage()});
                            runOnUiThread(What_Stopped, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                // The body is read as a string and not unwrapped from the
                                // envelope, so the callback's T must accept a String.
                                Object[] objects = new Object[]{response.body().string()};
                                runOnUiThread(What_Sucess, objects);
                                runOnUiThread(What_Stopped, null);
                            } else {
                                String msg = response.message();
                                // A 408 gets a fixed network-failure message; other statuses use
                                // the reason phrase.
                                if (response.code() == 408) {
                                    msg = "网络连接失败，请重试！";
                                }
                                runOnUiThread(What_Failure, new Object[]{null, msg});
                                runOnUiThread(What_Stopped, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(What_Failure, new Object[]{e, "上传失败，请重试！"});
                            runOnUiThread(What_Stopped, null);
                        }
                    }
                };

                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(request).enqueue(callback);
            }

        } catch (Exception e) {
            Logger.e("RESTHttp", e.toString());
            try {
                runOnUiThread(What_Failure, new Object[]{null, "上传失败，请重试！"});
                runOnUiThread(What_Stopped, null);
            } catch (Exception ee) {

            }
        }
    }

    /**
     * Set by both constructors and read only when a doSend reply succeeds.
     */
    private Class<T> classOft;

    /**
     * 获取URL拼接
     * @param param
     * @param isSign
     * @param ticks
     * @param isURLEncode
     * @return
     * @throws Exception
     */

    private static String getRestURL(LinkedHashMap<String, String> param,
                                     boolean isSign, String ticks, boolean isURLEncode) throws Exception {
        LinkedHashMap<String, String> contentValues = new LinkedHashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String pName = entry.getKey();
            String value = entry.getValue();

            sb.append("/");
            if (isURLEncode) {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } else {
                sb.append(value);
            }
            contentValues.put(pName, value);
        }
        if (isSign) {
            String tokenKey = PreferenceTool.get(config.getKeyInPreference_userTokenKey(), "0");
            // An empty stored token is replaced by "0" so the path never has an empty segment.
            if (TextUtils.isEmpty(tokenKey)) {
                tokenKey = "0";
            }

            sb.append("/");
            sb.append(tokenKey);

            contentValues.put("usertoken", tokenKey);
            contentValues.put(TimeSpans, ticks);

            sb.append("/");
            sb.append(ticks);

            String md5 = getSign(contentValues);
            sb.append("/");
            sb.append(md5);
        }
        return sb.toString();
    }

    /**
     * 获取当前的签名
     */
    private static String getSign(LinkedHashMap<String, String> param)
            throws Exception {
        StringBuffer sign = new StringBuffer();

        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String value = entry.getValue();
            sign.append(value);
        }
        String tokenValue = PreferenceTool.get(config.getKeyInPreference_userTokenValue(), "");
        sign.append(tokenValue);
        return SecurityUtil.md5(sign.toString().toUpperCase())
                .toUpperCase();
    }

    /**
     * Infers T from the generic superclass of callBack's class, so callBack must be an instance of
     * a subclass like new RESTCallBack<Foo>(){}. Otherwise the ParameterizedType cast, or the
     * Class cast for an argument such as List<Foo>, throws.
     */
    public RESTHttp(Context context, RESTCallBack<T> callBack) {
        this.callBack = callBack;
        this.context = new SoftReference<Context>(context);
        this.responseVCode = "";
        this.requestVCode = "";
        Type t = callBack.getClass().getGenericSuperclass();

        ParameterizedType p = (ParameterizedType) t;
        // For a GenericArrayType argument, Gson's TypeToken supplies the raw array class.
        if (p.getActualTypeArguments()[0] instanceof GenericArrayType) {
            GenericArrayType arrayType = (GenericArrayType) p.getActualTypeArguments()[0];
            classOft = (Class<T>) com.google.gson.reflect.TypeToken.get(arrayType).getRawType();
        } else {
            classOft = (Class<T>) ((Class) p.getActualTypeArguments()[0]);
        }
    }

    /**
     * Use this constructor when T cannot be read from the callback's class.
     */
    public RESTHttp(Context context, RESTCallBack<T> callBack, Class<T> tClass) {
        this.callBack = callBack;
        this.context = new SoftReference<Context>(context);
        this.classOft = tClass;
        this.responseVCode = "";
        this.requestVCode = "";
    }

    public enum HttpMethod {
        GET, POST, DELETE, PUT
    }

    /**
     * LASTSHOWDIALOGTIME is written when the token dialog is shown and dismissed. LASTLOGIN_TIME
     * is reset to 0 when showing it fails.
     */
    private static long LASTLOGIN_TIME = 0;
    private static long LASTSHOWDIALOGTIME = 0;
    private static long LASTCHECKNETWORK_TIME = 0;

    RESTCallBack<T> callBack;
    /**
     * Soft so the request does not keep a screen alive. Every use checks get() first and gives up
     * quietly when it is null.
     */
    SoftReference<Context> context;
    private String url;
    private LinkedHashMap<String, String> param;

    /**
     * One client shared by all doSend calls. The upload and relogin paths create their own.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static final String TOKENPARAMNAME = "UserTokenKey";
    /**
     * Only the JSON field name. The signature covers values, so the upload path's "CheckCode" key
     * signs the same way.
     */
    private static final String SINGPARAMNAME = "checkCode";
    private static final String URLSignHeadName = "CLIENT-SIGN";
    private static final String TimeSpans = "TimeSpans";
    /**
     * Static, so one relogin or token dialog pauses new first attempts from every instance.
     */
    private static boolean isRelogining = false;

    /**
     * The request and response headers share names: CLIENT-UUID carries the DES key seed each way,
     * and SERVER-SIGN carries the verification challenge and its answer.
     */
    private static final String EncodeRequestHeadName = "CLIENT-UUID";
    private static final String EncodeResponseHeadName = "CLIENT-UUID";

    private static final String VerificationResponseHeadName = "SERVER-SIGN";
    private static final String VerificationRequestHeadName = "SERVER-SIGN";
    /**
     * responseVCode holds the server's challenge. requestVCode holds the encoded answer for the
     * next send only.
     */
    private String responseVCode;
    private String requestVCode;

    /**
     * Keeps the arguments of the request that triggered a relogin alongside the login call.
     */
    private class LoginCallBack implements com.squareup.okhttp.Callback {

        String url;
        LinkedHashMap<String, String> param;
        HttpMethod method;
        boolean isSign;

        public LoginCallBack(String url,
                             LinkedHashMap<String, String> param, HttpMethod method,
                             boolean isSign) {
            super();
            this.url = url;
            this.param = param;
            this.method = method;
            this.isSign = isSign;

        }

        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
        }
    }

    /**
     * 重新登录
     *
     * @param url
     * @param param
     * @param method
     * @param isSign
     * @return
     */
    private boolean reLogin(String url,
                            LinkedHashMap<String, String> param, HttpMethod method,
                            boolean isSign) {
        boolean isLogin = false;
        isRelogining = true;
        isLogin = PreferenceTool.get(config.getKeyInPreference_userIsLogin(), false);
        try {
            if (!isLogin) {
                Thread.sleep(2000);
                HttpCache.stopAll();
                isRelogining = false;
                return false;
            }
            String userName = PreferenceTool.get(config.getkeyInPreference_userLoginPhone(), "");
            String pwd = PreferenceTool.get(config.getKeyInPreference_userLoginPwd(), "");
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
                return false;
            }
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(config.getLoginURL());
            JSONObject jobj = new JSONObject();
            jobj.put("userName", userName);
            jobj.put("pwd", pwd);
            if (context.get() == null) {
                return true;
            }
            jobj.put("machineCode", DeviceUtil.getPhoneImei(context.get()));
            jobj.put("pushCode", PushUtil.getPushCode(context.get()));
            jobj.put("clientVer", AppUtils.getVersionCode(context.get()));
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jobj.toString());
            LoginCallBack callBack = new LoginCallBack(url, param,
                    method, isSign);
            builder.post(body);
            okHttpClient.newCall(builder.build()).enqueue(callBack);
            return true;
        } catch (Exception e) {
            Logger.e("reLogin", e.toString());
            isRelogining = false;
            try {
                Thread.sleep(2000);
            } catch (Exception ee) {
                e.printStackTrace();
            }
            HttpCache.stopAll();
            return false;
        }
    }

    /**
     * 重新发送
     */
    public void reSend() {
        doSend(url, param, method, isSign, isCheckNetWork, queryStringParameters);
    }

    /**
     * Calls onStopped directly on the caller's thread, not through uiHandler, and swallows
     * callback exceptions.
     */
    public void stop() {
        try {
            if (callBack != null) {
                callBack.onStopped();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 失败的错误通知
     *
     * @param err
     */
    public void onFailure(String err) {
        try {
            if (callBack != null) {
                callBack.onResultError(9999, err);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the server's challenge, appends "_" and the server time, and encodes the result into
     * requestVCode, which the replay sends once, e.g. decoded "c1" and time "1700" give "c1_1700"
     * before encoding.
     */
    public void reSendByVerili() {
        if (context.get() == null) {
            return;
        }
        String now = ServerTimeUtil.getTime();
        String code = config.decode(context.get(), responseVCode);
        code += "_" + now;
        requestVCode = config.encode(context.get(), code);
        doSend(url, param, method, isSign, isCheckNetWork, queryStringParameters);
    }

    /**
     * Message codes for uiHandler. A request normally posts Start, then Loading steps, then one of
     * Success, Failure or ResultError, and finally Stopped. 9527 is also the
     * startActivityForResult request code.
     */
    final int What_Sucess = 1;
    final int What_Failure = 2;
    final int What_Start = 3;
    final int What_Stopped = 4;
    final int What_Loading = 5;
    final int What_ResultError = 6;
    final int What_StartActivity = 9527;
    final int What_ShowTokenDialog = 7;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
     * built on a Looper thread (normally the main thread), where all callbacks then run.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == What_Sucess) {
                Object[] objects = (Object[]) msg.obj;
                if (callBack != null) {
                    // Unchecked cast: the value's real type comes from the classOft conversion in
                    // doSend or, for uploads, is a String.
                    callBack.onSuccess((T) objects[0]);
                }
            } else if (msg.what == What_Failure) {
                if (callBack != null) {
                    Object[] objects = (Object[]) msg.obj;
                    callBack.onFailure((Exception) objects[0],
                            (String) objects[1]);
                }
            } else if (msg.what == What_Start) {
                if (callBack != null) {
                    callBack.onStart();
                }
            } else if (msg.what == What_Stopped) {
                if (callBack != null) {
                    callBack.onStopped();
                }
            } else if (msg.what == What_Loading) {
                if (callBack != null) {
                    Object[] objects = (Object[]) msg.obj;
                    // Passes (total, current) from the posted pair, e.g. {100, 50}, with the third
                    // argument fixed to false.
                    callBack.onLoading(((Integer) objects[0]).intValue(),
                            ((Integer) objects[1]).intValue(), false);
                }
            } else if (msg.what == What_ResultError) {
                if (callBack != null) {
                    Object[] objects = (Object[]) msg.obj;
                    callBack.onResultError((Integer) objects[0],
                            (String) objects[1]);
                }
            } else if (msg.what == What_StartActivity) {
                // The sender checks the context is an Activity before posting, so this cast holds.
                Object[] objects = (Object[]) msg.obj;
                Context context = (Context) objects[0];
                Intent intent = (Intent) objects[1];
                ((Activity) context).startActivityForResult(intent, What_StartActivity);
            } else if (msg.what == What_ShowTokenDialog) {
                showTokenExpireDialog();
            }
        }
    };

    /**
     * Each payload is an Object[] whose indexes the handler reads by convention for that code. A
     * null array is used for codes that need no data.
     */
    private void runOnUiThread(int what, Object[] objs) {
        Message msg = uiHandler.obtainMessage(what);
        msg.obj = objs;
        uiHandler.sendMessage(msg);
    }
}
