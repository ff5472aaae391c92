/*
 * Decrypts a server list string with an RSA public key that is stored in the lowest bits of an
 * image asset's pixels. decrypt first turns the input text into bytes with a two-character base-62
 * scheme. It then rebuilds the key from the image and decrypts the bytes block by block. The
 * pixelCol and pixelRow fields are a read cursor over the image: decryptRSAPKey resets it and
 * incrementPixel advances it, so one instance must not run two decryptions at once. A failure
 * gives an empty string, or null when the key text cannot be parsed into a key.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.syvitia.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class IGGServerListDecryptUtil {
    private static final String TAG = "ServerListDecrypt";
    /**
     * Column of the pixel being read; it wraps to 0 at the image width and moves pixelRow down one
     * row.
     */
    private int pixelCol;
    private int pixelRow;

    public IGGServerListDecryptUtil() {

    }

    /**
     * Runs the steps in order. Any exception thrown during them is printed and becomes an empty
     * string, while a key that fails to parse makes decryptByRSA return null, and that null is
     * returned as is.
     */
    public String decrypt(Context context, String data) {
        String str;
        try {
            str = decryptByRSA(encryptDataToBinary(data), createPublicKey(decryptRSAPKey(context)));
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    /**
     * Advances the cursor in row-major order, e.g. with a width of 100 the pixel after (99, 4) is
     * (0, 5).
     */
    private void incrementPixel(int imgWidth) {
        this.pixelCol++;
        if (this.pixelCol == imgWidth) {
            this.pixelCol = 0;
            this.pixelRow++;
        }
    }

    /**
     * Each hidden bit is the lowest bit of one colour channel, read in the order red, blue, green,
     * so three bits come from each pixel before the cursor moves on.
     */
    private String decryptRSAPKey(Context context) {
        this.pixelCol = 0;
        this.pixelRow = 0;
        try {
            InputStream is = context.getAssets().open("iggsdk_icon.png");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The copy to ARGB_8888 gives Color.red, green and blue 8-bit channels in a known
            // pixel format.
            Bitmap bitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);
            long numBytes = 0;

            int i;
            // The first 64 channel bits, most significant first, are combined into numBytes, the
            // payload length in bytes; 64 reads cover 21 full pixels plus the red channel of the
            // 22nd.
            for (i = 0; i < 64; i++) {
                if (i % 3 == 0) {
                    if ((Color.red(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1) {
                        numBytes |= (1 << (63 - i));
                    }
                } else if (i % 3 == 1) {
                    if ((Color.blue(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1) {
                        numBytes |= (1 << (63 - i));
                    }
                } else {
                    if ((Color.green(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1) {
                        numBytes |= (1 << (63 - i));
                    }
                    incrementPixel(bitmap.getWidth());
                }
            }
            Log.v(TAG, "numBytes:" + numBytes);
            Log.v(TAG, "got number of bytes from overhead");
            // The last header bit came from a red channel with no cursor move after it, so this
            // skips the rest of that pixel; the payload starts at the red channel of the 23rd
            // pixel.
            incrementPixel(bitmap.getWidth());
            // k counts payload bits across all bytes, so the red, blue, green rotation carries
            // over byte edges, and a byte can start on a blue or green channel.
            int k = 0;
            for (i = 0; i < numBytes; i++) {
                int b = 0;
                for (int j = 7; j >= 0; j--) {
                    if (k % 3 == 0) {
                        if ((Color.red(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1) {
                            b |= (1 << j);
                        }
                    } else if (k % 3 == 1) {
                        if ((Color.blue(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1) {
                            b |= (1 << j);
                        }
                    } else {
                        if ((Color.green(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1) {
                            b |= (1 << j);
                        }
                        incrementPixel(bitmap.getWidth());
                    }
                    k++;
                }
                baos.write(b);
            }
            Log.v(TAG, "RSAPKey:" + baos.toString());
            // Bytes become text in the platform default charset; any exception, such as a missing
            // asset, gives an empty string.
            return baos.toString();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return "";
        }
    }

    /**
     * Every two characters make one byte, so "1a0B" gives two bytes; with an odd length the last
     * character is ignored.
     */
    private byte[] encryptDataToBinary(String data) {
        byte[] binary = new byte[(data.length() / 2)];
        for (int i = 0; i < data.length() / 2; i++) {
            binary[i] = convertToByte(data.charAt(i * 2), data.charAt((i * 2) + 1));
        }
        return binary;
    }

    /**
     * Reads the pair as a two-digit base-62 number and keeps its low 8 bits: "1a" is 1*62+10 = 72,
     * while "zz" is 35*62+35 = 2205, which the cast turns into 157 as an unsigned byte.
     */
    private byte convertToByte(char c0, char c1) {
        return (byte) ((charToInt(c0) * 62) + charToInt(c1));
    }

    /**
     * Decodes the Base64 key text as an X.509 public key encoding; any exception is printed and
     * null is returned.
     */
    private RSAPublicKey createPublicKey(String pkStr) {
        RSAPublicKey publicKey = null;
        try {
            byte[] keyBytes = Base64.decode(pkStr);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * Uses PKCS#1 v1.5 padding; the block size comes from the modulus length, and the output is
     * read as text in the platform default charset.
     */
    private String decryptByRSA(byte[] cipherData, RSAPublicKey publicRsa)
            throws Exception {
        if (publicRsa == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicRsa);
        byte[] dec = rsaSplitCodec(cipher, cipherData,
                publicRsa.getModulus().bitLength());
        return new String(dec);
    }

    /**
     * Gives the cipher one key-sized block per doFinal call, because RSA handles at most one
     * modulus-length block at a time; a 1024-bit key gives 128-byte blocks, so 300 bytes go as
     * 128, 128 and 44.
     */
    private byte[] rsaSplitCodec(Cipher cipher, byte[] srcBytes, int keysize) {
        int blocksize = keysize / 8;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;
        int offSet = 0;
        byte[] resultTemp;
        while (srcBytes.length > offSet) {
            if (srcBytes.length - offSet > blocksize) {
                try {
                    resultTemp = cipher.doFinal(srcBytes, offSet, blocksize);
                } catch (Exception e) {
                    throw new RuntimeException("加解密阀值为[" + blocksize + "]的数据时发生异常", e);
                }
            } else {
                try {
                    resultTemp = cipher.doFinal(srcBytes, offSet, srcBytes.length - offSet);
                } catch (Exception e) {
                    throw new RuntimeException("加解密阀值为[" + blocksize + "]的数据时发生异常", e);
                }
            }
            baos.write(resultTemp, 0, resultTemp.length);
            i++;
            // The offset is computed from the block count, so each pass starts exactly one block
            // after the one before.
            offSet = i * blocksize;
        }
        byte[] bs = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
        }
        return bs;
    }

    private static void printHexString(byte[] b) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            builder.append(hex.toUpperCase() + " ");
        }
    }

    /**
     * Maps digits to 0-9, lowercase letters to 10-35 and uppercase letters to 36-61 ('A' is
     * 65-29); any other character counts as 0.
     */
    private int charToInt(char c) {
        if (c >= '0' && c <= '9') {
            return c - 48;
        }
        if (c >= 'a' && c <= 'z') {
            return c - 87;
        }
        if (c < 'A' || c > 'Z') {
            return 0;
        }
        return c - 29;
    }
}
