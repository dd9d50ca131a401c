/*
 * Static helpers for the scale app's networking and storage: building server and image URLs from
 * sys_variable settings, saving downloaded image and APK bodies under fixed sdcard directories,
 * reading version files, deleting the image cache, choosing branch ids with fallbacks, and turning
 * Chinese text into pinyin initials. Set_Server_URL_Images stores its result in a static field
 * that Get_Server_URL_Images only reads, so the setter must run first. File_Write and save_apk
 * both stream an okhttp Response body to disk in 10 KB chunks.
 */
package lf.eScale.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.sys_variable;

import okhttp3.Response;

public class PubInfo {
    private static boolean g_bLoginFlg = false;
    private static String g_Host_Server_Url;
    private static String g_SToken = "TOKEN_PLACEHOLDER";
    private static String g_SAppKey = "APP_KEY_PLACEHOLDER";
    private static String g_Host_Server_Url_Images;
    private static String g_AppSecret = "APP_SECRET_PLACEHOLDER";
    private static String g_Ver = "V2.10";
    private static String g_Ver_Date = "200511";

    private static String Branch_No = "";
    private static String Branch_ID = "";
    private static String Pos_ID = "";

    private static String HOST_SERVER_URL = "http://192.168.5.17:8080";
    private static String HOST_SERVER_URL_IMAGES = "http://api.scale-vendor.example:84/api";
    private static String LOG_PATH_SDCARD_DIR_VERSION="/mnt/sdcard/Scale";
    private static String LOG_PATH_SDCARD_IMAGES_DIR="/mnt/sdcard/LF/images";
    private static String LOG_PATH_SDCARD_APK_DIR="/mnt/sdcard/LF/apk";

    private static String VERFILENAME_SCALE = "version_scale.txt";
    private static String VERFILENAME_SDK =   "version_sdk.txt";

    /**
     * Joins the APK directory and name by plain concatenation; the file need not exist.
     */
    public static String get_apk_filePath(String f){
        return LOG_PATH_SDCARD_APK_DIR + "/" + f;
    }

    public static String Get_Server_URL(String addr){
        if(TextUtils.isEmpty(sys_variable.host_url)){
            g_Host_Server_Url = HOST_SERVER_URL;
        }else{
            if((sys_variable.host_url.length()>4) && (!sys_variable.host_url.substring(0,4).equals("http"))){
                g_Host_Server_Url = "http://"  + sys_variable.host_url;
            }else{
                g_Host_Server_Url = sys_variable.host_url;
            }
        }
        addr = g_Host_Server_Url + addr;
        return addr;
    }

    /**
     * Appends "/itemimages/" plus the goods code and keeps the result in g_Host_Server_Url_Images
     * instead of returning it.
     */
    public static void Set_Server_URL_Images(String goodsCode){
        if(sys_variable.host_url == null || sys_variable.host_url.length() == 0){
            g_Host_Server_Url_Images = HOST_SERVER_URL;
        }else{
            if(!sys_variable.host_url.substring(0,4).equals("http")){
                g_Host_Server_Url_Images = "http://"  + sys_variable.host_url;
            }else{
                g_Host_Server_Url_Images = sys_variable.host_url;
            }
        }
        g_Host_Server_Url_Images += ( "/itemimages/" + goodsCode );
    }

    public static String Get_Server_URL_Images(){
        return g_Host_Server_Url_Images;
    }

    /**
     * Mode 1 and any value other than 1 or 2 pick fixed hosts, mode 2 the custom line from
     * settings; goodsCode is appended directly, so it or the custom base must supply the
     * separating '/'.
     */
    public static String Get_Server_URL_Images_New(String goodsCode){

        String addr = null;

        switch ( sys_variable.server_line_mode){
            default:
                addr =  "http://pic2.scale-vendor.example:84/api";
                break;
            case 1:
                addr =  "http://api.scale-vendor.example:84/api";
                break;
            case 2:
                addr =  sys_variable.server_line_custom;
                break;
        }

        return addr+ goodsCode;
    }

    public static String Get_Images_Dir(){
        return LOG_PATH_SDCARD_IMAGES_DIR;
    }

    /**
     * Returns s reversed character by character, e.g. "ab/c" gives "c/ba".
     */
    public static String Other_spiltRtoL(String s){
        StringBuffer result = new StringBuffer();

        char chars[] = new char[s.length()];
        for(int i=0;i<s.length();i++){
            chars[i] = s.charAt(i);
        }

        for(int i=s.length()-1;i>=0;i--){
            result.append(chars[i]);
        }

        return result.toString();
    }

    /**
     * Returns the text after the last '/': "x/img/a.png" reverses to "gnp.a/gmi/x", the part
     * before its first '/' is "gnp.a", and reversing back gives "a.png". The input must contain
     * '/', since indexOf gives -1 otherwise and substring(0,-1) throws.
     */
    public static String Other_GetFileNameFromURL(String s){
        String fileName = null;

        fileName = Other_spiltRtoL(s);
        int startPoint = fileName.indexOf("/");
        fileName = fileName.substring(0,startPoint);
        fileName = Other_spiltRtoL(fileName);

        return fileName;
    }

