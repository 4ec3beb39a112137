/*
 * Sends one HTTPS request with a JSON body on an AsyncTask background thread and hands the outcome
 * to an APICallBack on the main thread. doInBackground takes the URL, HTTP method and JSON text
 * and sends them through setHttpsConnection. When stored auth exists and a 2xx body carries a
 * token-error code, it calls refreshToken to store new auth and resends the request once. Failures
 * become an APIResponse with Result false rather than being thrown. Each send overwrites the
 * shared urlHttpsConnection field, and the finally block disconnects whichever connection was
 * opened last.
 */
package com.dalletia.spiritconnect.service.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.RefreshAccessTokenReq;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/*
原始android 執行 Https連線
網路連線必須在網路連線的背景執行，否則會無法連線或放入連線就當掉
參數: url, requestMethod, requestJson
 */
public class APITask extends AsyncTask<String, String, APIResponse> {
    public String TAG = "APITask";

    protected HttpsURLConnection urlHttpsConnection = null;

    //用來把自己建的class，giveback給async task
    APICallBack apiCallBack;

    private Context mContext;
    private SharedUtil mShareUtil;

    public APITask(Context context, APICallBack apiCallBack) {
        this.mContext = context;
        this.apiCallBack = apiCallBack;
        mShareUtil = new SharedUtil(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected APIResponse doInBackground(String... params) {

        APIResponse rlt = new APIResponse();

        // Fewer than three parameters fails at once, with no network call.
        if (params.length < 3){
            rlt.Result = false;
            rlt.Msg="參數錯誤";

            return rlt;
        }

        String urlString = params[0];
        Log.d(TAG, "API:" + params[0]);
        String requestMethod = params[1];
        Log.d(TAG, "requestMethod:" + params[1]);
        String requestJson = params[2];
        Log.d(TAG, "requestJson length:" + params[2].length());

        try {
            URL url = new URL(urlString);
            rlt = setHttpsConnection(url, requestMethod, requestJson);

            // Refresh is tried only with stored auth and a 2xx reply whose JSON code field signals
            // a token error; an HTTP 401 status itself gives Result false and skips this block.
            if (mShareUtil.getAuth() != null) {
                if (rlt.Result) {

                    // An empty body makes Gson return null, so reading code throws and the catch
                    // reports it as an exception.
                    GeneralResponse response = new Gson().fromJson(rlt.Content,
                            new TypeToken<GeneralResponse>() {
                            }.getType());


                    if (response.code == 401 || response.code == 3007 || response.code == 3008) {
                        Log.d(TAG, "refresh token");
                        // At most one retry: if the refresh fails, the first reply is kept; the
                        // retry reads the new token from SharedUtil.
                        if (refreshToken()) {
                            rlt = setHttpsConnection(url, requestMethod, requestJson);
                        }
                    }
                }
            }
            // A 2xx body that is not a JSON object (empty, or an error page) fails the call like a
            // transport error, so no caller parses it.
            if (rlt.Result && !JsonParser.parseString(rlt.Content).isJsonObject()) {
                throw new JsonParseException("not a JSON object");
            }
        } catch (Exception ex)
        {
            Log.d(TAG, "Exception:" + ex);
            Log.d(TAG, "Exception message:" + ex.getMessage());
            // Timeouts and unknown hosts get fixed messages; anything else gets a message ending
            // with the exception's own text. The exception is kept in ErrorEx in every case.
            if(ex instanceof SocketTimeoutException) {
                rlt.Result = false;
                rlt.Msg="連線逾時";
                rlt.ErrorEx = ex;
            }
            else if(ex instanceof UnknownHostException) {
                rlt.Result = false;
                rlt.Msg="無法連線至網路";
                rlt.ErrorEx = ex;
            } else {
                rlt.Result = false;
                rlt.Msg="例外錯誤:"+ex.getMessage();
                rlt.ErrorEx = ex;
            }
        }
        finally
        {
            // setHttpsConnection disconnects on its normal path, so this mainly closes a
            // connection left open when it threw.
            if(urlHttpsConnection != null)
                urlHttpsConnection.disconnect();
        }
        return rlt;
    }

    @Override
    protected void onPostExecute(APIResponse result) {
        apiCallBack.onTaskComplete(result);
    }

    //壓縮 data
    byte[] gzip(byte[] data) throws Exception {
        // The stream must be closed before toByteArray because the GZIP trailer is written on
        // close. Nulling it keeps finally from closing it twice, so finally only closes on the
        // failure path, and it swallows any close error.
        GZIPOutputStream gzipOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data);
            gzipOutputStream.flush();
            gzipOutputStream.close();
            gzipOutputStream = null;
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            throw new Exception(ex);
        } finally {
            if (gzipOutputStream != null) try {
                gzipOutputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    private APIResponse setHttpsConnection(URL url, String requestMethod, String requestJson) throws Exception {
        urlHttpsConnection = (HttpsURLConnection) url.openConnection();
        urlHttpsConnection.setDoInput(true);
        // Output is enabled only for a non-empty body, so an empty string sends no body at all.
        urlHttpsConnection.setDoOutput(requestJson.length() > 0);
        urlHttpsConnection.setConnectTimeout(100000);
        urlHttpsConnection.setReadTimeout(100000);
        urlHttpsConnection.setRequestMethod(requestMethod);
        urlHttpsConnection.setRequestProperty("Content-type", "application/json");

        // Only POST bodies are gzip-compressed, so the header is set only then; other methods send
        // the JSON text unchanged.
        if ("POST".equals(requestMethod)) {
            urlHttpsConnection.setRequestProperty("Content-Encoding", "gzip");
        }



        OrgLoginRes res = mShareUtil.getAuth();
        if (res != null) {

            if (res.access_token.length() > 0) {
                Log.d(TAG, "access_token set");
                urlHttpsConnection.setRequestProperty("Authorization", "Bearer " + res.access_token);
            }
        }


        byte[] s = gzip(requestJson.getBytes(StandardCharsets.UTF_8));
        if (requestJson.length() > 0) {
            OutputStream os  = urlHttpsConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os));
            // POST writes the compressed bytes straight to the raw stream, bypassing the writer;
            // closing the writer afterwards still closes that stream and ends the request body.
            if("POST".equals(requestMethod))
                os.write(s);
            else
                writer.write(requestJson);

            writer.flush();
            writer.close();
        }


        int responseCode = urlHttpsConnection.getResponseCode();

        APIResponse rlt = new APIResponse();
        Log.d(TAG, "responseCode:" + responseCode);
        // Any 2xx status reads the body into Content; any other status puts the error stream's
        // text into Msg and sets Content to the empty string.
        if (responseCode >= 200 && responseCode < 300) {
            rlt.Result = true;
            rlt.Content = convertInputStreamToString(urlHttpsConnection.getInputStream());
            Log.d(TAG, "ResultContent length:" + rlt.Content.length());
        } else {
            rlt.Result = false;
            rlt.Msg = convertInputStreamToString(urlHttpsConnection.getErrorStream());
            rlt.Content = "";
        }
        urlHttpsConnection.disconnect();
        return rlt;

    }

    private boolean refreshToken() throws IOException {
        // Posts the stored refresh token as JSON to the LocalSetting host through the same send
        // path, so the body is gzipped and carries the current Bearer token when one is stored.
        String urlStr = LocalSetting.getApiHost()+"/api/org/refresh-access-token";
        URL url = new URL(urlStr);
        RefreshAccessTokenReq req = new RefreshAccessTokenReq();
        req.refresh_token = mShareUtil.getRefreshToken();
        String requestJson = new Gson().toJson(req);
        APIResponse rlt = new APIResponse();
        try {
            rlt = setHttpsConnection(url, "POST", requestJson);
        } catch (Exception e) {
            // Wrapped as a RuntimeException, which the catch in doInBackground still receives.
            throw new RuntimeException(e);
        }

        GeneralResponse<OrgLoginRes> response = new Gson().fromJson(rlt.Content,
                new TypeToken<GeneralResponse<OrgLoginRes>>() {
                }.getType());

        // Only code 200 in the body stores the returned login as the new auth. A non-2xx reply
        // leaves Content empty, so fromJson returns null and response.code throws.
        if (response.code == 200) {
            mShareUtil.setAuth(response.result);
            return true;
        }

        return false;
    }

    protected String convertInputStreamToString(InputStream inputStream) throws IOException {
        Log.d(TAG, "convertInputStreamToString");
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // Lines are joined with no separator, so a body of a, newline, b comes back as ab; the
        // reader uses the platform default charset.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }
}
