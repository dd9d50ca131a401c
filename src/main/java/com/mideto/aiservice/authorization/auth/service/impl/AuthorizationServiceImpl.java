/*
 * Keeps an encrypted license archive (<function>.zip) and its unpacked license
 * (<function>.license) in external storage. It downloads them when missing, checks the archive's
 * MD5 against the value the server sent, and checks the decrypted license's device id and end
 * date. oauth is the entry point: it validates parameters, pings the server, may delete local
 * files depending on device status, gets an archive, then calls checkLicense. Instance fields
 * carry state between calls: md5KeyString goes from callAuthenticationApi to md5Check, and
 * downloadLicenseStatus and recursionTime shape retries.
 */
package com.mideto.aiservice.authorization.auth.service.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.mideto.aiservice.authorization.auth.AuthResponseException;
import com.mideto.aiservice.authorization.auth.constant.domain.HttpInfo;
import com.mideto.aiservice.authorization.auth.constant.domain.RASKeyInfo;
import com.mideto.aiservice.authorization.auth.constant.domain.RequestInfo;
import com.mideto.aiservice.authorization.auth.constant.domain.RequestStringInfo;
import com.mideto.aiservice.authorization.auth.constant.utiles.DeviceIdManager;
import com.mideto.aiservice.authorization.auth.constant.utiles.FileUtil;
import com.mideto.aiservice.authorization.auth.constant.utiles.HttpRequest;
import com.mideto.aiservice.authorization.auth.constant.utiles.ParameterJson;
import com.mideto.aiservice.authorization.auth.constant.utiles.StringUtils;
import com.jalririx.freshgoodsutil.FileMD5Util;
import com.jalririx.freshgoodsutil.RSAUtils;
import com.jalririx.freshgoodsutil.network.DownloadCallbackListener;
import com.jalririx.freshgoodsutil.network.HttpCallbackListener;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权处理实现类.
 *
 */
public class AuthorizationServiceImpl {

    /**
     * Number of passes each retryDownload call gets to download and verify an archive.
     */
    private static final int RETRY_TIME = 10;

    /**
     * Pattern for the license's endduration value: year-month-day, then time on a 24-hour clock.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String END_DURATION = "endduration";

    private static final String TAG = "AuthServiceImpl";

    private static final String LICENSE_ZIP = ".zip";

    private static final String LICENSE_TXT = ".license";

    /**
     * External storage root. Both license files sit directly under it, and archives are unpacked
     * there.
     */
    private String sdcardPath = String.valueOf(Environment.getExternalStorageDirectory());

    /**
     * Set true by oauth when an archive already exists, and by isCertificationStatus from a fresh
     * authentication. It is passed to retryDownload as the starting download status.
     */
    private boolean downloadLicenseStatus = false;

    /**
     * MD5 from the last successful authorization response. While it is still null, md5Check always
     * fails.
     */
    private String md5KeyString = null;

    /**
     * Checked before checkLicense calls itself again from its error path, and decremented after
     * that call returns.
     */
    private int recursionTime = 1;

    /**
     * 检查授权文件是否生效.
     *
     * @param licenseTxt        SDCard下的授权文件
     * @param licenseZipFile    SDCard下的授权压缩文件
     * @return true:授权文件有效，false:授权文件无效
     */
    private boolean twoFileEffective(File licenseTxt, File licenseZipFile) {
        // Both files must exist and be non-empty; an empty file counts as missing.
        return licenseTxt.exists() && licenseTxt.length() > 0 &&
                licenseZipFile.exists() && licenseZipFile.length() > 0;
    }

    /**
     * 检查解压后的文件是否生效.
     *
     * @param licenseFile       解压后的授权文件
     * @return true:授权文件有效，false:授权文件无效
     */
    private boolean oneFileEffective(File licenseFile) {
        return licenseFile.exists() && licenseFile.length() > 0;
    }

    /**
     * 获取授权文档MD5值.
     *
     * @return md5KeyString 授权文件MD5值
     */
    private String getMD5Key() {
        return md5KeyString;
    }

    /**
     * 校验文件MD5是否与指定的MD5一致.
     *
     * @param licenseZipFile 指定的授权文件
     * @return true:MD5校验通过，false:MD5校验未通过
     */
    private boolean md5Check(File licenseZipFile) {
        String md5Key = getMD5Key();
        String fileMD5 = FileMD5Util.calcMD5(licenseZipFile);
        // Fails when the file's MD5 is null or when no expected value has been stored. The
        // comparison is exact string equality.
        return fileMD5 != null && fileMD5.equals(md5Key);
    }

