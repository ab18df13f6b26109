/*
 * Maps alphabet key labels to per-session tokens and back: makeSecureStrings hashes each label of
 * the inherited key table with the hex of the inherited random bytes, lookups return a token by
 * row and column or by flat index, and makeInputString turns concatenated tokens back into typed
 * text. makeSecureStrings must run first, otherwise every lookup returns null.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.SecureRandom;

public class KeySecurityAlpha extends KeySecurity
{
	private String[][] secureStrings = new String[KeySecurityAlpha.KEY_TABLE_ALPHABET.length][];
	
	public KeySecurityAlpha()
	{
		for(int idx = 0; idx < KeySecurityAlpha.KEY_TABLE_ALPHABET.length; idx++)
		{
			secureStrings[idx] = new String[KeySecurityAlpha.KEY_TABLE_ALPHABET[idx].length];
		}
	}
	
	@Override
	public String makeSecureString(int row, int col)
	{
		if(row < 0 || row >= secureStrings.length ||
			col < 0 || col >= secureStrings[row].length
		) { return null; }
		
		return secureStrings[row][col];
	}

	@Override
	public String makeSecureString(int input)
	{
		// Counts keys row by row: with a first row of 10 keys, input 12 gives row 1, column 2;
		// past the last key the result is null.
		int tidx = 0;
		for(int i = 0; i <secureStrings.length; i++)
		{
			for(int j = 0; j < secureStrings[i].length; j++)
			{
				if(tidx == input) {
					return secureStrings[i][j];
				}
				tidx++;
			}
		}
		return null;
	}

	@Override
	public void makeSecureStrings()
	{
		String ramdom = StringUtil.hexEncode(randomBytes);
				
		for(int idx = 0; idx < KeySecurityAlpha.KEY_TABLE_ALPHABET.length; idx++)
		{
			for(int jdx = 0; jdx < KeySecurityAlpha.KEY_TABLE_ALPHABET[idx].length; jdx++)
			{
				String tempstr = KeySecurityAlpha.KEY_TABLE_ALPHABET[idx][jdx] + ramdom;
				secureStrings[idx][jdx] = StringUtil.sha1(tempstr);
			}
		}
	}

	@Override
	public String makeInputString(String secureString)
	{
		String input = "";
		KeyPadPolicy policy = KeyPadInitializer.getInstance().getPolicy();
		int idx = 0, jdx = 0;
		// The input is read in 40-character chunks, so its length must be a multiple of 40 or
		// substring throws. A chunk with the extend prefix contributes its text up to "_POSTFIX__"
		// verbatim; an unknown token adds the dummy blank value only when the policy enables it,
		// otherwise nothing.
		for(int i = 0; i < secureString.length(); i += 40)
		{
			String tempstr = secureString.substring(i, i+40);
			if(!tempstr.startsWith("_KEYPAD_EXTEND_PREFIX_"))
			{
				boolean found = false;
				for(idx = 0; idx < KeySecurityAlpha.KEY_TABLE_ALPHABET.length; idx++) {
					for(jdx = 0; jdx <  KeySecurityAlpha.KEY_TABLE_ALPHABET[idx].length; jdx++) {
						if(tempstr.equals(secureStrings[idx][jdx])) {
							found = true;
							break;
						}
					}
					if(found) break;
				}
				if(found){
					input = input + KeySecurityAlpha.KEY_TABLE_ALPHABET[idx][jdx];
				}
				if(policy.isUseDummyBlank() && !found) {
					input = input + policy.getDummyBlankButtonValue();
				}
			} else {
				int start 	= "_KEYPAD_EXTEND_PREFIX_".length();
				int end 	= tempstr.indexOf("_POSTFIX__");
				if(start < end) {
					input = input + tempstr.substring(start, end);
				}
			}
		}
		return input;
	}

	@Override
	public String getKeyHashString()
	{
		StringBuilder buf = new StringBuilder();
		try
		{
			byte[] seed = new byte[12];
			SecureRandom rand = new SecureRandom();

			rand.nextBytes(seed);
			buf.append(StringUtil.hexEncode(seed));

			for(int idx = 0; idx < KeySecurityAlpha.KEY_TABLE_ALPHABET.length; idx++)
			{
				// Each row is rotated by its own seed byte, so the table must have at most 12
				// rows; row 0 starts one column further. For a 10-key row and seed byte 31, delta
				// is 1: row 0 starts at column 2, other rows at column 1.
				int delta = Math.abs(seed[idx] & 0xFF) % secureStrings[idx].length;
				for(int jdx = 0; jdx < KeySecurityAlpha.KEY_TABLE_ALPHABET[idx].length; jdx++)
				{
					int col = (jdx + delta) % secureStrings[idx].length;
					if(idx == 0) {
						col = (jdx + delta + 1) % secureStrings[idx].length;
					}
					buf.append(secureStrings[idx][col]);
				}
			}

		} catch(Exception e) {
		}
		return buf.toString();
	}

}
