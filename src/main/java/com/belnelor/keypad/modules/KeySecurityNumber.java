/*
 * Does the same token work for a ten-button digit keypad: makeSecureStrings derives one token per
 * button from a letter and the session random, makeInputString maps a token string back to button
 * indexes, and getKeyHashString sends the tokens in rotated order behind a random prefix.
 * makeSecureViewString separately masks some digits with '*'.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.SecureRandom;

public class KeySecurityNumber extends KeySecurity
{
	private static final int buttoncnt = 10;
	private String [] secureStrings = new String [buttoncnt];
	
	/**
	 * Maps the inherited table entry for index to a fixed letter; a value outside 0..9 falls back
	 * to 'Q', the same letter as 1.
	 */
	private char getCharAt(int index)
	{
		char t = 'Q';
		switch(tbl[index])
		{
		case 0: t = 'V'; break;
		case 1: t = 'Q'; break;     
		case 2: t = 'W'; break;     
		case 3: t = 'E'; break;     
		case 4: t = 'A'; break;     
		case 5: t = 'S'; break;     
		case 6: t = 'D'; break;     
		case 7: t = 'Z'; break;     
		case 8: t = 'X'; break;     
		case 9: t = 'C'; break;     
		default: break;
		}	    	
		return t;
	}
	
	/**
	 * Hashes each character with the random suffix on its own and concatenates the results in
	 * input order.
	 */
	public String makeSecureString(String input, String random)
	{
		StringBuffer buffer = new StringBuffer(input.length() * 40);
		int len = input.length();
		for (int idx = 0; idx < len; idx++) {
			buffer.append(StringUtil.sha1(input.charAt(idx) + random));
		}
		return buffer.toString();
	}
	
	/**
	 * Digits equal to getNumberAt of 5, 7, 8, 9 or 0 become '*' and the rest are kept; a non-digit
	 * character makes parseInt throw and the method return null.
	 */
	public String makeSecureViewString(String input) 
	{
		try {
			String numString = "";
			String secuStrings = "";
			boolean isStar = false;
			int[] starNum = { getNumberAt(5), getNumberAt(7), getNumberAt(8), getNumberAt(9), getNumberAt(0) };
			for (int i=0; i<input.length(); i++) {
				numString = input.substring(i, i+1);
				int num = Integer.parseInt(numString);
				isStar = false;
				for(int j=0; j<starNum.length; j++) {
					if( num == starNum[j] ) {
						isStar = true;
						break;
					}
				}
				if( isStar )
					secuStrings += "*";
				else
					secuStrings += numString;
			}
			return secuStrings;
		} catch(Exception e) {}
		return null;
	}
	
	public String makeSecureString(int input)
	{
		if(input < 0 || input > 9) { return null;}
		return secureStrings[input];
	}
		
	/**
	 * col is ignored; row is used as the button index.
	 */
	public String makeSecureString(int row, int col)
	{
		return makeSecureString(row);
	}

	public void makeSecureStrings()
	{
		String random = StringUtil.hexEncode(randomBytes);
		for(int idx = 0; idx < secureStrings.length; idx++)
		{
			String tempstr;
			if (idx >= 0 && idx <= 9)
				tempstr = this.getCharAt(idx) + random;
			else
				tempstr = idx + random;
			secureStrings[idx] = StringUtil.sha1(tempstr);
		}		
	}

	public String makeInputString(String secureString)
	{
		String input = "";
		KeyPadPolicy policy = KeyPadInitializer.getInstance().getPolicy();
		// Input is consumed in 40-character chunks, so its length must be a multiple of 40; the
		// digit appended is the token's position in secureStrings.
		for(int idx = 0; idx < secureString.length(); idx += 40)
		{
			String tempstr = secureString.substring(idx, idx + 40);
			if(tempstr.startsWith("_KEYPAD_EXTEND_PREFIX_"))
			{
				int start 	= "_KEYPAD_EXTEND_PREFIX_".length();
				int end 	= tempstr.indexOf("_POSTFIX__");
				if(start < end) {
					input = input + tempstr.substring(start, end);
				}
			} else {
				int index = 0;
				for(index = 0; index < buttoncnt; index++)
				{
					if(tempstr.equals(secureStrings[index])) {
						break;
					}
				}
				// The loop ends at 10 when nothing matched. With dummy blanks enabled that becomes
				// the dummy value; otherwise nothing is appended.
				if (index == buttoncnt) {
					if (policy.isUseDummyBlank()) {
						input = input + policy.getDummyBlankButtonValue();
					}
				} else {
					input = input + index;
				}
			}
		}
		return input;
	}

	public String getKeyHashString()
	{
		StringBuilder buf = new StringBuilder();

		try
		{
			byte[] randomBytes1 = new byte[12];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(randomBytes1);
			String hash = StringUtil.hexEncode(randomBytes1);
			// delta comes from the first random byte; output starts at token delta+1 and wraps, so
			// byte 0x0A gives delta 0 and the order 1..9 then 0.
			int delta = Math.abs(randomBytes1[0] & 0xFF) % secureStrings.length;
			
			buf.append(hash);
			for(int i = 0; i < secureStrings.length; i++)
			{
				buf.append(secureStrings[(i + delta + 1) % secureStrings.length]);
			}

		} catch(Exception e) {
		}
		return buf.toString();
	}
}
