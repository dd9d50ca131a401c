/*
 * Wraps RSA key generation, key parsing and PKCS#1 v1.5 encryption in both directions, with keys
 * and ciphertext carried as Base64 strings. createKeys produces encoded strings that getPublicKey
 * and getPrivateKey turn back into key objects. The four encrypt and decrypt methods each build a
 * Cipher and pass the data to rsaSplitCodec, which works block by block so input longer than one
 * RSA block is handled. keyEncrypt and keyDecrypt are a separate pair that insert and remove a 'B'
 * after every 30 characters.
 */
package com.jalririx.freshgoodsutil;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA公钥/私钥工具包
 */
public class RSAUtils {
    private static final String TAG = "RSAUtils";
    /**
     * RSA with PKCS#1 v1.5 padding; ECB here only means each block is processed on its own.
     */
    private static final String RSA_ECB = "RSA/ECB/PKCS1Padding";

    private RSAUtils() {
    }

    /**
     * 创建公钥，私钥
     *
     * @param keyLength 密钥长度 1024 2048 4096
     */
    public static Map<String, String> createKeys(int keyLength) {
        KeyPairGenerator generator;
        try {
            generator = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is turned into an unchecked exception, so callers need not
            // catch it.
            throw new IllegalArgumentException("No such algorithm-->[" + "RSA" + "]");
        }
        // keyLength is the modulus size in bits, and initialize throws for values the provider
        // rejects.
        generator.initialize(keyLength);
        KeyPair keyPair = generator.generateKeyPair();
        String publicKeyStr = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
        String privateKeyStr = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT);
        // The map keys are "publicKey" (X.509 encoding) and "privateKey" (PKCS#8 encoding). Both
        // are Base64.DEFAULT text with line breaks, the format that getPublicKey and getPrivateKey
        // decode.
        Map<String, String> keyPairMap = new HashMap<>();
        keyPairMap.put("publicKey", publicKeyStr);
        keyPairMap.put("privateKey", privateKeyStr);
        return keyPairMap;
    }

    /**
     * 得到公钥
     *
     * @param publicKey 密钥字符串（经过base64编码）
     * @return RSAPublicKey
     */
    public static RSAPublicKey getPublicKey(String publicKey) {
        // Stays null when the bytes are not a valid X.509 RSA public key, so callers must check
        // before using it.
        RSAPublicKey pubKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Log.d(TAG, "getPublicKey: " + e);
        }
        return pubKey;
    }

    /**
     * 得到私钥
     *
     * @param privateKey 密钥字符串（经过base64编码）
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getPrivateKey(String privateKey) {
        // Stays null when the bytes are not a valid PKCS#8 RSA private key.
        RSAPrivateKey priKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            priKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Log.d(TAG, "getPrivateKey: " + e);
        }
        return priKey;
    }

    /**
     * 公钥加密
     *
     * @param data 待数据
     * @param pk   公钥
     * @return 加密串
     */
    public static String publicEncrypt(String data, RSAPublicKey pk) {
        String strEncrypt = "";
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(RSA_ECB);
            cipher.init(Cipher.ENCRYPT_MODE, pk);
            // The block size comes from the modulus bit length, for example 2048 for a 2048-bit
            // key. The ciphertext is Base64 encoded, and "" is returned if the cipher cannot be
            // set up.
            strEncrypt = Base64.encodeToString(rsaSplitCodec(cipher, Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), pk.getModulus().bitLength()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            Log.d(TAG, "publicEncrypt: " + e);
        }
        return strEncrypt;
    }

    /**
     * 私钥解密
     *
     * @param data 待数据
     * @param pk   私钥
     * @return 解密串
     */

    public static String privateDecrypt(String data, RSAPrivateKey pk) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(RSA_ECB);
            cipher.init(Cipher.DECRYPT_MODE, pk);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            Log.d(TAG, "privateDecrypt: " + e);
        }
        // The Base64 input is split into blocks of the full key size, 256 bytes each for a
        // 2048-bit key, and the joined plaintext bytes are read as UTF-8.
        return new String(rsaSplitCodec(cipher, Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), pk.getModulus().bitLength()), StandardCharsets.UTF_8);
    }

    /**
     * 私钥加密
     *
     * @param data 待数据
     * @param pk   私钥
     * @return 加密串
     */
    public static String privateEncrypt(String data, RSAPrivateKey pk) {
        String strEncrypt = "";
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(RSA_ECB);
            cipher.init(Cipher.ENCRYPT_MODE, pk);
            // Same as publicEncrypt but with the private key, giving data that publicDecrypt
            // reverses with the matching public key.
            strEncrypt = Base64.encodeToString(rsaSplitCodec(cipher, Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), pk.getModulus().bitLength()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            Log.d(TAG, "privateEncrypt: " + e);
        }
        return strEncrypt;
    }

    /**
     * 公钥解密
     *
     * @param data 待数据
     * @param pk   公钥
     * @return 解密串
     */
    public static String publicDecrypt(String data, RSAPublicKey pk) {
        String strDecrypt = "";
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(RSA_ECB);
            cipher.init(Cipher.DECRYPT_MODE, pk);
            // Returns "" if the cipher cannot be set up, and each of the three setup exceptions is
            // logged on its own.
            strDecrypt = new String(rsaSplitCodec(cipher, Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), pk.getModulus().bitLength()), StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "publicDecrypt-NoSuchAlgorithmException: " + e);
        } catch (NoSuchPaddingException e) {
            Log.d(TAG, "publicDecrypt-NoSuchPaddingException: " + e);
        } catch (InvalidKeyException e) {
            Log.d(TAG, "publicDecrypt-InvalidKeyException: " + e);
        }
        return strDecrypt;
    }


    /**
     * rsa切割解码  , ENCRYPT_MODE,加密数据   ,DECRYPT_MODE,解密数据
     *
     * @param cipher    cipher
     * @param opMode    opMode
     * @param datas     datas
     * @param keySize   keySize
     */
    private static byte[] rsaSplitCodec(Cipher cipher, int opMode, byte[] datas, int keySize) {
        // Decryption reads whole ciphertext blocks of keySize/8 bytes. Encryption feeds at most
        // keySize/8 - 11 bytes, since PKCS#1 v1.5 padding takes 11 bytes. For a 2048-bit key and
        // 500 plaintext bytes, the blocks are 245, 245 and 10 bytes, giving 3 × 256 = 768 bytes of
        // ciphertext.
        int maxBlock = 0;
        if (opMode == Cipher.DECRYPT_MODE) {
            maxBlock = keySize / 8;
        } else {
            maxBlock = keySize / 8 - 11;
        }
        int offset = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff;
        int i = 0;
        try {
            // Each doFinal call handles one block and resets the cipher for the next, and offset
            // moves forward by exactly maxBlock per block.
            while (datas.length > offset) {
                if (datas.length - offset > maxBlock) {
                    buff = cipher.doFinal(datas, offset, maxBlock);
                } else {
                    buff = cipher.doFinal(datas, offset, datas.length - offset);
                }
                out.write(buff, 0, buff.length);
                i++;
                offset = i * maxBlock;
            }
        } catch (Exception e) {
            Log.d(TAG, "rsaSplitCodec: " + e);
        }
        return out.toByteArray();
    }

    /**
     * 31号位为B
     *
     * @param source 源
     * @return 字符串
     */
    public static String keyDecrypt(String source) {
        StringBuilder result = new StringBuilder();
        String tmp = source;
        // Reverses keyEncrypt: each full 31-character chunk loses its character at index 30, and
        // the tail after the last full chunk is kept. For 67 characters, two chunks lose one
        // character each and the 5-character tail is appended, giving 65. A string shorter than 31
        // characters returns "".
        for (int i = 1; i <= source.length() / 31; i++) {
            result.append(removeCharAt(tmp.substring(0, 31), 30));
            tmp = tmp.substring(31);
            if (i == source.length() / 31) {
                result.append(tmp);
            }
        }
        return result.toString();
    }

    /**
     * 每30个字符加B
     *
     * @param source 源
     * @return 字符串
     */
    public static String keyEncrypt(String source) {
        StringBuilder result = new StringBuilder();
        String tmp = source;
        // Appends 'B' after each full 30-character chunk and adds the leftover tail on the last
        // pass, so 65 characters become 30+B+30+B+5 = 67. A string shorter than 30 characters
        // never enters the loop and returns "".
        for (int i = 1; i <= source.length() / 30; i++) {
            result.append(tmp.substring(0, 30));
            result.append("B");
            tmp = tmp.substring(30);
            if (i == source.length() / 30) {
                result.append(tmp);
            }
        }
        return result.toString();
    }

    /**
     * Drops the single character at pos, so pos must lie within s.
     */
    private static String removeCharAt(String s, int pos) {
        return s.substring(0, pos) + s.substring(pos + 1);
    }
}
