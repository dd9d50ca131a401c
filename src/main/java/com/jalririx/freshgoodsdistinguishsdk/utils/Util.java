/*
 * Groups stateless helpers: a permission check, Base64 image encoding, JPEG saving, MD5 of files
 * and strings, estimating folder size and pruning folders, a numeric format check, a key=value
 * file lookup and a ping-based connectivity check. Instance methods are reached through the single
 * INSTANCE; getFolderSize and deletePicturesForOldestHalf are static. Many methods catch
 * exceptions and report failure with null, an empty string or false instead of throwing.
 */
package com.jalririx.freshgoodsdistinguishsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsutil.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Util {
    INSTANCE;

    private static final String TAG = "Util";

    /**
     * Storage read, storage write and phone state; all three must be granted for
     * isPermissionAllGranted to return true.
     */
    private static final String[] PERMISSIONS_NEEDED = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

    /**
     * 判断权限是否都允许
     *
     * @return 权限是否都允许
     */
    public boolean isPermissionAllGranted( Context context ) {
        // Returns false at the first permission that is not granted.
        for ( String permission : PERMISSIONS_NEEDED ) {
            if ( ContextCompat.checkSelfPermission( context, permission) != PackageManager.PERMISSION_GRANTED ) {
                return false;
            }
        }
        return true;
    }

    /**
     * 图片转 base64
     *
     * @return String base64Code
     */
    public String imageToBase64( String filePath ) {
        String base64Code = null;
        try (InputStream in = new FileInputStream( filePath )) {
            // The buffer is sized from available() and filled by a single read; the result stays
            // null when the file is empty or cannot be opened.
            byte[] data = new byte[in.available()];
            int length = in.read( data );
            if ( length > 0 ) {
                base64Code = Base64.encodeToString( data, Base64.DEFAULT );
            }
        } catch ( Exception e ) {
            Log.e( TAG, e.toString() );
        }

        return base64Code;
    }

    /**
     * Bitmap 转 base64
     * 不进行文件写入转换为base64
     *
     * @param bitmap Bitmap
     * @return String base64
     */
    public String imgToBase64String( Bitmap bitmap ) {
        String result = "";
        // A null bitmap gives an empty string, not null; Base64.DEFAULT inserts line breaks into
        // the output.
        if ( bitmap != null ) {
            // 压缩图片大小
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 压缩
            bitmap.compress( Bitmap.CompressFormat.JPEG, 80, baos );
            // 保存压缩之后的Byte流
            byte[] bitImageBytes = baos.toByteArray();
            // 对压缩过的Bitmap 进行编码为base64的String 类型
            result = Base64.encodeToString( bitImageBytes, Base64.DEFAULT );
        }

        return result;
    }

    /**
     * 保存文件到本地
     *
     * @param filePath 保存地址
     * @param bitmap   Bitmap
     * @param fileName 指定文件名
     * @return 返回保存的绝对路径
     */
    public String saveImage( Bitmap bitmap, String filePath, String fileName ) {
        // mkdir creates only the last directory, so the parent folder must already exist.
        File saveFile = new File( filePath );
        //如果该文件夹不存在，就创建一下
        if ( !saveFile.exists() ) { saveFile.mkdir();}
        File file = new File( saveFile, fileName );
        try {
            // The path is returned even if writing fails, so it is no proof that the file was
            // saved.
            FileOutputStream out = new FileOutputStream( file );
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
            out.flush();
            out.close();

        } catch ( IOException e ) {
            CLog.e(e.toString());
        }

        return file.getPath();
    }

    /***********************************************文件********************************************/

    /**
     * 获取文件的md5值, 可用于判断文件内容是否相同
     */
    public String getFileMD5( File file ) {
        // A directory or a missing path returns null.
        if ( !file.isFile() ) { return null;}
        MessageDigest digest = null;

        StringBuilder sb = null;
        try (FileInputStream in = new FileInputStream( file );) {
            digest = MessageDigest.getInstance( "md5" );
            byte[] buffer = new byte[1024];
            int len;
            while ( (len = in.read( buffer )) != -1 ) {
                digest.update( buffer, 0, len );
            }

            sb = new StringBuilder();
            for ( byte b : digest.digest() ) {
                // Masks the byte to 0..255 and pads a one-digit hex value, for example 0x0A to
                // "0a", giving 32 lowercase characters.
                String appendHex = Integer.toHexString( 0xFF & b );
                if ( appendHex.length() == 1 ) {
                    sb.append( 0 ).append( appendHex );
                } else {
                    sb.append( appendHex );
                }
            }
        } catch ( Exception e ) {
            return null;
        }

        return sb.toString();
    }

    /**
     * 使用MD5算法对一个对象进行一次加密获得摘要
     *
     * @param sece 待加密的字符串
     * @return 加密后获得的摘要
     */
    public String getStringMD5( String sece ) {
        // 创建具有指定算法名称的信息摘要
        MessageDigest sha;
        byte[] digest;
        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII text can
            // differ between devices.
            sha = MessageDigest.getInstance( "MD5" );
            // 使用字符串的字节更新摘要
            digest = sha.digest( sece.getBytes() );
        } catch ( Exception e ) {
            return null;
        }

        StringBuilder hex = new StringBuilder();
        String stmp;
        // 遍历每个字节
        for ( byte b : digest ) {
            // %X on a byte prints uppercase without sign extension, for example 0x0A as "0A", so
            // the result is 32 uppercase characters, unlike getFileMD5's lowercase.
            if ( (0xFF & b) < 0x10 ) {
                hex.append( "0" );
            }

            stmp = String.format( "%X", b );
            hex.append( stmp );
        }
        return hex.toString();

    }

    /**
     * 估算文件夹大小, 超过10个文件时按前10个文件的平均大小估算
     */
    public static long getFolderSize( File file ) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if(fileList == null){
                return 0;
            }
            // For example, 25 files whose first 10 total 1000 bytes are estimated at (1000 / 10) *
            // 25 = 2500; subfolders count only their own length(), and listFiles gives no
            // guaranteed order.
            if ( fileList.length <= 10 ) {
                for ( int i = 0; i < fileList.length; i++ ) {
                    size += fileList[i].length();
                }
            } else {
                for ( int i = 0; i < 10; i++ ) {
                    size += fileList[i].length();
                }

                // Integer division truncates the average before it is scaled.
                size = ( size / 10 ) * fileList.length;
            }

        } catch ( Exception e ) {
        }

        return size;
    }

    /**
     * 删除文件夹下最老的一半图片,以最后修改时间判断
     *
     * @param file 文件夹
     */
    public static void deletePicturesForOldestHalf(File file ) {

        File[] files = file.listFiles();
        if ( files == null ) {
            return;
        }

        // Oldest first by lastModified, comparing the sign of the difference.
        Arrays.sort( files, ( o1, o2 ) -> {
            long diff = o1.lastModified() - o2.lastModified();
            if ( diff > 0 ) {
                return 1;
            } else if ( diff == 0 ) {
                return 0;
            } else {
                return -1;
            }
        });

        // Half rounds down, so 7 entries delete the 3 oldest; subfolders are included and passed
        // to FileUtil.delete.
        for ( int i = 0; i < files.length / 2; i++ ) {
            FileUtil.delete( files[i] );
        }
    }



    /***********************************************严格校验********************************************/

    /**
     * 格式校验: 不超过20位纯数字
     */
    public boolean formatCheck( String s ) {


        // "[0-9]*" also matches the empty string, so "" passes the check.
        Matcher matcher = Pattern.compile( "[0-9]*" ).matcher( s );
        return matcher.matches() ? s.length() <= 20 : false;


    }

    /***********************************************Key-val文件读写********************************************/


    /**
     * 从指定的 key-val 文件中，读取特定key值
     */
    public String getValueByKeyFromFile( String fileName, String key ) {
        File file = new File( fileName );

        // A missing file, or a null key, returns null before anything is read.
        if ( !file.exists() ) {
            return null;
        }

        if ( key == null ) {
            return null;
        }

        HashMap<String, String> keyValMap = new HashMap<>();

        InputStreamReader read;
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {

            read = inputStreamReader;

            // The whole file is read before the lookup; after an I/O error the pairs read so far
            // are still searched.
            BufferedReader bufReader = new BufferedReader( read );
            String line = null;
            while ( (line = bufReader.readLine()) != null ) {//直到读取到文件末尾，结果为null
                // Each line is split at "=". Text after a second "=" is dropped, and a line
                // without a value after "=" maps to an empty string. A later duplicate key
                // overrides an earlier one.
                String[] keyVal = line.split( "=" );
                keyValMap.put( keyVal[0], keyVal.length > 1 ? keyVal[1] : "" );
            }
        } catch ( Exception e ) {
            Log.e( TAG, e.toString() );
        }

        return keyValMap.get( key );
    }


    /**
     * 判断是否有网络连接
     */
    public boolean isNetworkConnected() {
        Runtime runtime = Runtime.getRuntime();
        // Starts at -1 so that any exception reports no connection.
        int result = -1;
        try {
            // Blocks until ping exits; ping exits with 0 only when replies were received.
            Process p = runtime.exec("ping -c 3 scale-server.example");  //ping3次
            result = p.waitFor();
            CLog.i("Process result:"+result);
        } catch (InterruptedException e){
            CLog.e(e.toString());
            //处理程序中断被迫退出情况
            Thread.currentThread().interrupt();
        }catch ( Exception e){
            CLog.e(e.toString());
        }
        //使用PING完成

        // 为0时返回ture, 否则返回false
        return result == 0;
    }



}
