// Stand-in for com.aes.AESCryptor, the Java face of a native crypto library that is not available
// here. The app uses it only to open its encrypted data assets, which stay closed: this stand-in
// decrypts and encrypts nothing and refuses every call with an exception, which every caller
// catches (the loaders then end with empty tables).
package com.aes;

public class AESCryptor {

    /** Always throws: the native library behind it is not available. */
    public static byte[] crypt(byte[] data, long time, int mode) {
        throw new UnsupportedOperationException("AESCryptor: native crypto library not available");
    }
}
