/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as uppercase hex.
 * encrypt(String) uses the static PASSWORD with the provider's default "DES" transformation and a
 * SecureRandom. encrypt1, decrypt and the three-argument methods go through the byte-array encrypt
 * and decrypt, which use DES/CBC/PKCS5Padding with the password bytes as both key and IV.
 * parseByte2HexStr and parseHexStr2Byte convert between bytes and hex, so the output of encrypt1
 * can be passed to decrypt(String).
 */
package lf.eScale.DESEncrypt;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESEncrypt {

    /**
     * Read only by encrypt(String); the CBC methods take their password as an argument.
     */
    public static String PASSWORD = "CHANGEME";

    /**
     * Any failure, including null content, is printed, and the finally block then returns null, so
     * nothing is thrown.
     */
    public static String encrypt(String content){
        String contentStr = null;
        try {
            DESKeySpec deskey = new DESKeySpec(PASSWORD.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(deskey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
            // The plaintext is turned into bytes with ASCII, not the platform default charset.
            byte encontentByte[] = cipher.doFinal(content.getBytes("ASCII"));
            contentStr = parseByte2HexStr(encontentByte);

        }catch (Throwable e){
            e.printStackTrace();
        } finally {
            return contentStr;
        }
    }

    /**
     * Pairs with decrypt(String): both use CBC with the same literal password and ASCII.
     */
    public static String encrypt1(String plainText){
        return encrypt(plainText, Charset.forName("ASCII"), "CHANGEME");
    }

    public static  String decrypt(String plainText) throws Exception{
        return decrypt(plainText, Charset.forName("ASCII"), "CHANGEME");
    }

    public static String encrypt(String plainText, Charset charset, String password){
        return parseByte2HexStr(encrypt(plainText.getBytes(charset), password));
    }

    /**
     * Bad hex, a wrong password or bad padding throws from here to the caller; nothing is caught.
     */
    public static  String decrypt(String plainText,Charset charset, String password) throws Exception{
        byte plainBuff[] = parseHexStr2Byte(plainText);
        byte newPlainBuff[] = decrypt(plainBuff,password);
        String text = new String(newPlainBuff, charset);//这里可能会有编码问题
        return text;
    }

    /**
     * 加密
     * @param buff
     * @param password
     * @return
     */
    public static byte[] encrypt(byte[] buff, String password){
        try{
            // getBytes uses the platform default charset; DES needs at least 8 key bytes, and a
            // DES CBC IV must be exactly 8 bytes, so a password of any other byte length makes
            // init fail and null is returned.
            byte keyAndIv[] = password.getBytes();
            IvParameterSpec iv = new IvParameterSpec(keyAndIv);
            DESKeySpec deskey = new DESKeySpec(keyAndIv);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(deskey);
            //using DES in CBC mode
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] newBuff = cipher.doFinal(buff);
            return newBuff;
        }catch (Throwable e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     * @param buff
     * @param password
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] buff, String password) throws Exception{

        // Same key and IV rule as encrypt, but exceptions propagate instead of giving null.
        byte keyAndIv[] = password.getBytes();
        IvParameterSpec iv = new IvParameterSpec(keyAndIv);
        DESKeySpec deskey = new DESKeySpec(keyAndIv);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(deskey);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] newBuff = cipher.doFinal(buff);
        return newBuff;
    }

    /**
     * byte数组转换为16进制字符串
     * @param buff
     * @return
     */
    public static String parseByte2HexStr(byte buff[]){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buff.length; i++) {
            // Masking with 0xFF maps the signed byte into 0–255: byte -1 gives 255, then "ff",
            // then "FF"; byte 10 gives "a", padded to "0A".
            String hex = Integer.toHexString(buff[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 16进制串转换为byte数组
     * @param hexStr
     * @return
     */
    public static byte[] parseHexStr2Byte(String hexStr){
        // An empty string gives null; an odd length ignores the last digit ("ABC" gives one byte,
        // 0xAB); non-hex characters throw NumberFormatException.
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length()/2];
        for (int i = 0;i< hexStr.length()/2; i++) {
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
            // For example, "0AFF" gives 0*16+10 = 10, then 15*16+15 = 255, stored as byte -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}
