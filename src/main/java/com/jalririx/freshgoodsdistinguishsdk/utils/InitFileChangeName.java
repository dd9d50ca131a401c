/*
 * Maps a few short names to AES-encrypted strings and returns the decrypted text on request. The
 * single INSTANCE holds two tables, one for files and one for folders, both filled in the
 * constructor. Each lookup first gets an AES key by RSA-decrypting a fixed embedded key blob with
 * the device private key from RASKeyInfo. It then decrypts the stored value with that key. A name
 * that is not in the table returns an empty string, not null.
 */
package com.jalririx.freshgoodsdistinguishsdk.utils;

import com.mideto.aiservice.authorization.auth.constant.domain.RASKeyInfo;
import com.jalririx.freshgoodsutil.AESFileUtil;
import com.jalririx.freshgoodsutil.RSAUtils;

import java.util.HashMap;
import java.util.Map;

public enum InitFileChangeName {

    INSTANCE;

    /**
     * Keys are the names passed to getOldFileName; values are AES ciphertext, decrypted only when
     * looked up.
     */
    private Map<String, String> initFileName = new HashMap<>();
    private Map<String, String> initFolderName = new HashMap<>();
    private RASKeyInfo rasKeyInfo = new RASKeyInfo();

    InitFileChangeName(){
        initFileName.put( "c.ak", "+zXS2pRc8QRynQM8e8J9K5YLT2IeNqe1L5yA/b4MAUM=" );
        initFileName.put( "fsd.sl", "+zXS2pRc8QRynQM8e8J9K6kZPaISAdQlcc3hCYQZo/0=" );
        initFileName.put( "dax.h", "+WVcXdUveP5ZNqW1fc2fkw==" );
        initFileName.put( "dfas.gs", "H5SLIqW+n9um74+exuRwEiGGScgVAYysCPbw40q4x5M=" );
        initFileName.put( "adsfa.gx", "mw10BtGLYOVQyvwF7d69Mw==" );
        initFileName.put( "dexx.gd", "wyqyaXix0I1xoE+Qge4+Kw==" );
        initFolderName.put( "hjkl", "QbGP40GbDqlZU63WWdnwNw==" );
    }

    public String getOldFileName(String newName ){
        if ( initFileName.containsKey( newName  ) ){
            // The AES key is rebuilt on every call and not kept; getOldFolderName uses the same
            // embedded blob and private key.
            String aesKey = RSAUtils.privateDecrypt( RSAUtils.keyDecrypt( "c7GdtYgp3+I2eGGwsuaYvI6/tnh7qEDenc+fGAStNS74uZbce+98CDvvbfl2tICC4aQJF6WUSV+hJt\n" +
                    "GKf6t+0jrruODBe/vXMTXt1Rd/PBz8sNiH1xtqgtCXElBdhGf63C/iccGD7kFre0RwsEqQEMf1nBLLj\n" +
                    "TPXvgSZe+Rc31e3XCcQ=\n" ), RSAUtils.getPrivateKey( rasKeyInfo.getEquipmentPrivateKey() ) );
            String fileName = initFileName.get( newName );
            fileName = AESFileUtil.decryptString( fileName,aesKey );
            return fileName;
        }else
            return "";
    }

    /**
     * Same flow as getOldFileName but against initFolderName; its only key, "hjkl", is also the
     * feature folder and zip name used in NamePathTool.
     */
    public String getOldFolderName(String newName ){
        if ( initFolderName.containsKey( newName  ) ){
            String aesKey = RSAUtils.privateDecrypt( RSAUtils.keyDecrypt( "c7GdtYgp3+I2eGGwsuaYvI6/tnh7qEDenc+fGAStNS74uZbce+98CDvvbfl2tICC4aQJF6WUSV+hJt\n" +
                    "GKf6t+0jrruODBe/vXMTXt1Rd/PBz8sNiH1xtqgtCXElBdhGf63C/iccGD7kFre0RwsEqQEMf1nBLLj\n" +
                    "TPXvgSZe+Rc31e3XCcQ=\n" ), RSAUtils.getPrivateKey( rasKeyInfo.getEquipmentPrivateKey() ) );
            String folderName = initFolderName.get( newName );
            folderName = AESFileUtil.decryptString( folderName,aesKey );
            return folderName;
        }else
            return "";
    }
}
