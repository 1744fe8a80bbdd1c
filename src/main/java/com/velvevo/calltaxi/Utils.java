/*
 * Static helpers: two click throttles, each with its own last-accepted time, accessors for the
 * stored AES key and IV strings, and AES/CBC encrypt and decrypt routines that turn any failure
 * into a null result.
 */
package com.velvevo.calltaxi;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * Time in ms of the last click isFastDoubleClick let through; it starts at 0, so the first
     * call passes.
     */
    private static long lastClickTime;
    private static long lastClickTime2;

    static String KeyAES = "AES_KEY_16_BYTES"; //AES_KEY

    private static final String IvAES = "0000000000000000";

    //避免連續點擊
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        //根據情況不同，判断兩次點擊的間隔時間,
        if (0 < timeD && timeD < 5000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //避免連續點擊
    public static boolean isFastDoubleClick2() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime2;
        //根據情況不同，判断兩次點擊的間隔時間,
        if (0 < timeD && timeD < 3000) {
            return true;
        }
        lastClickTime2 = time;
        return false;
    }

    //獲取 AES Key
    public static String getKeyAES() {
        return KeyAES;
    }

    //獲取 iv Key
    public static String getIvAES() {
        return IvAES;
    }

    //AES 加密-> return byte[]
    public static byte[] EncryptAES(byte[] IVAES, byte[] KeyAES, byte[] originalByte) {
        try {
            AlgorithmParameterSpec iv = new IvParameterSpec(IVAES);//使用CBC模式，需要一個向量iv，可增加加密算法的強度

            SecretKeySpec skeySpec = new SecretKeySpec(KeyAES, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            return cipher.doFinal(originalByte);
        } catch (Exception ex) {
            return null;
        }
    }

    //AES 解密
    public static byte[] DecryptAES(byte[] IVAES, byte[] KeyAES, byte[] encryptedByte) {
        try {
            AlgorithmParameterSpec iv = new IvParameterSpec(IVAES);//使用CBC模式，需要一個向量iv，可增加加密算法的強度

            SecretKeySpec skeySpec = new SecretKeySpec(KeyAES, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            return cipher.doFinal(encryptedByte);
        } catch (Exception ex) {
            return null;
        }
    }

    //AES 加密，回傳 Base64 字串
    public static String encrypt(String str) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The key bytes use the platform default charset, and the IV is a fresh block-sized
            // array, not the IvAES string.
            SecretKeySpec skeySpec = new SecretKeySpec(getKeyAES().getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] binary = cipher.doFinal(str.getBytes());

            // Base64.DEFAULT wraps long output and ends it with a newline. Any exception above is
            // printed and returned as null, not thrown.
            return Base64.encodeToString(binary, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
