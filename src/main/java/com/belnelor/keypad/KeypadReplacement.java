/*
 * Builds a random per-session substitution table for keypad characters and reverses the
 * substitution on submitted input. initTable places each code from 33 to 126 in a random free slot
 * of a 96-byte table whose slot 0 holds 32. replaceKey turns a character into the index j whose
 * KEYPAD_REPLACEMENT_KEY_TABLE entry equals the character's slot plus 32. restoreKey(String,
 * String) first decrypts such a table from a hex string, then maps each replaced character back
 * through the private restoreKey.
 */
package com.belnelor.keypad;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.SecureRandom;

public class KeypadReplacement {
	private static final int KEYPAD_REPLACEMENT_KEY_TABLE[] = {
	0, 1, 2, 3,							// 0x00~0x03 
	4, 5, 6, 7, 8, 9,					// 0x04~0x09
	10, 11, 12, 13, 14, 15,				// 0x0A~0x0F
	16, 17, 18, 19, 20, 21, 22, 23,		// 0x10~0x17		
	24, 25, 26, 27, 28, 29, 30, 31,		// 0x18~0x1F
	128, 109, 100, 110, 38,				// 0x80,20 ~ 0x24
	37, 67, 91, 84, 94,					// 0x25~0x29
	93, 122, 123, 39, 115,				// 0x2A~0x2E
	36, 66, 107, 119, 83,				// 0x2F~0x33
	53, 54, 55, 40, 111,				// 0x34~0x38
	35, 86, 106, 95, 52,				// 0x39~0x3D
	121, 81, 114, 41, 112,				// 0x3E~0x42
	34, 87, 90, 51, 82,					// 0x43~0x47
	42, 72, 99, 124, 113,				// 0x48~0x4C
	33, 65, 64, 49, 96,					// 0x4D~0x51
	43, 98, 116, 56, 57,				// 0x52~0x56
	101, 105, 63, 50, 97,				// 0x57~0x5B
	44, 69, 79, 77, 118,				// 0x5C~0x60
	85, 88, 62, 47, 70,					// 0x61~0x65
	45, 80, 120, 125, 126,				// 0x66~0x6A
	58, 89, 61, 48, 71,					// 0x6B~0x6F
	46, 68, 78, 92, 102,				// 0x70~0x74
	104, 59, 60, 117, 73,				// 0x75~0x79
	74, 75, 108, 76, 103,				// 0x7A~0x7E
	32, 127};							// 0x7F, 0x20

	
	public static byte[] initTable()
	{
		byte[] replaceTable = null;
		SecureRandom  rand = new SecureRandom();

		//  96byte생성
		//KEYPAD_REPLACEMENT_TABLE 0은 무조건 32 가되야한다.
		replaceTable = new byte[96];
		// Slot 0 is preset, so no drawn value can land there, and every other slot starts at zero,
		// which marks it as free.
		replaceTable[0] = 32;
		
		for(int i=1; i<replaceTable.length;i++)
			replaceTable[i] = 0;


		boolean bContinue = true;
		for(int i=33;i<127;i++)
		{
			bContinue = true; 	// 현재의 인덱스에 value가 존재하지 않을시에만 새로운 값을 부여한다.
			// Draws are repeated until an empty slot is found for the value.
			while(true == bContinue)
			{
				// Positions are drawn from 0 to 94, so slot 95 keeps its zero, and a taken slot
				// just causes another draw.
				int nPosition = Math.abs(rand.nextInt()) % 95;

				if(replaceTable[nPosition] == 0)
				{
					replaceTable[nPosition] = (byte)i;
					bContinue = false;
					break;
				}
			}
		}

		return replaceTable;	
	}

	/**
	 * Returns -1 when charCode is in none of the first 95 slots, or when no entry of the fixed
	 * table equals that slot plus 32.
	 */
	public static byte replaceKey(byte [] replaceTable, byte charCode)
	{
		for(int i=0;i<95;i++)
		{
			if(replaceTable[i] == charCode)
			{
				for(int j=0; j<129; j++)
				{
					if(KEYPAD_REPLACEMENT_KEY_TABLE[j] == i+32)
						return (byte)j;
				}
			}
		}

		return -1;
	}


	private static byte restoreKey(byte[] replaceTable, byte replacedData) 
	{
		byte result = -1;
		// The replaced byte indexes the fixed table directly, and subtracting 32 turns the entry
		// back into a slot of replaceTable; entries outside 32 to 126 leave the result at -1.
		int nIndex = KEYPAD_REPLACEMENT_KEY_TABLE[replacedData] - 32;

		if (nIndex >= 0 && nIndex < 95) 
		{
			result = replaceTable[nIndex];    
		}
	 
	    return result;
	}

	public static String restoreKey(String table, String replace)
	{
		StringBuffer buffer = new StringBuffer();
		
		try
		{
			// The table string must hold at least 96 characters: 64 hex characters of key, then 32
			// of IV, then the hex ciphertext of the table.
			String key = table.substring(0, 64);
			String iv = table.substring(64, 96);
			String value = table.substring(96);		    
	
			byte[] keybytes = CipherUtil.makekey(StringUtil.hexDecode(key));
			byte[] tableBytes = ARIAWrapper.decrypt(keybytes, StringUtil.hexDecode(iv), StringUtil.hexDecode(value));
			
			for (int i = 0; i < replace.length(); i++)
			{
				char temp = replace.charAt(i);
			    char re = (char) restoreKey(tableBytes, (byte) temp);		    
			    buffer.append(re);	
			}
		}
		catch(Exception e)
		{
			// Any failure, such as a short table string or a decryption error, is only printed,
			// and the characters restored so far are returned.
			e.printStackTrace();
		}
	    
	    return buffer.toString();
	    
	}
}
