/*
 * Holds process-wide keypad state in one lazily created instance: the policy, 120 precomputed
 * digit orderings and the themes found on disk. init must run before indexed getMixedValue calls
 * or theme lookups return data, since the constructor leaves the list and map empty. A negative
 * index gets a fresh random permutation of 0..9 instead of a table row.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class KeyPadInitializer implements Serializable
{
	private static final long serialVersionUID = -3669014456603876983L;
	private static volatile KeyPadInitializer initializer = null;
	
	private KeyPadPolicy 	policy = null;
	private Vector<int[]>	mixedValues = null;
	private Map<String, KeyPadTheme>		themes = null;
	
	/**
	 * Double-checked locking: the volatile field lets threads that see a non-null value skip the
	 * lock, and the second check stops two racing callers from both creating an instance.
	 */
	public static KeyPadInitializer getInstance()
	{
		if(initializer == null) {
			synchronized(KeyPadInitializer.class) {
				if(initializer==null) {
					initializer = new KeyPadInitializer();
				}
			}
		}
		return initializer;
	}

	private KeyPadInitializer()
	{
		policy = new KeyPadPolicy();
		mixedValues = new Vector<int[]>();
		themes = new HashMap<String, KeyPadTheme>();
	}
	
	public void init(String resourcesPath)
	{
		initMixedValue();
		scanThemes(resourcesPath);
	}
	
	/**
	 * Valid indexes are 0..119 after init; a larger index, or any index before init, makes
	 * Vector.get throw.
	 */
	public int[] getMixedValue(int index)
	{
		if(index < 0) {
			return KeyPadInitializer.make(10);
		}
		return mixedValues.get(index);
	}
	
	/**
	 * Each ordered pair of distinct values from the five (20 pairs) leads, followed by the other
	 * three in table order; the next step adds six rows per pair, 120 in all, one per arrangement
	 * of these five values.
	 */
	private void initMixedValue()
	{
		int basic_value[] = { 0, 5, 7, 8, 9 };	// 5,7,8,9는 한번에 치환되어야 한다
		int oneValue = 0;
		int twoValue = 0;

		int valueCnt = basic_value.length;
		for( int i=0; i<valueCnt; i++ )
		{
			for( int j=0; j<valueCnt; j++ )
			{
				oneValue = basic_value[i];
				twoValue = basic_value[j];
				// 만약 값이 동일하면 다른 값과 로직을 진행함
				if(oneValue == twoValue) 
				{
					continue;
				}

				int n = 0;
				int tmp_value[] = new int[valueCnt];
				tmp_value[n++] = oneValue;
				tmp_value[n++] = twoValue;

				for(int k=0; k<valueCnt; k++)
				{
					if(basic_value[k] != oneValue && basic_value[k] != twoValue)
						tmp_value[n++] = basic_value[k];
				}

				makeExchangeThreeValue(tmp_value, tmp_value);

			}
		}
	}

	// 3자리 값을 교체해 줌
	private void makeExchangeThreeValue(int[] outBasic_value, int[] outChange_Value)
	{
		// 비교할 자리수 교체할 값을 결정함
		for( int i=0; i<3; i++ )
		{
			if(i == 0)
			{
				// 6 7 8 9 - 2 3 4의 값으로 교체
				int[] number = { 2, 3, 4 };
				// number[0] picks which of tmp_value[2..4] fills slot 7 of the output row, so the
				// three calls put each remaining value there once.
				makeExchangeTwoValue(number, outBasic_value, outChange_Value);
			}
			else if(i == 1)
			{
				// 6 7 8 9 - 3 2 4의 값으로 교체
				int[] number = { 3, 2, 4 };
				makeExchangeTwoValue(number, outBasic_value, outChange_Value);
			}
			else if(i == 2)	// i == 2
			{
				// 6 7 8 9 - 4 2 3의 값으로 교체
				int[] number = { 4, 2, 3 };
				makeExchangeTwoValue(number, outBasic_value, outChange_Value);
			}
		}
	}
	
	// 3자리 값에서 2자리만 값을 교체해 줌 
	private void makeExchangeTwoValue(int[] number, int[] outBasic_value, int[] outChange_Value)
	{
		// 처리값이 하나 줄게될 값을 미리 설정함
		for( int k=0; k<2; k++ )
		{
			int i = 0;
			int n = 0;
			// Every row has ten slots: 1, 2, 3, 4 and 6 stay fixed in slots 0..4 and slots 5..9
			// hold the mixed values. For pair 0,5 and number {3,2,4} the two rows end 0,5,8,7,9
			// and 0,5,8,9,7.
			int reValue[] = new int[outBasic_value.length + 5];

			reValue[i++] = 1;
			reValue[i++] = 2;
			reValue[i++] = 3;
			reValue[i++] = 4;
			reValue[i++] = 6;
			reValue[i++] = outBasic_value[0];
			reValue[i++] = outBasic_value[1];

			reValue[i++] = outChange_Value[number[n++]];
			if(k == 0) 
			{			
				reValue[i++] = outChange_Value[number[n++]];
				reValue[i++] = outChange_Value[number[n++]];
			}
			else		// k == 1
			{
				// Stepping n to 2 and back to 1 reads number[2] then number[1], so the k == 1 row
				// swaps the last two values of the k == 0 row.
				n++;
				reValue[i++] = outChange_Value[number[n--]];
				reValue[i++] = outChange_Value[number[n]];
			}
			mixedValues.add(reValue);
		}
	}
	
	@Override
	public String toString()
	{
		String prefix = "\t";
		StringBuffer buffer = new StringBuffer();
		buffer.append(prefix + "Default Theme : " + policy.getDefaultTheme() + "\n");
		buffer.append(prefix + "Default Enter : " + policy.getDefaultEnter() + "\n");
		buffer.append(prefix + "Use Preview : " + policy.getPreview() + "\n");
		buffer.append(prefix + "Use Image Resizing : " + policy.isResize() + "\n");
		buffer.append(prefix + "Position Type X : " + policy.getPositionTypeX() + "\n");
		buffer.append(prefix + "Position Pixel X : " + policy.getPositionPixelX() + "\n");
		buffer.append(prefix + "Position Type Y : " + policy.getPositionTypeY() + "\n");
		buffer.append(prefix + "Position Pixel Y : " + policy.getPositionPixelY() + "\n");
		return buffer.toString();
	}
	
	private String print()
	{
		StringBuffer initializer = new StringBuffer();
		
		Iterator<int[]> it = mixedValues.iterator();
		int[] val = null;
		int fileCnt = 0;
		while(it.hasNext()) {
			val = it.next();
			int infoCnt = val.length;
			int info[] = new int[infoCnt];
			initializer.append(String.format("[%03d] ", fileCnt));
			for(int k = 0; k < infoCnt; k++) {
				info[k] = val[k];
				if(k > 0) {
					initializer.append(", ");
				}
				initializer.append(info[k]);
			}
			initializer.append("\n");
			fileCnt++;
		}
		return initializer.toString();
	}
	
	/**
	 * Only direct children of resourcesPath are examined; the "pinauth" entry is skipped, and a
	 * theme is kept only when the loader accepts the directory and returns a non-blank id. A later
	 * theme with the same id replaces an earlier one.
	 */
	private void scanThemes(String resourcesPath)
	{
		File keypadDir = new File(resourcesPath, "");
		if(keypadDir.exists())
		{
			File[] fileList = keypadDir.listFiles();
			for(int i = 0; fileList != null && i < fileList.length; i++) {
				File file = fileList[i];
				if("pinauth".equals(file.getName())) { continue; }
				if(file.isDirectory() && KeyPadThemeLoader.isThemeDirectory(file)) {
					KeyPadTheme theme = KeyPadThemeLoader.load(file);
					if(theme != null && !StringUtil.isBlank(theme.id())) {
						themes.put(theme.id(), theme);
					}
				}
			}
		} else {
			System.out.println("belneLor Plugin Free Service, Warning! The resources path(" + keypadDir.getAbsolutePath() + ") is not exists.");
		}
	}
	
	public void setPolicy(KeyPadPolicy policy)
	{
		this.policy = policy;
	}
	
	public KeyPadPolicy getPolicy()
	{
		return this.policy;
	}
	
	public KeyPadTheme theme(String themeid)
	{
		return themes.get(themeid);
	}
	
	public KeyPadRect rect(String themeid, String id)
	{
		// themeid must name a loaded theme; for an unknown id themes.get returns null and this
		// call throws.
		return themes.get(themeid).imageCoords(id);
	}
	
	public static void main(String[] args)
	{
		System.out.println(KeyPadInitializer.getInstance().toString());
	}
	
	/**
	 * Returns a fresh random permutation of 0..9 and prints it to standard output.
	 */
	public int[] getMixedValue()
	{
		int[] ret = KeyPadInitializer.make(10);
		System.out.println(Arrays.toString(ret));
		return ret;
	}
	
	/**
	 * Builds a random permutation of 0..size-1: each slot draws a start value and steps up modulo
	 * size until it finds an unused one, which exists because fewer than size values are taken.
	 * With ret [2,-1,-1], a draw of 2 for slot 1 moves to 0. Sizes below 2 return null.
	 */
	private static int[] make(int size)
	{
		int[] ret = null;
		if(size > 1) {
			ret = new int[size];
			Arrays.fill(ret, -1);
			Random rnd = new SecureRandom();
			for(int j = 0; j < size; j++) {
				int index = rnd.nextInt(size);
				while(!KeyPadInitializer.validation(ret, j+1, index)) {
					index = (index+1) % size;
				}
				ret[j] = index;
			}
		}
		return ret;
	}
	
	private static boolean validation(int[] arr, int current, int index)
	{
		boolean ret = true;
		for(int i = 0; i < current; i++) {
			int a = arr[i];
			if(a == index) {
				return false;
			}
		}
		return ret;
	}    
	
}