    /**
     * 重新下载授权文件并进行MD5校验.
     *
     * @param times             调用的次数
     * @param downloadStatus  授权文件的下载状态
     * @param info              请求方传的参数实体
     * @param licenseZipFile    SDCard下的授权压缩文件包
     * @return true:授权成功，false:授权失败
     */
    private boolean retryDownload(final int times, boolean downloadStatus,
                                  HttpInfo info, File licenseZipFile) throws AuthResponseException, IOException, JSONException {
        CLog.d("retryDownload()");

        int retryTime = times;
        // A null V3 device id ends the attempt at once, with no network call.
        if (DeviceIdManager.generateDeviceIDV3(info.getContext()) == null) {
            CLog.e("retryDownload failed for deviceID is null.");
            return false;
        }

        boolean result = false;
        // Each pass downloads when no archive is known to be present, then checks its MD5. For
        // example, with times 10 the loop stops after the tenth pass whether or not the MD5
        // matched, or earlier on a match.
        while (!result) {
            try {
                if (!downloadStatus) {
                    downloadStatus = startInternetAuthentication(info);
                }

                if (downloadStatus) {
                    result = md5Check(licenseZipFile);
                }

            } catch (IOException | JSONException | AuthResponseException e) {
                CLog.e(e.toString());
                // Errors are logged and retried, except on the last pass (retryTime 1), where the
                // exception is rethrown to the caller.
                if (retryTime == 1) {
                    throw e;
                }
            }

            retryTime--;
            if (retryTime < 1) {
                break;
            }

            // Forces a new download on the next pass, so an archive that failed its MD5 check is
            // fetched again rather than checked again.
            downloadStatus = false;
        }

        return result;
    }

    /**
     * 校验licence是否有效.
     *
     * @param licenseZipFile 授权压缩文件包
     * @param mKey              密钥实体
     * @param info            请求方传的参数实体
     * @param function          功能名称(前缀)
     * @return true:授权成功，false:授权失败
     */
    public boolean checkLicense(File licenseZipFile,
            RASKeyInfo mKey, HttpInfo info, String function, Context context)
            throws AuthResponseException, IOException, JSONException {

        CLog.d("checkLicense");
        boolean result = false;
        boolean periodResult = false;
        try {
            // The archive is unpacked into the storage root, and the license is then read from
            // <function>.license in that same directory.
            FileUtil.upZipFile(licenseZipFile, sdcardPath);
            File licenseTxt = new File(getLicenseTxt(function));
            if (twoFileEffective(licenseTxt, licenseZipFile)) {
                String txt = FileUtil.readTxt(licenseTxt);

                // The file content is decrypted with the license private key into JSON that
                // carries oauthversion, deviceid and endduration.
                byte[] brt2 = RSAUtils.getPrivateKey(mKey.getLicensePrivateKey());
                txt = RSAUtils.privateDecrypt(txt, brt2);

                JSONObject oj = new JSONObject(txt);
                String authVersion = oj.optString("oauthversion", "1.0");
                CLog.d("authVersion:" + authVersion);
                String deviceid = oj.get("deviceid").toString();
                String deviceIDTemp = null;
                // The device id algorithm follows oauthversion, with "1.0" as the default. Any
                // other version leaves deviceIDTemp null, so the ids never match and the result
                // stays false.
                if (authVersion.equals("1.0")) {
                    deviceIDTemp = DeviceIdManager.generateDeviceID(context);
                } else if (authVersion.equals("2.0")) {
                    deviceIDTemp = DeviceIdManager.generateDeviceIDV2(context);
                } else if (authVersion.equals("3.0")) {
                    deviceIDTemp = DeviceIdManager.generateDeviceIDV3(context);
                }

                // A mismatch is not an exception: the result stays false and no re-download
                // happens.
                if (deviceid.equals(deviceIDTemp)) {
                    String duration = oj.get(END_DURATION).toString();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT);
                    Date endDate = simpleDateFormat.parse(duration);
                    Date nowDate = new Date(System.currentTimeMillis());
                    // True when now is before the end date, or when a new online authentication
                    // succeeds.
                    periodResult = judgmentPeriod(endDate, nowDate, info);
                    result = isCertificationStatus(mKey, info, periodResult, function);
                }
            }
        } catch (Exception e) {
            // Any failure above, such as unpacking, decryption, JSON or date parsing, leads to a
            // full re-download. If that succeeds and recursionTime is still positive, the whole
            // check runs again. Otherwise the period result reached so far is returned.
            CLog.e(e.toString());
            result = retryDownload(RETRY_TIME,false, info, licenseZipFile) && recursionTime > 0
                    ? checkLicense(licenseZipFile, mKey, info, function, context)
                    : periodResult;
            recursionTime -= 1;
        }

