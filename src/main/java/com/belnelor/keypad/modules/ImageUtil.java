package com.belnelor.keypad.modules;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * 이미지 관련 유틸리티
 */
public class ImageUtil {

	/**
	 * 이미지를 2차원 배열의 픽셀로 변환한다.
	 * @param img 이미지
	 * @return 픽셀로 변환된 이미지 데이터(2차원 int 배열)
	 */
    private static int [][] getPixels(Image img) {
        // The width and height must already be known, since both are used to size the pixel
        // buffer.
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        int [] pix = new int[w * h];
        PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pix, 0, w);
        // The grab result and any interruption are ignored. Pixels that were not grabbed stay 0.
        try { if(!pg.grabPixels());
        } catch (InterruptedException e) { }
        
        // Indexed [x][y], while pix is row-major. For w=4, the pixel (1,2) comes from
        // pix[2*4+1]=pix[9].
        int[][] pixels = new int[w][h];

        for(int x = w; x-- > 0; )
            for(int y = h; y-- > 0; ) {
                pixels[x][y] = pix[y * w + x];
            }

        return pixels;
    }

    /**
     * 팔레트 인덱스로 된 픽셀 데이터로 이미지를 만든다.
     * @param palette 팔레트 배열
     * @param pixels 팔레트 인덱스가 담긴 2차원 int 배열
     * @return 생성된 이미지
     */
    private static Image makeImage(int [] palette, int [][] pixels) {
        int w = pixels.length;
        // pixels must have at least one column, or pixels[0] throws.
        int h = pixels[0].length;
        int [] pix = new int[w * h];

        for(int x = w; x-- > 0; ) {
            for(int y = h; y-- > 0; ) {
                // Each stored value must be a valid index into palette.
                pix[y * w + x] = palette[pixels[x][y]];
            }
        }

        return makeImage(w, h, pix);
    }
    
    /**
     * 픽셀 데이터로 이미지를 만든다.
     * @param pixels 픽셀 데이터가 담긴 2차원 int 배열
     * @return 생성된 이미지
     */
    private static Image makeImage(int [][] pixels) {
        int w = pixels.length;
        int h = pixels[0].length;
        int [] pix = new int[w * h];

        for(int x = w; x-- > 0; ) {
            for(int y = h; y-- > 0; ) {
                pix[y * w + x] = pixels[x][y];
            }
        }

        return makeImage(w, h, pix);
    }
    
    /**
     * pix 배열로부터 이미지를 만든다.
     * @param w 이미지 너비
     * @param h 이미지 높이
     * @param pix 픽셀 데이터
     * @return 생성된 이미지
     */
    private static Image makeImage(int w, int h, int[] pix) {
        // A new Frame is created on every call. In a headless environment this throws, and
        // reduceImage then returns the original image.
        Component frm = new Frame();

        return frm.createImage(new MemoryImageSource(w, h, pix, 0, w));
    }
	
	/**
	 * 이미지의 색상 수를 줄인다. 실패하면 원본 이미지를 돌려준다.
	 * @param img 원본 이미지
	 * @param reducecolor 줄일 색상 수
	 * @return 색상 수가 줄어든 이미지
	 */
	public static Image reduceImage(Image img, int reducecolor) {
	    
	    // ret stays the original image if any step below throws.
	    Image ret = img;

	    try{
		    int[][] pixels = getPixels(img);
		    int[] palette = ImageQuantize.quantizeImage(pixels, reducecolor);
		    ret = makeImage(palette, pixels);
	    }catch(Exception e){
	    }
	    
	    return ret;
	}
}
