/*
 * Encrypts and decrypts files, strings and streams with AES in CBC mode with PKCS5 padding. Every
 * public method first calls initAESCipher, which turns the password into a 32-byte key through
 * getKey and builds a fresh Cipher with the shared IV. The file methods copy through a Cipher
 * stream in 1 KB chunks and delete the partial output on an IOException. The string methods run
 * doFinal in one step and exchange ciphertext as Base64, so encryption and decryption only match
 * when given the same password.
 */
package com.jalririx.freshgoodsutil;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES文件的加解密
 */
public class AESFileUtil {
    private static final String TAG = "AESFileUtil";

    /**
     * Fixed 16-byte IV, the block size CBC requires; every cipher here uses it, so the IV is never
     * stored alongside the ciphertext.
     */
    private static IvParameterSpec iv = new IvParameterSpec("abcdefghijklmnop".getBytes());
    /**
     * PKCS5 padding always adds 1 to 16 bytes, rounding the ciphertext up to a multiple of 16.
     */
    private static String transformation = "AES/CBC/PKCS5Padding";

    private AESFileUtil() {
    }

    /**
     * 初始化AES的Cipher
     *
     * @param passwd 加密的密钥
     * @param mode   加密/解密
     * @return Cipher
     */
    public static Cipher initAESCipher(String passwd, int mode) {
        // Stays null when any caught exception occurs, so callers get null rather than an
        // exception if the algorithm, key or IV is rejected.
        Cipher cipher = null;
        try {
            //创建密钥
            SecretKey secretKey = getKey(passwd);

            //Cipher完成加密或解密工作类
            cipher = Cipher.getInstance(transformation);
            if (cipher == null) {
                throw new NullPointerException("Cipher is null.");
            }
            /* Initialize this cipher instance */
            //根据密钥和模式，对Cipher初始化
            cipher.init(mode, secretKey, iv);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, e.toString());
        }
        return cipher;
    }

    /**
     * 采用BouncyCastleProvider实现支持AES
     *
     * @param keyStr 加密的密钥
     * @return SecretKey
     */
    private static SecretKey getKey(String keyStr) {
        // The key is the UTF-8 bytes of keyStr, cut or padded with zero bytes to 32, giving a
        // 256-bit key; "abc" yields 3 bytes then 29 zeros, and passwords sharing their first 32
        // bytes give the same key.
        byte[] keyb = new byte[32];
        Arrays.fill(keyb, (byte) 0);
        // Adding a provider that is already installed leaves the provider list unchanged, so
        // repeated calls do not accumulate entries.
        Security.addProvider(new BouncyCastleProvider());

        byte[] temp = keyStr.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(temp, 0, keyb, 0, temp.length < 32 ? temp.length : 32);
        return new SecretKeySpec(keyb, "AES");
    }

    /**
     * 加密文件
     *
     * @param fileName  源文件
     * @param desName   加密后的文件
     * @param cryptPass 加密的密钥
     */
    public static boolean encryptFile(String fileName, String desName, String cryptPass) {
        Cipher cipher = initAESCipher(cryptPass, Cipher.ENCRYPT_MODE);

        //写入加密后的文件
        File destFile = new File(desName);
        //获取源文件
        File srcFile = new File(fileName);

        // Closing the CipherOutputStream at the end of the try block writes the final padded
        // block; a 1000-byte source becomes 1008 bytes and a 1024-byte one 1040.
        try (InputStream in = new BufferedInputStream(new FileInputStream(srcFile));
             OutputStream out = new CipherOutputStream(new FileOutputStream(destFile), cipher)) {
            // Transfer bytes from in to out
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }

            return true;
        } catch (IOException e) {
            // Removes the partly written destination so a failed run leaves no truncated output.
            delFile(destFile.getAbsolutePath());
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * 解密文件
     *
     * @param desFileName       需解密的文件
     * @param decryptedFileName 解密后的文件
     * @param cryptPass         密钥
     */
    public static boolean decryptFile(String desFileName, String decryptedFileName, String cryptPass) {
        File desFile = new File(desFileName);

        File decryptedFile = new File(decryptedFileName);

        Cipher cipher = initAESCipher(cryptPass, Cipher.DECRYPT_MODE);

        // The output is declared first, so it closes after the cipher stream, and the target file
        // is created or truncated before any ciphertext is read.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(decryptedFile));
             InputStream in = new CipherInputStream(new FileInputStream(desFile), cipher);) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            delFile(decryptedFile.getAbsolutePath());
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * An empty path throws; otherwise true means nothing exists at the path after FileUtil.delete,
     * which also holds for a path that never existed.
     */
    public static boolean delFile(String file) {
        if (file.length() <= 0) {
            throw new NullPointerException("文件不能为空");
        }
        FileUtil.delete(file);
        return !new File(file).exists();
    }

    /**
     * 加密字符串
     *
     * @param input     输入的字符串
     * @param cryptPass 加密的密钥
     */
    public static String encryptString(String input, String cryptPass) {
        // Only block-size and padding failures give null here; the NullPointerException for a
        // missing cipher is not caught and reaches the caller.
        String result = null;
        try {
            Cipher cipher = initAESCipher(cryptPass, Cipher.ENCRYPT_MODE);
            if (cipher == null) {
                throw new NullPointerException("Cipher is null.");
            }
            //加密
            byte[] ptByte = input.getBytes(StandardCharsets.UTF_8);
            byte[] miwen = cipher.doFinal(ptByte);

            // A 16-byte input encrypts to 32 bytes, which Base64 encodes as 44 characters; DEFAULT
            // also adds a trailing newline.
            result = Base64.encodeToString(miwen, Base64.DEFAULT);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * 解密字符串
     *
     * @param input     需解密的字符串
     * @param cryptPass 加密的密钥
     */
    public static String decryptString(String input, String cryptPass) {
        // Unlike encryptString, NullPointerException is caught, so a failed cipher setup also ends
        // in a null return.
        String result = null;
        try {
            Cipher cipher = initAESCipher(cryptPass, Cipher.DECRYPT_MODE);
            if (cipher == null) {
                throw new NullPointerException("Cipher is null");
            }
            byte[] pwdByte = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            // Decodes with the platform default charset, which is UTF-8 on Android and so matches
            // encryptString.
            result = new String(pwdByte);
        } catch (IllegalBlockSizeException | BadPaddingException | NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * 对InputStream解密为InputStream
     *
     * @param in        需要解密的InputStream
     * @param cryptPass 加密的密钥
     * @return 解密后的InputStream
     */
    public static InputStream decryptInputStream(InputStream in, String cryptPass) {
        // Each returned stream owns a fresh Cipher; reading it yields plaintext, with padding
        // checked once the source is exhausted.
        Cipher cipher = initAESCipher(cryptPass, Cipher.DECRYPT_MODE);
        return new CipherInputStream(in, cipher);
    }

    /**
     * 对InputStream加密为InputStream
     *
     * @param in        需要加密的InputStream
     * @param cryptPass 加密的密钥
     * @return 加密后的InputStream
     */
    public static InputStream encryptInputStream(InputStream in, String cryptPass) {
        Cipher cipher = initAESCipher(cryptPass, Cipher.ENCRYPT_MODE);
        return new CipherInputStream(in, cipher);
    }

    /**
     * 对OutputStream加密为OutputStream
     *
     * @param out       需要加密的OutputStream
     * @param cryptPass 加密的密钥
     * @return 加密后的OutputStream
     */
    public static OutputStream encryptOutputStream(OutputStream out, String cryptPass) {
        // Written bytes are encrypted as 16-byte blocks fill; the padded final block appears only
        // when the returned stream is closed.
        Cipher cipher = initAESCipher(cryptPass, Cipher.ENCRYPT_MODE);
        return new CipherOutputStream(out, cipher);
    }

    /**
     * 对OutputStream解密为OutputStream
     *
     * @param out       需要解密的OutputStream
     * @param cryptPass 加密的密钥
     * @return 解密后的OutputStream
     */
    public static OutputStream decryptInputStream(OutputStream out, String cryptPass) {
        Cipher cipher = initAESCipher(cryptPass, Cipher.DECRYPT_MODE);
        return new CipherOutputStream(out, cipher);
    }
}
