/*
 * Encrypts and decrypts bytes and strings with javax.crypto in ECB mode with PKCS5 padding, by
 * default using DES and defaultKey. The string forms encrypt the platform-charset bytes of the
 * input and wrap the ciphertext with the package's Base64 helper. Failures, including null input,
 * come back as null because exceptions are swallowed. genCroptyKey separately builds a 24-byte key
 * from an agreed key and a random string.
 */
package com.common.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Security {

    // 占位密钥
    private static byte[] defaultKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00 };

    /**
     * 对原文明文数据进行加密（按byte[]类型返回数据）
     * @param data
     * @return 返回密文byte[]
     */
    public static byte[] encrypt(byte[] data) {
        return encrypt(data, defaultKey, "DES");
    }

    /**
     * 对原文明文进行加密
     * @param data    要加密的数据
     * @param key     加密密钥
     * @param alg     加密算法
     * @return 返回密文
     */
    public static byte[] encrypt(byte[] data, byte[] key, String alg) {
        byte[] pwd = null;
        if (null == data || null == key) {
            return pwd;
        }
        try {
            SecretKey deskey = new SecretKeySpec(key, alg); // 生成密钥
            // The transformation is alg + "/ECB/PKCS5Padding", so alg must name a cipher the
            // provider supports in that form; the key length must also suit alg, or init throws
            // and null is returned.
            Cipher c1 = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
            c1.init(Cipher.ENCRYPT_MODE, deskey); // 初始化为加密模式
            pwd = c1.doFinal(data); // pwd 为密文
        } catch (Exception ex) {
        }
        return pwd;
    }

    /**
     * 对原文明文进行加密
     * @param from    要加密的数据(String)
     * @return 返回密文(string)
     */
    public static String encrypt(String from) {
        if (null == from) {
            return null;
        }
        String s = null;
        try {
            byte[] tmp = encrypt(from.getBytes());
            s = Base64.encode(tmp);
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * 对密文进行解密(返回String类型数据)
     * @param from
     * @return String
     */
    public static String decrypt(String from) {
        if (null == from) {
            return null;
        }
        String s = null;
        try {
            byte[] to = Base64.decode(from);
            // If decryption fails it returns null, and new String(null) then throws, so the caught
            // exception yields null.
            s = new String(decrypt(to));
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * 对密文进行解密(返回byte[]类型数据)
     * @param from
     * @return byte[]
     */
    public static byte[] decrypt(byte[] from) {
        return decrypt(from, defaultKey);
    }

    /**
     * 对密文进行解密
     * @param to          要解密的数据(byte[])
     * @param key         解密密钥
     * @return 返回明文(byte[])
     */
    public static byte[] decrypt(byte[] to, byte[] key) {
        byte[] pwd = null;
        if (null == to || null == key) {
            return pwd;
        }
        try {
            // The algorithm is fixed to DES here, so only ciphertext from the DES form of encrypt
            // can be read back.
            SecretKey deskey = new SecretKeySpec(key, "DES");
            Cipher c1 = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c1.init(Cipher.DECRYPT_MODE, deskey);
            pwd = c1.doFinal(to);
        } catch (Exception ex) {
        }
        return pwd;
    }

    /**
     * 产生加密密钥
     * @param key        约定密钥，长度为24bytes
     * @param randomKey  随机密钥，长度为8bytes到20bytes之间
     * @return 返回加密密钥(byte[])
     */
    public static byte[] genCroptyKey(byte[] key, String randomKey) {
        byte[] c = null;
        if (null == key) {
            return c;
        }

        byte[] keyA = key; // 约定密钥
        byte[] keyB = new byte[24]; // 调整后密钥
        // randomKey must not be null; it is read as platform-charset bytes.
        byte[] keyC = randomKey.getBytes(); // 随机密钥
        int lenA = keyA.length;
        int lenC = keyC.length;

        // 如果两个key的长度不对，则返回空
        if (lenA != 24 || lenC < 8 || lenC > 20) {
            return c;
        }

        // 补足密钥
        int num, pos;
        // keyB is filled by repeating keyC up to 24 bytes: with 10 random bytes, copies land at
        // 0-9 and 10-19, then 4 bytes at 20-23; with 8 bytes, three full copies fit.
        num = lenA - lenC;
        for (int i = 0; i < keyC.length; i++) {
            keyB[i] = keyC[i];
        }

        pos = 1;
        while (num > 0) {
            if (num > lenC) {
                for (int i = 0; i < lenC; i++) {
                    keyB[i + lenC * pos] = keyC[i];
                }
                pos++;
            } else {
                for (int i = 0; i < num; i++) {
                    keyB[i + lenC * pos] = keyC[i];
                }
            }
            num -= lenC;
        }

        c = new byte[24];
        for (int i = 0; i < lenA; i++) {
            // Bytes are mixed by position: indexes 0, 3, 6... use AND, indexes 1, 4, 7... use OR,
            // and indexes 2, 5, 8... use XOR.
            switch ((i + 1) % 3) {
            case 0:
                c[i] = (byte) (keyA[i] ^ keyB[i]);
                break;
            case 1:
                c[i] = (byte) (keyA[i] & keyB[i]);
                break;
            case 2:
                c[i] = (byte) (keyA[i] | keyB[i]);
                break;
            }
        }
        return c;
    }

}