    /**
     * Returns "OK" or "ER"; localFilePath is resolved inside the images directory, which is
     * created first if absent.
     */
    public static String File_Write(Response res,String localFilePath,Boolean force){
        String result = null;

        File dir =new File(LOG_PATH_SDCARD_IMAGES_DIR);
        if(!dir.exists()){
            dir.mkdirs();
        }

        File f=new File(LOG_PATH_SDCARD_IMAGES_DIR,"/" + localFilePath);
        // Without force an existing file counts as done and the body is never read.
        if(f.exists()){
            if(force){
                f.delete();
            }else{
                result = "OK";
                return result;
            }
        }

        byte[] dataBuf = new byte[1024*10];
        InputStream is = null;
        FileOutputStream fos = null;
        int btmp = 0;
        long current = 0;
        long total = 0;
        try {
            total =  res.body().contentLength();
            Log.i("File_Write",localFilePath + " total------>" + total);

            is = res.body().byteStream();
            fos = new FileOutputStream(f);
            while ((btmp = is.read(dataBuf)) != -1) {
                current += btmp;
                fos.write(dataBuf, 0, btmp);
            }
            fos.flush();
            // contentLength is -1 when the server sends no length, so any read that ends normally
            // passes; otherwise counts must match, e.g. 20480 announced but 10240 read gives "ER".
            if(total < 0 || current == total){
                result = "OK";
            }else{
                result = "ER";
            }
        } catch (IOException ex) {
            result = "ER";
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if(fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A failed or short download is removed so a later call without force does not take the
        // partial file as complete.
        if("ER".equals(result)){
            f.delete();
        }

        return result;
    }

    /**
     * Same flow as File_Write but in the APK directory, reporting to lp: the maximum is the
     * content length (possibly -1), the value the running byte count after each chunk.
     */
    public static String save_apk(Lb_Keys.OnProgressListener lp,Response res,String fileName,Boolean force){
        String result = "OK";

        File dir =new File(LOG_PATH_SDCARD_APK_DIR);
        if(!dir.exists()){
            dir.mkdirs();
        }

        File apkFile=new File(LOG_PATH_SDCARD_APK_DIR,"/" + fileName);
        if(apkFile.exists()){
            if(force){
                apkFile.delete();
            }else{
                return result;
            }
        }

        byte[] dataBuf = new byte[1024*10];
        InputStream is = null;
        FileOutputStream fos = null;
        int btmp = 0;
        long current = 0;
        long total = 0;
        try {
            total =  res.body().contentLength();
            if(lp != null) lp.SetProgressMax(total);
            Log.i("save_apk",fileName + " total------>" + total);

            is = res.body().byteStream();
            fos = new FileOutputStream(apkFile);
            while ((btmp = is.read(dataBuf)) != -1) {
                current += btmp;

                fos.write(dataBuf, 0, btmp);

                if(lp != null) lp.SetProgressValue(current);
            }
            fos.flush();
        } catch (IOException ex) {
            // Only an IOException yields "ER"; a body shorter than announced still returns "OK".
            result = "ER";
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if(fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Placed in finally so the progress display is dismissed after success and error
            // alike.
            if(lp != null) lp.DissProgress();
        }

        return result;
    }

    /**
     * Creates do_dir if missing as a side effect, then reports whether s exists inside it.
     */
    public static Boolean File_Exit(String do_dir,String s){
        Boolean result = false;
        String appDir = do_dir;
        File dir = new File(appDir);
        if(!dir.exists()){
            dir.mkdirs();
        }

        File f = new File(do_dir,"/" + s);
        if(f.exists()){
            result = true;
        }else{
            result = false;
        }

        return result;
    }

    /**
     * n == 0 reads the sdk version file, any other n the scale version file; returns null if the
     * file is missing or empty.
     */
    public static String Get_Version(int n){
        String s = null;

        try {
            File f = null;
            if(n == 0){
                f = new File(LOG_PATH_SDCARD_DIR_VERSION,"/" + VERFILENAME_SDK);
            }else{
                f = new File(LOG_PATH_SDCARD_DIR_VERSION,"/" + VERFILENAME_SCALE);
            }

            if(f.exists()){
                FileReader fr = new FileReader(f);
                char[] szLine = new char[100];
                // One read of at most 100 chars, so longer content is cut; copyOf trims the buffer
                // to the count actually read.
                int p = fr.read(szLine);
                if(p>0){
                    char[] b = Arrays.copyOf(szLine,p);
                    s = String.valueOf(b);
                }
                fr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * These three getters prefer the sys_variable setting and fall back to a static default when
     * it is null or empty; Get_Branch_No and Get_POS_ID both read branch_no, Get_Branch_ID reads
     * branch_name.
     */
    public static String Get_Branch_No(){
        String r = sys_variable.branch_no;
        if(sys_variable.branch_no == null || sys_variable.branch_no.length() == 0){
            r = Branch_No;
        }
        return r;
    }

    public static String Get_Branch_ID(){
        String r = sys_variable.branch_name;
        if(sys_variable.branch_name == null || sys_variable.branch_name.length() == 0){
            r = Branch_ID;
        }
        return r;
    }

    public static String Get_POS_ID(){
        String r = sys_variable.branch_no;
        if(sys_variable.branch_no == null || sys_variable.branch_no.length() == 0){
            r = Pos_ID;
        }
        return r;
    }

    //中文转首拼
    public static String CN2FirstSpell(String chinese){

        if(chinese==null)
            return "";
        StringBuffer pybf = new StringBuffer();

        try {
            int strLength = chinese.length();

            for(int j = 0; j < strLength; ++j) {
                char ch = chinese.charAt(j);
                // ch >> 7 == 0 holds for chars below 128, which are copied unchanged.
                if(ch >> 7 == 0) {
                    pybf.append(String.valueOf(ch));
                } else {
                    // 无法转换的字符会结束转换，返回已转换的部分
                    Character firstLetterChar = getFirstLetter(ch);
                    pybf.append(String.valueOf(firstLetterChar.charValue()));
                }
            }
        } catch (Exception var5) {
        }

        return pybf.toString();


    }

    /**
     * Subtracted from each GBK byte to obtain the area and position numbers.
     */
    static final int GB_SP_DIFF = 160;
    // 存放国标一级汉字不同读音的起始区位码
    static final int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274, 2302,
            2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027,
            4086, 4390, 4558, 4684, 4925, 5249, 5600 };
    // 存放国标一级汉字不同读音的起始区位码对应读音
    static final char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x',
            'y', 'z' };


    // 获取一个汉字的首字母
    private static Character getFirstLetter(char ch){

        byte[] uniCode = null;
        try {
            uniCode = String.valueOf(ch).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // A first GBK byte in 1..127 means no Chinese character, including chars GBK cannot
        // encode, which getBytes replaces with '?'.
        if (uniCode[0] < 128 && uniCode[0] > 0) { // 非汉字
            return null;
        } else {

            return (convert(uniCode));
        }

    }

    /**
     * 获取一个汉字的拼音首字母。 GB码两个字节分别减去160，转化成10进制码组合就可以得到区位码
     * 例如汉字“你”的GB码是0xC4/0xE3，分别减去0xA0（160）就是0x24/0x43
     * 0x24转成10进制就是36，0x43是67，那么它的区位码就是3667，在对照表中读音为‘n’
     */
    static private char convert(byte[] bytes)
    {
        char result = '-';
        int secPosValue = 0;
        int i;

        for (i = 0; i < bytes.length; i++)
        {
            // Byte arithmetic wraps: 0xC4 is -60 as a signed byte, and -60 - 160 = -220 narrows
            // back to 36, the unsigned difference; the caller's array is changed in place.
            bytes[i] -= GB_SP_DIFF;
        }
        secPosValue = bytes[0] * 100 + bytes[1];
        // 24 start codes form 23 half-open ranges [list[i], list[i+1]) matching the 23 letters,
        // which skip i, u and v; a code below 1601 or at or above 5600 keeps '-'.
        for (i = 0; i < 23; i++)
        {
            if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1])
            {
                result = firstLetter[i];
                break;
            }
        }
        return result;
    }

    /**
     * True only when the path is an existing regular file and its deletion succeeds; directories
     * and missing paths give false.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);

        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Empties the directory recursively and then removes it; it stops at the first file or
     * subdirectory that will not delete, leaving the rest, and returns true only when the
     * directory itself is removed.
     */
    public static boolean deleteDirectory(String filePath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);

        // 如果filePath不存在，或者不是一个目录，则方法返回false
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + filePath + "不存在！");
            return false;
        }

        boolean flag = true;

        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();

        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }

            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());

                if (!flag)
                    break;
            }
        }

        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + filePath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the images directory itself too; File_Write recreates it on the next download.
     */
    public static boolean ClearAllImages(){
        return deleteDirectory(LOG_PATH_SDCARD_IMAGES_DIR);
    }

    /**
     * Treats b as zero-terminated and decodes the bytes before the first 0 with the platform
     * charset; returns null when b is empty or starts with 0. Example: {0x41,0x42,0,0x43} gives
     * "AB".
     */
    public static String Pub_BytesToString(byte[] b){
        String s = null;

        int z = b.length;
        int p = 0;
        for(int i=0;i<z;i++){
            if( b[i] == 0 )
                break;
            p++;
        }
        if(p>0){
            byte[] c = Arrays.copyOf(b,p);
            s = new String(c);
        }

        return s;
    }
}
