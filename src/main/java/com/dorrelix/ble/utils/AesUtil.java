package com.dorrelix.ble.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static String AES_MODE = "AES/CBC/PKCS7Padding";
    private static String CIPHER = "AES";
    private static String CHARSET = "UTF-8";

    private static byte[] IV_BYTES = "efghefghefghefgh".getBytes();

    private static SecretKeySpec generateKey(byte[] password)  {
        return new SecretKeySpec(password, CIPHER);
    }

    /**
     * Encrypts plainText in AES using the secret key and an Initialization Vector (IV)
     * @param password: Key
     * @param message: PlainText
     * @return Base64 encoded CipherText
     * @throws Exception
     */
    public static String encrypt(byte[] password, String message) throws Exception
    {
        try {
            SecretKeySpec key = generateKey(password);
            byte[] cipherText = encrypt(key, IV_BYTES, message.getBytes());
            return new String(Base64.encode(cipherText, Base64.NO_WRAP));
        } catch(Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts CipherText in AES using the secret key and an Initialization Vector (IV)
     * @param password: Key
     * @param base64EncodedCipherText CipherText
     * @return Decrypted PlainText
     * @throws Exception
     */
    public static String decrypt(byte[] password, String base64EncodedCipherText) throws Exception
    {
        try {
            SecretKeySpec key = generateKey(password);
            byte[] decodedCipherText = Base64.decode(base64EncodedCipherText.getBytes(), Base64.NO_WRAP);
            byte[] decryptedBytes = decrypt(key, IV_BYTES, decodedCipherText);
            return new String(decryptedBytes);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypts PlainText in AES using the secret key and an Initialization Vector (IV)
     * @param key: Key
     * @param iv
     * @param message
     * @return CipherText
     * @throws Exception
     */
    public static byte[] encrypt(SecretKeySpec key, byte[] iv, byte[] message) throws Exception
    {
        final Cipher cipher = Cipher.getInstance(AES_MODE, "BC");

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        return cipher.doFinal(message);
    }

    /**
     * Encrypts PlainText in AES using the secret key and an Initialization Vector (IV)
     * @param key: Key
     * @param iv
     * @param message
     * @return CipherText
     * @throws Exception
     */
    public static byte[] encrypt(byte[] key, byte[] iv, byte[] message) throws Exception
    {
        SecretKeySpec secretKeySpec = generateKey(key);
        final Cipher cipher = Cipher.getInstance(AES_MODE, "BC");

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        return cipher.doFinal(message);
    }

    /**
     * Decrypts CipherText in AES using the secret key and a Initialization Vector (IV)
     * @param key: Key
     * @param iv
     * @param decodedCipherText
     * @return PlainText
     * @throws Exception
     */
    public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] decodedCipherText) throws Exception
    {
        final Cipher cipher = Cipher.getInstance(AES_MODE);

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return cipher.doFinal(decodedCipherText);
    }

    /**
     * Decrypts CipherText in AES using the secret key and a Initialization Vector (IV)
     * @param key: Key
     * @param iv
     * @param decodedCipherText
     * @return PlainText
     * @throws Exception
     */
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] decodedCipherText) throws Exception
    {
        SecretKeySpec secretKeySpec = generateKey(key);
        final Cipher cipher = Cipher.getInstance(AES_MODE);

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        return cipher.doFinal(decodedCipherText);
    }
}
