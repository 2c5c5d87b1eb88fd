/*
 * Decrypts hex-encoded RC4 ciphertext into an ASCII string with a key fixed in the field. The
 * constructor runs the key schedule once to fill S; each getDecryptedString call hex-decodes its
 * input, masks the bytes to 0..255, and transform XORs them with a keystream drawn from a copy of
 * S, so every call starts from the same state.
 */
package it.alo.mrmobile.mrmclasses;

import java.nio.charset.Charset;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class Rc4Decrypter {

    private final int[] S = new int[256];
    private final byte[] T = new byte[256];
    private byte[] key = "RC4_KEY_PLACEHOLDER".getBytes();
    private int keylen;

    public Rc4Decrypter()
    {
        // The key must be 1 to 256 bytes, otherwise construction fails.
        if (key.length < 1 || key.length > 256)
        {
            throw new IllegalArgumentException("key must be between 1 and 256 bytes");
        }
        else
        {
            keylen = key.length;
            for (int i = 0; i < 256; i++)
            {
                S[i] = i;
            }

            int j = 0;
            for (int i = 0; i < 256; i++)
            {
                // Key bytes are reused cyclically: with keylen 5, position 5 uses key[0] again.
                j = (j + S[i] + key[i % keylen]) % 256;
                int temp = S[i];
                S[i] = S[j];
                S[j] = temp;
            }

        }
    }

    private int[] transform(int[] in)
    {
        int[] out = new int[in.length];
        // Works on a copy so the scheduled S stays unchanged between calls.
        int[] S = new int[this.S.length];
        System.arraycopy(this.S, 0, S, 0, S.length);
        int i = 0;
        int j = 0;
        for (int n = 0; n < in.length; n++)
        {
            i = (i + 1) % 256;
            j = (j + S[i]) % 256;
            int temp = S[i];
            S[i] = S[j];
            S[j] = temp;
            int rand = S[(S[i] + S[j]) % 256];
            out[n] = rand ^ in[n];
        }
        return out;
    }


    private int[] toInts(byte[] bs)
    {
        int[] out = new int[bs.length];
        for (int i = 0; i < bs.length; i++)
        {
            out[i] = (int) bs[i];
        }
        return out;
    }

    private byte[] toBytes(int[] bs)
    {
        byte[] out = new byte[bs.length];
        for (int i = 0; i < bs.length; i++)
        {
            // The narrowing cast keeps only the low 8 bits.
            out[i] = (byte) bs[i];
        }
        return out;
    }

    public String getDecryptedString(String ciphertext)
    {
        int[] cipherbytes;
        try
        {
            cipherbytes = toInts(Hex.decodeHex(ciphertext.toCharArray()));
            for (int i = 0; i < cipherbytes.length; i++)
            {
                // Bytes are sign-extended by toInts, so 0xF0 becomes -16; masking restores 240.
                cipherbytes[i] &= 0xff;
            }

            byte[] intoWrite = toBytes(transform(cipherbytes));

            Charset ASCII = Charset.forName("ASCII");
            String decodedString = new String(intoWrite, ASCII);
            return decodedString;
        }
        catch (DecoderException e)
        {
            // Odd-length or non-hex input yields null rather than an exception.
            return null;
        }
    }
}
