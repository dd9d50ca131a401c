/*
 * Encrypts and decrypts strings with AES and encrypts them with RSA. The AES methods use
 * AES/ECB/PKCS5Padding and turn ciphertext into lowercase hex with byteToHex, and decryption
 * reverses this with hexToByte. The one-argument encrypt and decrypt use the class key constant.
 * The RSA methods take a Base64 X.509 public key and return Base64 ciphertext. Most failures are
 * caught and returned as null, so callers must check for null.
 */
package lf.eScale.AESEncrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private static final String AES = "AES";
    private static final String ECB_PKCS5_PADDING = "AES/ECB/PKCS5Padding";
    private static final String RSA_PKCS5_PADDING = "RSA/ECB/PKCS5Padding";
    public static final String CODE_TYPE = "UTF-8";
    /**
     * Used by encrypt(String) and decrypt(String); AES accepts a key only if its encoded bytes
     * number 16, 24 or 32.
     */
    private static final String key = "YOUR_AES_KEY_16B";


    //rsa (公钥 私钥)密钥对生成
    public static void generateRSAKeyPair(int keyLength) throws Exception { //1024,2048...........

        //创建密钥对生成器
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        //rsa密钥对尺寸
        keyPairGenerator.initialize(keyLength);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        PrivateKey privateKey = keyPair.getPrivate();
        PublicKey publicKey = keyPair.getPublic();

    }
    //rsa  公钥加密
    public static String encryptByPublicKey(String publicKeyStr, String data) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT));
            PublicKey publicKey = keyFactory.generatePublic(spec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encrypted = cipher.doFinal(data.getBytes());

            String rsaStr = Base64.encodeToString(encrypted, Base64.DEFAULT);
            return rsaStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //rsa公钥加密
    public static String  encryptRSA(String data, String publicKeyStr){

        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT));

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE,publicKey);

            byte[] encrypted = cipher.doFinal(data.getBytes());

            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    //aes ecb模式
    public static String encryptECBPK5Hex(String data, String key) {
        try {
            if (data == null || "".equals(data)) {
                return data;
            }
            Cipher cipher = Cipher.getInstance(ECB_PKCS5_PADDING);
            byte[] byteContent = data.getBytes(CODE_TYPE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(CODE_TYPE), AES));
            byte[] result = cipher.doFinal(byteContent);
            return byteToHex(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // AES加密, 以原始key字节作为密钥
    public static String encryptEx(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(),AES);

            Cipher cipher = Cipher.getInstance(ECB_PKCS5_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec);

            byte[] result = cipher.doFinal(data.getBytes());
            return byteToHex(result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The two-argument form goes to encryptEx, while the one-argument form goes to the UTF-8
     * method with the class key.
     */
    public static String encrypt(String data, String key) {
        return encryptEx(data,key);
    }

    public static String encrypt(String data) {
        return encryptECBPK5Hex(data, AESHelper.key);
    }

    /**
     * Bad hex, a wrong key or bad padding returns null and prints nothing, while null or empty
     * input is returned as it is.
     */
    public static String decryptECBPK5Hex(String data, String key) {
        try {
            if (data == null || "".equals(data)) {
                return data;
            }
            Cipher cipher = Cipher.getInstance(ECB_PKCS5_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(CODE_TYPE), AES));
            byte[] decryptByte = hexToByte(data);
            byte[] result = cipher.doFinal(decryptByte);
            return new String(result, CODE_TYPE);
        } catch (Exception e) {
            // 解密失败时返回null
        }
        return null;
    }

    public static String decrypt(String data) {
        return decryptECBPK5Hex(data, AESHelper.key);
    }

    public static String byteToHex(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {

            // Masking with 0xFF maps negative bytes to 0 to 255, e.g. -1 becomes 255 and gives
            // "ff"; 10 gives "a", which is padded to "0a".
            int temp = data[i] & 0xFF;
            String hex = Integer.toHexString(temp);

            if (hex.length() == 1) {
                //1得到一位的进行补0操作
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().trim();
    }

    public static byte[] hexToByte(String data) {

        // An odd-length string loses its last character. Each pair is parsed as 0x.. and narrowed
        // by byteValue, e.g. "ff" gives 255 and then -1.
        int len = data.length() / 2;//一个byte包含两个十六进制数字
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            String hexStr = "0x" + data.substring(i * 2, i * 2 + 1) + data.substring(i * 2 + 1, i * 2 + 1 + 1);
            result[i] = Integer.decode(hexStr).byteValue();

        }
        return result;
    }
}
