package com.belnelor.keypad.modules;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Colour reduction: drops the low bits of each channel until at most maxColors colours remain.
 */
public class ImageQuantize {

	/**
	 * @param pixels ARGB pixels [x][y], rewritten in place to indexes into the returned palette
	 * @return the ARGB palette
	 */
	public static int[] quantizeImage(int[][] pixels, int maxColors) {
		Map<Integer, Integer> colors = null;
		int mask = 0xFFFFFFFF;
		for (int dropped = 0; dropped <= 8; dropped++) {
			int channel = (0xFF << dropped) & 0xFF;
			mask = (channel << 24) | (channel << 16) | (channel << 8) | channel;
			colors = new LinkedHashMap<Integer, Integer>();
			for (int[] column : pixels) {
				for (int pixel : column) {
					if (!colors.containsKey(pixel & mask)) {
						colors.put(pixel & mask, colors.size());
					}
				}
			}
			if (colors.size() <= maxColors) {
				break;
			}
		}
		int[] palette = new int[colors.size()];
		for (Map.Entry<Integer, Integer> entry : colors.entrySet()) {
			palette[entry.getValue()] = entry.getKey();
		}
		for (int[] column : pixels) {
			for (int y = 0; y < column.length; y++) {
				column[y] = colors.get(column[y] & mask);
			}
		}
		return palette;
	}
}
