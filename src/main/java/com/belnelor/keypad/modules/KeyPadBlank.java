/*
 * Chooses random blank slots for a keypad row: make draws size distinct, never adjacent slots from
 * 0..total and returns them sorted, indexOf and countOf query such a result, and main tallies 1000
 * draws to show how the slots spread.
 */
package com.belnelor.keypad.modules;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class KeyPadBlank {
	
	/**
	 * Slots run 0..total, one per gap around total keys. A draw equal or next to an earlier pick
	 * is redrawn, so size non-adjacent slots must fit; for total 5 that is at most 3.
	 */
	public static int[] make(int total, int size)
	{
		int[] ret = new int[size];
		Random rnd = new SecureRandom();
		
		int first = rnd.nextInt(total + 1);
		ret[0] = first;
		
		if(size > 1) {
			for(int i = 1; i < size; i++) {
				int index = rnd.nextInt(total + 1);
				if(validation(total, ret, i, index)) {
					ret[i] = index;
				} else {
					i--;
				}
			}
		}
		
		Arrays.sort(ret);
		
		return ret;
	}
	
	static int indexOf(int[] arr, int index)
	{
		int ret = -1;
		for(int i = 0; i < arr.length; i++) {
			if(arr[i] == index) {
				return i;
			}
		}
		return ret;
	}

	/**
	 * Counts entries at or below index; for {1,4} and index 3 the result is 1.
	 */
	public static int countOf(int[] arr, int index)
	{
		int ret = 0;
		for(int i = 0; i < arr.length; i++) {
			if(arr[i] <= index) {
				ret++;
			}
		}
		return ret;
	}
	
	private static boolean validation(int total, int[] arr, int current, int index)
	{
		boolean ret = true;
		
		for(int i = 0; i < current; i++) {
			int a = arr[i];
			if(a == 0 && (index == 0 || index == 1)) {
				return false;
			} else if(a == total && (index == total || index == total - 1)) {
				return false;
			} else if(a == index || a+1 == index || a-1 == index) {
				return false;
			}
		}
		
		return ret;
	}
	
	public static void main(String[] args)
	{
		int howmany = 5;
		int tooth = 2;
		
		// With 5 keys 5 / 2 is 2, so 2 blanks pass the check and no warning prints.
		if(howmany / 2 < tooth) {
			System.out.println("공백이 너무 많습니다. 1/3 수준으로 조정하십시오.");
		}
		
		int[] count = new int[howmany + 1];
		Arrays.fill(count, 0);
		for(int i = 0; i < 1000; i++) {
			int[] bl = KeyPadBlank.make(howmany, tooth);
			
				for(int j = 0; j < howmany + 1; j++) {
					if(KeyPadBlank.indexOf(bl, j) >= 0) {
						System.out.print(" [*] ");
						count[j]++;
					}
					if(j < howmany) {
						System.out.print(String.format("%3d  ", j + 1));
					}
				}
				System.out.println();
		}		
		
		System.out.println(Arrays.toString(count));
	}
}
