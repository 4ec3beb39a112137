/*
 * Uploads one byte array as a multipart/form-data POST on an AsyncTask background thread and
 * passes the outcome to an APICallBack on the main thread. doInBackground expects the URL, form
 * field name, file name and bytes, and sends them through the multipart setHttpsConnection. When a
 * 2xx body carries a token-error code, it refreshes the login through refreshToken and the JSON
 * overload of setHttpsConnection, then uploads once more. Errors become an APIResponse with Result
 * false. Both overloads store their connection in the shared urlHttpsConnection field.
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
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class UplodFileTask extends AsyncTask<Object, String, APIResponse> {
    public String TAG = "task_upload";
    //用來把自己建的class，giveback給async task
    APICallBack apiCallBack;

    HttpsURLConnection urlHttpsConnection = null;
    /**
     * Pieces of the multipart framing; the fixed boundary must not occur inside the uploaded
     * bytes, or the server would end the part there.
     */
    String crlf ="\r\n";
    String twoHyphens = "--";
    String boundary = "*****";

    private SharedUtil mShareUtil;
    private Context mContext;

    public UplodFileTask(Context context, APICallBack apiCallBack) {
        this.mContext = context;
        this.apiCallBack = apiCallBack;
        mShareUtil = new SharedUtil(mContext);
    }


    @Override
    protected APIResponse doInBackground(Object... params) {
        // Parameter order is URL, field name, file name, then bytes; index 3 must be a byte array
        // or null, and a null file name becomes the empty string.
        String urlString = params[0].toString();
        Log.d(TAG, "API:" + params[0]);
        String fileColName = params[1].toString();
        String fileName = params[2] == null ? "" : params[2].toString();
        byte[] image = (byte[]) params[3];

        Log.d(TAG, "API:" + urlString);
        Log.d(TAG, "fileColName:" + fileColName);
        Log.d(TAG, "fileName:" + fileName);
        Log.d(TAG, "file size:" + (image == null ? 0 : image.length));

        APIResponse uresult = new APIResponse();
        try {
            URL url = new URL(urlString);
            uresult = setHttpsConnection(url, fileColName, fileName, image);

            // Unlike APITask, the refresh check runs whenever the first reply is 2xx, whether or
            // not auth is stored; the body's code field decides, not the HTTP status.
            if(uresult.Result){
                // An empty 2xx body makes Gson return null, so reading code throws and ends in the
                // catch.
                GeneralResponse response = new Gson().fromJson(uresult.Content, new TypeToken<GeneralResponse>(){}.getType());
                if (response.code == 401 || response.code == 3007 || response.code == 3008) {//token error
                    Log.d(TAG, "refresh token");
                    if(refreshToken()){
                        // Only one retry; the resend picks up the refreshed token through getAuth.
                        uresult = setHttpsConnection(url, fileColName, fileName, image);
                    }
                }
            }
        }catch (Exception ex){
            Log.d(TAG, "Exception:"+ex);
            Log.d(TAG, "Exception message:"+ex.getMessage());
            // Same mapping as APITask: fixed messages for timeouts and unknown hosts, and the
            // exception text for anything else.
            if(ex instanceof SocketTimeoutException) {
                uresult.Result = false;
                uresult.Msg="連線逾時";
                uresult.ErrorEx = ex;
            }
            else if(ex instanceof UnknownHostException) {
                uresult.Result = false;
                uresult.Msg="無法連線至網路";
                uresult.ErrorEx = ex;
            }
            else {
                uresult.Result = false;
                uresult.Msg="例外錯誤:"+ex.getMessage();
                uresult.ErrorEx = ex;
            }
        }
        finally {
            // The multipart overload does not disconnect, so this closes the last upload
            // connection on both normal and failing paths.
            if(urlHttpsConnection != null)
                urlHttpsConnection.disconnect();
        }

        return uresult;
    }

    @Override
    protected void onPostExecute(APIResponse result) {
        apiCallBack.onTaskComplete(result);
    }

    private APIResponse setHttpsConnection(URL url, String fileColName, String fileName, byte[] image) throws IOException {
        Log.d(TAG, "setHttpsConnection");
        urlHttpsConnection = (HttpsURLConnection)url.openConnection();
        // No timeouts are set here, so the platform defaults apply, unlike the 100 seconds of the
        // JSON overload.
        urlHttpsConnection.setUseCaches(false);
        urlHttpsConnection.setDoOutput(true);
        urlHttpsConnection.setRequestMethod("POST");
        urlHttpsConnection.setRequestProperty("Connection", "Keep-Alive");
        urlHttpsConnection.setRequestProperty("Cache-Control", "no-cache");

        OrgLoginRes res = mShareUtil.getAuth();
        if (res != null) {

            if (res.access_token.length() > 0) {
                Log.d(TAG, "access_token set");
                urlHttpsConnection.setRequestProperty("Authorization", "Bearer " +  res.access_token);
            }
        }

        // With no bytes, the header has no boundary and no body is written, so the request goes
        // out empty.
        if(image == null){
            urlHttpsConnection.setRequestProperty("Content-Type","multipart/form-data;");
        }
        else{
            urlHttpsConnection.setRequestProperty("Content-Type","multipart/form-data;" + "boundary=" + boundary);
            Log.d(TAG, "DataOutputStream");
            DataOutputStream request = new DataOutputStream( urlHttpsConnection.getOutputStream());

            Log.d(TAG, "writeBytes");
            request.writeBytes(twoHyphens + boundary + crlf);
            // For field photo and file a.jpg, this writes Content-Disposition: form-data;
            // name="photo";filename="a.jpg" and then a blank line. writeBytes keeps only the low
            // byte of each char, so names arrive intact only when every char is below 256.
            request.writeBytes("Content-Disposition: form-data; name=\"" + fileColName + "\";filename=\"" + fileName + "\"" + crlf);
            request.writeBytes(crlf);

            // The bytes go out as they are, with no part Content-Type; the CRLF after them and the
            // closing delimiter with trailing hyphens end the body.
            request.write(image);

            Log.d(TAG, "writeBytes end");
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            Log.d(TAG, "writeBytes flush");
            // Closing the stream finishes the request body before the status is read.
            request.close();
        }

        Log.d(TAG,"response");

        int responseCode = urlHttpsConnection.getResponseCode();

        APIResponse rlt = new APIResponse();
        Log.d(TAG, "responseCode:" + responseCode);
        // Any 2xx reads the body into Content and logs it in full; any other status puts the error
        // stream's text into Msg and leaves Content empty.
        if (responseCode >= 200 && responseCode < 300) {
            rlt.Result = true;
            rlt.Content = convertInputStreamToString(urlHttpsConnection.getInputStream());
            Log.d(TAG, "ResultContent:" + rlt.Content);
        } else {
            rlt.Result = false;
            rlt.Msg = convertInputStreamToString(urlHttpsConnection.getErrorStream());
            rlt.Content = "";
        }
        return rlt;

    }
    protected String convertInputStreamToString(InputStream inputStream) throws IOException {
        Log.d(TAG,"convertInputStreamToString");
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // Lines are joined without separators and read in the platform default charset; the stream
        // is closed afterwards.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * JSON overload used by refreshToken: it sends a plain, uncompressed body with 100-second
     * timeouts and the stored Bearer token when present, and disconnects before returning.
     */
    private APIResponse setHttpsConnection(URL url, String requestMethod, String requestJson) throws IOException {
        urlHttpsConnection = (HttpsURLConnection)url.openConnection();
        urlHttpsConnection.setDoInput(true);
        urlHttpsConnection.setDoOutput(requestJson.length() > 0);
        urlHttpsConnection.setConnectTimeout(100000);
        urlHttpsConnection.setReadTimeout(100000);
        urlHttpsConnection.setRequestMethod(requestMethod);
        urlHttpsConnection.setRequestProperty("Content-type", "application/json");


        OrgLoginRes res = mShareUtil.getAuth();
        if (res != null) {

            if (res.access_token.length() > 0) {
                Log.d(TAG, "access_token set");
                urlHttpsConnection.setRequestProperty("Authorization", "Bearer " +  res.access_token);
            }
        }

        // An empty string sends no body, since output was enabled only for non-empty text.
        if(requestJson.length() > 0){
            OutputStream os  = urlHttpsConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os));
            writer.write(requestJson);
            writer.flush();
            writer.close();
        }

        int responseCode = urlHttpsConnection.getResponseCode();

        APIResponse rlt = new APIResponse();
        Log.d(TAG, "responseCode:" + responseCode);
        if (responseCode >= 200 && responseCode < 300) {
            rlt.Result = true;
            rlt.Content = convertInputStreamToString(urlHttpsConnection.getInputStream());
            Log.d(TAG, "ResultContent:" + rlt.Content);

        } else {
            rlt.Result = false;
            rlt.Msg = convertInputStreamToString(urlHttpsConnection.getErrorStream());
            rlt.Content = "";

        }
        urlHttpsConnection.disconnect();

        return rlt;

    }

    /**
     * Posts the stored refresh token to the LocalSetting host. Code 200 in the reply stores the
     * returned login; anything else returns false, and the upload's first reply is kept.
     */
    private boolean refreshToken() throws IOException {
        String urlStr = LocalSetting.getApiHost()+"/api/org/refresh-access-token";
        URL url = new URL(urlStr);
        RefreshAccessTokenReq req = new RefreshAccessTokenReq();
        req.refresh_token = mShareUtil.getRefreshToken();
        String requestJson = new Gson().toJson(req);
        APIResponse rlt = new APIResponse();
        rlt = setHttpsConnection(url,"POST",  requestJson);
        // A non-2xx refresh reply leaves Content empty, so fromJson returns null and response.code
        // throws into the catch in doInBackground.
        GeneralResponse<OrgLoginRes> response =new Gson().fromJson(rlt.Content, new TypeToken<GeneralResponse<OrgLoginRes>>(){}.getType());

        if(response.code == 200) {
            mShareUtil.setAuth(response.result);
            return true;
        }

        return false;
    }

}
