/*
 * encrypt writes a random salt, then a random IV, then the ciphertext. decrypt reads the salt and
 * IV back in the same order and rebuilds the same cipher from them. decryptAndGet decrypts a whole
 * file into memory with the app's key, then decodes it as a possibly downsampled Bitmap. The
 * stream methods do not close the input stream.
 */
package com.elrezo.helpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrezo.util.AppConstant;

/**
 * Password-based file encryption: AES in CBC mode with a key derived from the password by
 * PBKDF2. An encrypted stream starts with its random salt and IV.
 */
public class EncryptionDecryptionHelper {

	/**
	 * Salt and IV lengths must match between encrypt and decrypt. The 16-byte IV equals the AES
	 * block size.
	 */
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	/**
	 * Changing the iteration count, the salt length or the key length means files written earlier
	 * can no longer be decrypted.
	 */
	private static final int ITERATIONS = 1000;

	private static Cipher getCipher(String password, byte[] salt, byte[] iv, int mode) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// The 128-bit derived key selects AES-128.
		byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 128)).getEncoded();
		// PKCS5 padding pads the ciphertext to a multiple of 16 bytes. For example, a 20-byte file
		// becomes 32 bytes of ciphertext after the 32-byte header.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public static void encrypt(String password, FileInputStream in, FileOutputStream out) throws IOException, GeneralSecurityException {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		// A fresh salt and IV for each file make the output different each time, even for the same
		// file and password.
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		random.nextBytes(iv);
		// The header is written in plain before the cipher stream wraps out, which matches the
		// read order in decrypt.
		out.write(salt);
		out.write(iv);
		CipherOutputStream cipherOut = new CipherOutputStream(out, getCipher(password, salt, iv, Cipher.ENCRYPT_MODE));
		copy(in, cipherOut);
		// Closing the cipher stream writes the final padded block and closes out. The caller still
		// has to close in.
		cipherOut.close();
	}

	public static void decrypt(String password, FileInputStream in, FileOutputStream out) throws IOException, GeneralSecurityException {
		// The casts pick the private InputStream/OutputStream overload; without them this call
		// would recurse into itself.
		decrypt(password, (InputStream) in, (OutputStream) out);
	}

	private static void decrypt(String password, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
		// readFully is needed because a single read may return fewer bytes than asked.
		byte[] salt = readFully(in, SALT_LENGTH);
		byte[] iv = readFully(in, IV_LENGTH);
		copy(new CipherInputStream(in, getCipher(password, salt, iv, Cipher.DECRYPT_MODE)), out);
	}

	/**
	 * Decrypts an image file encrypted with the app's key into a Bitmap, scaled down by powers of
	 * two until its longer side is near size, or at full size when size is -1. Null on failure.
	 */
	public static Bitmap decryptAndGet(String path, int size) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole plaintext is held in memory before decoding.
			decrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, in, bytes);
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (size > 0) {
				// The bounds-only decode reads the width and height without allocating any pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				// Example with a 4000x3000 image and size 500: the sample doubles to 2, 4 and 8
				// while 4000/(sample*2) stays at least 500, then stops because 4000/16 is 250. The
				// result is 500 px on the long side. With size -1 this step is skipped.
				while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
					sample *= 2;
				}
				// Fresh options clear inJustDecodeBounds so the second decode returns real pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a wrong key or undecodable data, ends in null.
			return null;
		}
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] buffer = new byte[length];
		int offset = 0;
		while (offset < length) {
			int read = in.read(buffer, offset, length - offset);
			// End of stream before the 32-byte header is complete means the file cannot be a valid
			// encrypted file.
			if (read == -1)
				throw new IOException("Encrypted file too short");
			offset += read;
		}
		return buffer;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
