package com.elrezo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import com.elrezo.views.MaterialLockView;

public class LockPatternUtils {

	/**
	 * Hashes a pattern, one byte per cell (row * 3 + column), into a hex SHA-1 string, so the
	 * pattern itself is never stored.
	 */
	public static String patternToSha1(List<MaterialLockView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			MaterialLockView.Cell cell = pattern.get(i);
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