        return result;
    }

    /**
     * Does nothing when periodResult is already true. Otherwise it asks for a new license,
     * verifies the archive through retryDownload, and recomputes the period from the freshly
     * unpacked license file.
     */
    private boolean isCertificationStatus(RASKeyInfo mKey, HttpInfo info, boolean periodResult, String function)
            throws JSONException, AuthResponseException, IOException {
        if (!periodResult) {
            try {
                // An IOException is only logged and the field keeps its old value. retryDownload
                // below downloads again whenever that value is false.
                downloadLicenseStatus = startInternetAuthentication(info);
            } catch (IOException e) {
                CLog.e(e.toString());
            } catch (AuthResponseException e) {
                throw e;
            }

            File licenseZipFile = new File(getLicenseZip(function));
            if (retryDownload(RETRY_TIME,downloadLicenseStatus, info,licenseZipFile)) {
                try {
                    FileUtil.upZipFile(licenseZipFile, sdcardPath);
                    File licenseTxt = new File(getLicenseTxt(function));
                    if (oneFileEffective(licenseTxt)) {
                        String txt = FileUtil.readTxt(licenseTxt);

                        byte[] brt2 = RSAUtils.getPrivateKey(mKey.getLicensePrivateKey());
                        txt = RSAUtils.privateDecrypt(txt, brt2);

                        JSONObject oj = new JSONObject(txt);
                        String duration = oj.get(END_DURATION).toString();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT);
                        Date endDate = simpleDateFormat.parse(duration);
                        Date nowDate = new Date(System.currentTimeMillis());
                        periodResult = judgmentPeriod(endDate, nowDate, info);
                    }
                } catch (ParseException | IOException | JSONException e) {
                    Log.e("isCertificationStatus", e.toString());
                }
            }
        }
        return periodResult;
    }

    /**
     * 授权入口方法.
     *
     * @param appKey app的key
     * @param secretKey sdk的key
     * @return true:授权成功，false:授权失败
     * @throws AuthResponseException
     * @throws ConnectException
     * @throws UnknownHostException
     */
    public boolean oauth(String appKey, String secretKey, String servicekey, String function,
            Context context, String activationCode) throws ConnectException, UnknownHostException, AuthResponseException {
        boolean result = false;
        // Bad parameters return false before any network or file access.
        ParameterCheck paramsCheck = new ParameterCheck(appKey, secretKey, servicekey, function).invoke();
        if (paramsCheck.is()) {
            Log.e(TAG, "parameter error.");
            return result;
        }
        boolean certificationStatus = paramsCheck.isCertificationStatus();

        HttpInfo info = new HttpInfo();
        RASKeyInfo mKey = new RASKeyInfo();
        info.setAppKey(appKey);
        info.setSecretKey(secretKey);
        info.setServiceKey(servicekey);
        info.setRasKeyInfo(mKey);
        info.setFunction(function);
        info.setContext(context);
        info.setActivationCode(activationCode);

        File licenseZipFile = new File(getLicenseZip(function));

        try {
            // Reachability is tested by pinging the server host. When the ping fails, only the
            // device-status step is skipped; local or downloaded licenses are still tried.
            if (isNetworkConnected()) {
                String jsonStr = ParameterJson.getCallJson(info).toString();
                String deviceStatusStr = getDeviceStatusApi(jsonStr);
                // A device status of "1" deletes both local license files, which forces the
                // download below.
                if ("1".equals(deviceStatusStr)) {
                    String fileStr = getLicenseZip(function);
                    String textStr = getLicenseTxt(function);
                    com.jalririx.freshgoodsutil.FileUtil.delete(fileStr);
                    com.jalririx.freshgoodsutil.FileUtil.delete(textStr);
                }
            } else {
                CLog.e("Oauth server can not connect!");
            }

            // An existing non-empty archive is used as it is and marks the download as done,
            // without an MD5 check here. Otherwise retryDownload fetches and verifies one.
            certificationStatus = oneFileEffective(licenseZipFile) ?
                    ((downloadLicenseStatus = true)) : retryDownload(RETRY_TIME, downloadLicenseStatus, info, licenseZipFile);

            if (certificationStatus) {
                result = checkLicense(licenseZipFile, mKey, info, function, context);
            } else {
                result = certificationStatus;
            }

        } catch (ConnectException | UnknownHostException | AuthResponseException e) {
            throw e;
        } catch (Exception e) {
            Log.d("oauth", "oauth: " + e);
        }
        return result;
    }

    /**
     * 获取中心侧设备状态.
     *
     * @param jsonStr 参数json
     * @throws IOException
     */
    private String getDeviceStatusApi(String jsonStr) throws IOException {

        CLog.i("getDeviceStatusApi start");
        // Stays empty when the HTTP code is not 200, the body is missing, the status is not 200,
        // or any exception occurs.
        String deviceState = "";
        String url = "https://auth-service.example/aiop_oauth/authorization/sdk/getDeviceStatus";
        try {
            Response response = HttpRequest.syncPost(url,jsonStr);
            if (response.code() == 200 && response.body() != null){
                RequestStringInfo requestInfo = new Gson().fromJson(response.body().string(), RequestStringInfo.class);
                if (requestInfo != null && requestInfo.getStatus() == 200) {
                    deviceState = requestInfo.getData();
                }
            }

        } catch (Exception e) {
            CLog.e("getDeviceStatusApi error:" + e.toString());
        }

        CLog.i("getDeviceStatusApi end");
        return deviceState;
    }

    /**
     * 调用授权json入口.
     *
     * @param info  请求方传的参数实体
     * @return true:调用授权json成功，false:调用授权json失败
     */
    private boolean startInternetAuthentication(HttpInfo info) throws IOException, JSONException, AuthResponseException {
        boolean isXml;
        try {

            // A non-null activation code selects the v2 endpoint in callAuthenticationApi.
            isXml = (info.getActivationCode() != null);
            JSONObject paramsJOS = ParameterJson.getCallJson(info);
            String paramsStr = paramsJOS.toString();
            StringBuilder errMsg = new StringBuilder();
            String licenseFilePath = callAuthenticationApi(paramsStr, isXml, errMsg);
            // With no license path there is nothing to download. Any error text gathered during
            // the call becomes the exception message.
            if (licenseFilePath == null || licenseFilePath.isEmpty()) {
                throw new AuthResponseException(errMsg.toString());
            }

            // The download's success flag becomes the download status that retryDownload relies
            // on.
            return getLicenseZipFile(licenseFilePath, paramsJOS);
        } catch (IOException | JSONException | AuthResponseException e) {
            CLog.e(e.toString());
            throw e;
        }
    }

    /**
     * 判断当前网络情况.
     *
     * @return true:网络正常，false:网络不正常
     */
    public boolean isNetworkConnected() {
        CLog.i("Process result: start");
        Runtime runtime = Runtime.getRuntime();
        int exitValue = -1;
        try {
            // Runs three pings with one-second timeouts. Only exit code 0 counts as connected, so
            // a failed exec or an interrupt also gives false.
            Process pingProcess = runtime.exec("ping -c 3 -W 1 auth-service.example");
            exitValue = pingProcess.waitFor();
            CLog.i("Process result:" + exitValue);
        } catch (InterruptedException e) {
            CLog.e(e.toString());
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            CLog.e(e.toString());
        }
        return exitValue == 0;
    }

    /**
     * 调用授权的API.
     *
     * @param paramsStr json类
     * @param isXml     是否有激活码(有则使用v2接口)
     * @return 授权文件路径，失败时为空字符串
     */
    private String callAuthenticationApi(String paramsStr, boolean isXml, final StringBuilder msg) throws IOException {
        Log.d("certificationPerson", "callAuthenticationApi start");
        // Holds the path set by the callback. It stays empty when the body is empty, parses to
        // null, or has a code other than 200.
        final String[] licenseFile = {""};
        String url = isXml
                ? "https://auth-service.example/aiop_oauth/authorization/sdk/v2"
                : "https://auth-service.example/aiop_oauth/authorization/sdk/v1";

        HttpUtils.synccPost(url, paramsStr, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.d(TAG, "onFinish(),response:" + response);
                Gson gson = new Gson();
                if (response.isEmpty()) {
                    return;
                }

                RequestInfo requestInfo = gson.fromJson(response, RequestInfo.class);
                if (requestInfo == null) {
                    return;
                }

                // Success also stores the server's MD5, which md5Check later compares against the
                // downloaded archive.
                if (requestInfo.getCode() == 200) {
                    licenseFile[0] = requestInfo.getData().getLicenseFile();
                    md5KeyString = requestInfo.getData().getMd5();
                } else {
                    // The server message is appended to the caller's buffer and later becomes the
                    // exception text.
                    msg.append(requestInfo.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d("TAG", "onError: " + e);
                msg.append(e.toString());
            }
        });
        Log.d("certificationPerson", "callAuthenticationApi end");
        return licenseFile[0];
    }

    /**
     * 下载授权. 并把下载内容放入到本地.
     *
     * @param licenseFilePath  获取授权的路径
     * @return true:下载成功，false:下载失败
     */
    private boolean getLicenseZipFile(String licenseFilePath, JSONObject params) throws JSONException {

        final boolean[] result = {false};
        // Backslashes in the server path become forward slashes before the path goes into the
        // query string.
        licenseFilePath = licenseFilePath.replace("\\", "/");

        String serviceName = params.getString("servicename");
        String url_download = "https://auth-service.example/aiop_oauth/File/downloadFile?filePath="
                + licenseFilePath + "&servicename=" + params.getString("servicename");
        // The archive is saved under the request's servicename, while the other methods look it up
        // by function. Verification finds it only when the two are equal.
        String fileName = getLicenseZip(serviceName);

        HttpUtils.doDownloadFile(url_download, fileName, new DownloadCallbackListener() {
            @Override
            public void onFinish(FileOutputStream fos) {
                // Success means only that a non-null stream came back; the content is checked
                // later by md5Check.
                if (fos != null) {
                    result[0] = true;
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("TAG", "onError: " + e);
            }
        });

        return result[0];
    }

    /**
     * 判断本地文件的期限是否在期限范围内，已过期时重新进行在线授权.
     *
     * @param endDate 到期时间
     * @param nowDate 当前时间
     * @param info      请求方传的参数实体
     * @return true:在期限范围内，false:不在期限范围内
     */
    private boolean judgmentPeriod(Date endDate, Date nowDate, HttpInfo info) throws JSONException, IOException, AuthResponseException {
        try {
            // Short-circuits: a license whose end date is still ahead returns true with no network
            // call. Otherwise the result is that of a fresh authentication.
            return nowDate.before(endDate) || startInternetAuthentication(info);
        } catch (JSONException | IOException | AuthResponseException e) {
            Log.e("judgmentPeriod", e.toString());
            throw e;
        }
    }

    /**
     * Returns an empty string when the server accepts the request, otherwise the collected error
     * text. An empty response body also returns an empty string, which unBind treats as success.
     */
    public String callUnBindApi(String paramsStr) throws IOException {

        StringBuilder errMsg = new StringBuilder();
        String url = "https://auth-service.example/aiop_oauth/authorization/sdk/clearV2";
        HttpUtils.synccPost(url, paramsStr, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.d(TAG, "onFinish(),response:" + response);

                Gson gson = new Gson();
                if (response.isEmpty()) {
                    return;
                }

                RequestInfo requestInfo = gson.fromJson(response, RequestInfo.class);
                if (requestInfo == null) {
                    errMsg.append("解绑请求失败");
                } else if (requestInfo.getCode() != 200) {
                    errMsg.append(requestInfo.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                errMsg.append(e.toString());
            }
        });

        return errMsg.toString();
    }

    public boolean unBind(String appKey, String secretKey, String servicekey, String function,
            Context context, String activationCode) throws AuthResponseException, IOException {
        try {
            HttpInfo info = new HttpInfo();
            info.setAppKey(appKey);
            info.setSecretKey(secretKey);
            info.setServiceKey(servicekey);
            info.setFunction(function);
            info.setContext(context);
            info.setActivationCode(activationCode);

            JSONObject paramsJOS = ParameterJson.getCallJson(info);
            String paramsStr = paramsJOS.toString();
            String msg = callUnBindApi(paramsStr);
            // Any collected error aborts before the local files are touched.
            if (msg != null && !msg.isEmpty()){
                throw new AuthResponseException(msg);
            }

            String licenseZip = getLicenseZip(function);
            File licenseFile = new File(licenseZip);
            File licenseTxt = new File(getLicenseTxt(function));
            // Both local files are deleted only after the server accepted the unbind.
            com.jalririx.freshgoodsutil.FileUtil.delete(licenseFile);
            com.jalririx.freshgoodsutil.FileUtil.delete(licenseTxt);
            return true;
        } catch (Exception e) {
            Log.e("AuthServiceImpl", e.toString());
            // Every failure is logged and rethrown unchanged.
            throw e;
        }

    }

    public String getLicenseZip(String function) {
        // For example, function "face" gives <storage root>/face.zip here and face.license from
        // getLicenseTxt.
        return sdcardPath + File.separator + function + ".zip";
    }

    public String getLicenseTxt(String function) {
        return sdcardPath + File.separator + function + ".license";
    }

    /**
     * Unpacks the archive first when only the archive exists, and returns null when neither file
     * exists. The returned file can still be missing if unpacking did not create it.
     */
    private File getLicenseFile(String function) {
        File licenseTxt = new File(getLicenseTxt(function));
        if (!licenseTxt.exists()) {
            File licenseZip = new File(getLicenseZip(function));
            if (!licenseZip.exists()) {
                return null;
            } else {
                FileUtil.upZipFile(licenseZip, sdcardPath);
            }
        }

        return licenseTxt;
    }

    public void licenseRenameBackup(String function) {
        String licenseTxtPath = getLicenseTxt(function);
        File licenseTxt = new File(licenseTxtPath);
        // Appends "bk" to each name, so face.license becomes face.licensebk and later lookups no
        // longer find it. A failed rename is only logged.
        if (!licenseTxt.renameTo(new File(licenseTxtPath  + "bk"))) {
            Log.e("licenseRenameBackup", licenseTxt + " Backup failed");
        }

        String licenseZipPath = getLicenseZip(function);
        File licenseZip = new File(licenseZipPath);
        if (!licenseZip.renameTo(new File(licenseZipPath  + "bk"))) {
            Log.e("licenseRenameBackup", licenseZip + " Backup failed");
        }

    }

    /**
     * Returns the decrypted license text. It returns null when no non-empty file is available or
     * when reading or decryption throws.
     */
    public String getLocalLicenseInfo(String function) {
        try {
            File licenseTxt = getLicenseFile(function);
            if (licenseTxt != null && oneFileEffective(licenseTxt)) {
                String ret = FileUtil.readTxt(licenseTxt);
                RASKeyInfo mKey = new RASKeyInfo();
                byte[] brt2 = RSAUtils.getPrivateKey(mKey.getLicensePrivateKey());
                ret = RSAUtils.privateDecrypt(ret, brt2);
                return ret;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Checks the four input strings once invoke() has run. is() is true on error, and
     * isCertificationStatus() always returns false.
     */
    private class ParameterCheck {
        private boolean myResult;
        private String appKey;
        private String secretKey;
        private String serviceKey;
        private String function;
        private boolean certificationStatus;

        public ParameterCheck(String appKey, String secretKey, String serviceKey, String function) {
            this.appKey = appKey;
            this.secretKey = secretKey;
            this.serviceKey = serviceKey;
            this.function = function;
        }

        boolean is() {
            return myResult;
        }

        public boolean isCertificationStatus() {
            return certificationStatus;
        }

        public ParameterCheck invoke() {
            boolean error = StringUtils.stringCheckNull(this.appKey) || StringUtils.stringCheckNull(this.secretKey) || StringUtils.stringCheckNull(this.serviceKey) ? true : false;

            if (error || StringUtils.stringCheckNull(this.function) || isaBoolean()){
                this.myResult = true;
            } else {
                this.certificationStatus = false;
                this.myResult = false;

            }

            return this;
        }

        private boolean isaBoolean() {
            // An empty string counts as an error.
            return this.appKey.length() < 1 ||
                    this.secretKey.length() < 1 ||
                    this.serviceKey.length() < 1 ||
                    this.function.length() < 1;
        }
    }
}
