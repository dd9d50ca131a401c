/*
 * Holds device identity values and the on-disk layout under one root directory. The single
 * INSTANCE keeps mutable strings (root path, serial, company, store and MAC ids) that are set
 * through the assignment methods. Every path getter concatenates from rootPath at call time, so
 * rootPath must be assigned before paths are asked for; otherwise they resolve against "", giving
 * for example "/Logs". The company id arrives AES-encrypted and is decrypted with a key recovered
 * through RSA. Image names join the serial with a timestamp.
 */
package com.jalririx.freshgoodsdistinguishsdk.utils;

import android.annotation.SuppressLint;

import com.mideto.aiservice.authorization.auth.constant.domain.RASKeyInfo;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsutil.AESFileUtil;
import com.jalririx.freshgoodsutil.RSAUtils;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 文件、路径名相关工具
 */
public enum NamePathTool {

    INSTANCE;

    //特征文件路径名
    private static final String FEATURE_PATH_NAME = "sdfatgx";
    //创建的download文件夹名
    private static final String FOLDER_NAME_DOWNLOAD = "download";

    //根目录
    private String rootPath = "";
    /**
     * An empty serial means none was assigned; getCurImageName then repeats the timestamp in its
     * place.
     */
    private String serial = "";

    //company Id
    private String companyId = "";

    //店铺ID
    private String storeId = "";

    //mac地址
    private String macId = "";

    /**
     * aiModel 相关文件路径, rootPath + aiModel
     * dbName 中间件db, 放置在rootPath下, rootPath + dbName
     */

    public static final String DOWNLOAD_FILE_NAME_FEATURE = "hjkl.zip";
    public static final String DOWNLOAD_FILE_NAME_FEATURE_TEMP = "features_temp.zip";
    public static final String DOWNLOAD_FILE_NAME_MODELS = "models.zip";
    public static final String DOWNLOAD_FILE_NAME_MODELS_TEMP = "models_temp.zip";

    /**
     * Starts with "/", so it is appended to rootPath directly, while the other getters add their
     * own separator.
     */
    private String aiModel = "/aiModel";
    /**
     * Has no leading separator; getDbPath inserts File.separator before it.
     */
    private String dbName = "aiBase.db";

    private String customerParamSettingFile = "customer_param.json";

    public String getCompanyId() {
        return companyId;
    }

    /**
     * The AES key is RSA-decrypted from an embedded blob with the device private key, then used to
     * decrypt id.
     */
    public void assignmentCompanyId( String id ) {
        //rsa
        RASKeyInfo rasKeyInfo = new RASKeyInfo();
        String deString = "Vw/psEHvp9vO0z6Fo7eKwL8NIhH4lHBGGd8ThW47oPf6s3Pz6IxO3pomnnazIB2v8bw7oaJe3wKhPH\n" +
                "raT4MipmQV1+yB1V9dQckln9Zy0NwoxK9gChHb7CwWivBlloL70AUFH8CxjxpTE+EyWNgE+vTDtBSS2\n" +
                "yXVkvmn81PMHIaNjOuI=\n";
        String keyStr = RSAUtils.privateDecrypt( RSAUtils.keyDecrypt( deString ), RSAUtils.getPrivateKey( rasKeyInfo.getEquipmentPrivateKey() ) );

        //aes解密
        String decrypt = AESFileUtil.decryptString( id, keyStr );

        // A null result aborts with NullPointerException and leaves the previous companyId
        // unchanged.
        if ( decrypt == null )
            throw new NullPointerException( "Company id is null." );

        this.companyId = decrypt;
    }


    public String getStoreId() {
        return storeId;
    }

    public void assignmentStoreId( String storeId ) {
        this.storeId = storeId;
    }

    public String getMacId() {
        return macId;
    }

    public void assignmentMacId( String macId ) {
        this.macId = macId;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void assignmentRootPath( String rootPath ) {
        this.rootPath = rootPath;
    }

    public void assignmentSerial( String serial ) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * For example, rootPath "/sdcard/app" gives "/sdcard/app/aiModel".
     */
    public String getAiModelPath() {
        return rootPath + aiModel;
    }

    public String getDownloadPath() {
        return rootPath + "/" + FOLDER_NAME_DOWNLOAD;
    }

    public String getLogsPath() {
        return rootPath + "/Logs";
    }

    public String getRegisteredItemIDPath() {
        return rootPath + "/registeredItemID";
    }

    public String getRealtimeImagePath() {
        return rootPath + "/realtimeImage";
    }

    public String getDeviceInfoPath() {
        return rootPath + "/deviceInfo.txt";
    }

    public String getFeatureVersionFile() {
        return rootPath + "/featureVersion.txt";
    }

    /**
     * The label file name comes from FilePathTool, so the result is rootPath/aiModel/<that name>.
     */
    public String getClassifierLabelFile() {
        return getAiModelPath() + File.separator + FilePathTool.INSTANCE.getLabelIndexFileName();
    }

    /**
     * Lives inside the aiModel folder; its name matches the base of DOWNLOAD_FILE_NAME_FEATURE.
     */
    public String getFeaturesFolderPath() {
        return rootPath + aiModel + "/hjkl";
    }

    public String getLocalInfoFilePath() {
        return rootPath + aiModel + "/local.log";
    }

    /***********************************************Download********************************************/

    /**
     * 获取更新消息对应的路径
     * rootPath/download/models_update_message.json
     */
    public String getModulesUpdateMessageFilePath() {
        return rootPath + "/download" + "/models_update_message.json";
    }

    /**
     * rootPath/download/feature_update_message.json
     */
    public String getFeatureUpdateMessageFilePath() {
        return rootPath + "/download" + "/feature_update_message.json";
    }


    /***********************************************通信********************************************/

    /**
     * 获取当前图片的名称
     *
     * @param time System.currentTimeMillis()
     * @return 当前图片的名称
     */
    @SuppressLint( "SimpleDateFormat" )
    public String getCurImageName( long time ) {
        // The pattern yields a 17-digit stamp down to milliseconds, formatted in the default time
        // zone.
        String currentTime = new SimpleDateFormat( "yyyyMMddHHmmssSSS" ).format( time );

        String name = "";
        // With no serial, the timestamp fills both parts so names keep the serial_time shape; for
        // example, serial "S1" gives "S1_<stamp>.jpg".
        if ( serial.equals( "" ) ) {
            name = currentTime + "_" + currentTime + ".jpg";
        } else {
            name = serial + "_" + currentTime + ".jpg";
        }

        return name;
    }

    /**
     * Same naming as the long overload, but the caller's time string is used as given, without
     * formatting.
     */
    public String getCurImageName( String time ) {

        String name = "";
        if ( serial.equals( "" ) ) {
            name = time + "_" + time + ".jpg";
        } else {
            name = serial + "_" + time + ".jpg";
        }

        return name;
    }

    /**
     * 获取图片的备份路径
     * rootPath/backup
     */
    public String getBackupPath() {
        return rootPath + "/backup";
    }

    /**
     * 特征文件路径
     */
    public String getFeaturePathName() {
        return rootPath + "/" + FEATURE_PATH_NAME;
    }

    public String getDbPath() {
        // Reads rootPath through INSTANCE, which is this same enum constant.
        return INSTANCE.getRootPath() + File.separator + dbName;
    }


    /***********************************************update********************************************/


    public String getCustomerParamSettingFilePath(){
        return INSTANCE.getAiModelPath() + File.separator + customerParamSettingFile;
    }

}
