/*
 * Renders a theme's keypad or keyboard as one BufferedImage from the theme's cut images.
 * synthesize picks the keypad or keyboard builder from TYPE and fills missing arguments with
 * defaults. Each builder branches on keypadVersion. "v2" copies one prebuilt image onto a canvas.
 * "v3" reads key positions stored in the session as text. Any other value decrypts coordsInfo into
 * JSON and turns it into rectangles with KeyPadCoordinate. On the v3 and default paths, the
 * background panels are drawn first and each key image is drawn over them at its coordinate.
 */
package com.belnelor.keypad.modules;

import com.belnelor.common.json.JSONParser;
import com.belnelor.keypad.model.KeyPadButton;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.keypad.model.ThemeKeyboardInfo;
import com.belnelor.keypad.model.ThemeKeypadInfo;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.util.EncryptUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ImageSynthesizer {
	public enum TYPE { 
    	KEYPAD, KEYBOARD, LOWER, UPPER, SPECIAL
    }
    
	/**
	 * Ten digits, then 26 letters in keyboard row order: 10, 9 and 7 letters per row.
	 */
	public static final String[] KEY_LIST_NUMBER = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
	public static final String[] KEY_LIST_ALPHABET = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m" };

    /**
     * The shorter overloads all pass down to the seven-argument form. Missing values become
     * usePreviewImg false, inputName "" and null for version, coordsInfo and session. With the
     * defaults, a KEYPAD call takes the default path, finds inputName empty, prints an error and
     * returns only the backgrounds.
     */
    public static BufferedImage synthesize(TYPE type, String themeid) {
        return synthesize(type, themeid, false, "", null, null, null);
    }
    
    public static BufferedImage synthesize(TYPE type, String themeid, boolean usePreviewImg) {
        return synthesize(type, themeid, usePreviewImg, "", null, null, null);
    }
    
    public static BufferedImage synthesize(TYPE type, String themeid, boolean usePreviewImg, String inputName) {
        return synthesize(type, themeid, usePreviewImg, inputName, null, null, null);
    }
    
    public static BufferedImage synthesize(TYPE type, String themeid, boolean usePreviewImg, String inputName, String keypadVersion) {
        return synthesize(type, themeid, usePreviewImg, inputName, keypadVersion, null, null);
    }
    
    /** TYPE이 KEYPAD이면 키패드 이미지를, 그 외에는 키보드 이미지를 만든다. **/
    public static BufferedImage synthesize(TYPE type, String themeid, boolean usePreviewImg, String inputName, String keypadVersion, String coordsInfo, PluginFreeSession session) {        
        // Only KEYPAD goes to makeKeyPad. KEYBOARD, LOWER, UPPER and SPECIAL all build the
        // keyboard image.
        if(TYPE.KEYPAD == type){
            return makeKeyPad(themeid, usePreviewImg, inputName, keypadVersion, coordsInfo, session);
        }else{
        	return makeKeyBoard(themeid, usePreviewImg, inputName, keypadVersion, coordsInfo, session);
        }
    }
    
    /**
     * 테마 아이디를 받아와서 키패드를 생성하는 함수 
     * @param themeid 테마 아이디
     * @return 키패드 이미지
     */
    private static BufferedImage makeKeyPad(String themeid, boolean usePreviewImg, String inputName, String keypadVersion, String coordsInfo, PluginFreeSession session) {

		KeyPadInitializer initializer = KeyPadInitializer.getInstance();
		KeyPadTheme theme = initializer.theme(themeid);
		ThemeKeypadInfo info = theme.getKeyPadInfo();
		// In v2 no key positions are used: the whole theme image is drawn once at 0,0.
		// usePreviewImg swaps in the preview image.
		if ("v2".equals(keypadVersion)) {
			Image image = info.getImage();
			if (usePreviewImg) {
				image = info.getPreviewImage();
			}
			// The canvas takes the image file's size, not imageSize, so the drawn image fills it
			// at its native size.
			BufferedImage bi = new BufferedImage(
					info.getImageFileSize().width(), info.getImageFileSize()
							.height(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D big = bi.createGraphics();
			big.drawImage(image, 0, 0, null);
			return bi;
		} else if ("v3".equals(keypadVersion)){
			int backgroundX = info.getImageSize().x();
			int backgroundY = info.getImageSize().y();
			// The canvas is two panels wide. The normal background goes at x=0 and the preview
			// background at x=backgroundX, so a 300-wide panel puts the second at x=300.
			BufferedImage bi = new BufferedImage(backgroundX*2, backgroundY, BufferedImage.TYPE_INT_ARGB);
			Graphics2D big = bi.createGraphics();
			big.drawImage(theme.cutImages("KP_BACKGROUND"), 0, 0, null);
			big.drawImage(theme.cutImages("PRE_KP_BACKGROUND"), backgroundX, 0, null);
			//coord
			if(inputName != null && !inputName.equals("")){
				//세션 coord정보 꺼내기
				Map<String, String> keypadSession = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
				String storedCoords = keypadSession.get("SESSION_COORDS_" + inputName);
				// Drops the first and last characters of the stored text, so a stored "{A=5,7}"
				// becomes "A=5,7".
				String sessionCoords = storedCoords == null ? null : storedCoords.substring(1, storedCoords.length() - 1);
				// With no stored coordinates, the exception is created and caught on the spot. Its
				// message is printed, and the image with only the two backgrounds is returned.
				if(sessionCoords == null || sessionCoords.isEmpty()){
					try {
						throw new PluginFreeException("ERROR", "["+inputName+"] \uc785\ub825\uc591\uc2dd\uc758 \uc774\ubbf8\uc9c0 \uc88c\ud45c\uac00 \uc138\uc158\uc5d0 \uc800\uc7a5\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
					} catch (PluginFreeException e) {
						System.out.println(e.getMessage());
						return bi;
					}
				}
				//좌표로 이미지 그리기
				String[] sessionCoordsArr = sessionCoords.split(" ");
				for(int i = 0; i < sessionCoordsArr.length; i++){
					String[] map = sessionCoordsArr[i].split("=");
					String key = map[0];
			    	String value = map[1];
			    	String[] valueArr = value.split(",");
			    	String valueX = valueArr[0];
			    	String valueY = valueArr[1];
			    	// Every key containing KP_NUMBER_BLANK is drawn with the one shared blank
			    	// image, so numbered blank slots need no images of their own.
			    	if(key.indexOf("KP_NUMBER_BLANK") > -1)
			    		key = "KP_NUMBER_BLANK";
			    	big.drawImage(theme.cutImages(key), Integer.parseInt(valueX), Integer.parseInt(valueY), null);
				}			
				return bi;				
			}else{
				try {
					throw new PluginFreeException("ERROR", "\uc785\ub825\uc591\uc2dd \ud30c\ub77c\ubbf8\ud130\uac00 null\uc77c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				} catch (PluginFreeException e) {
					System.out.println(e.getMessage());
					return bi;
				}								
			}
		} else {
		    // Default path, taken when keypadVersion is null or not v2 or v3. It draws the same
		    // two backgrounds as v3, but key positions come from coordsInfo instead of the
		    // session.
		    int backgroundX = info.getImageSize().x();
		    int backgroundY = info.getImageSize().y();
		    BufferedImage bi = new BufferedImage(backgroundX*2, backgroundY, BufferedImage.TYPE_INT_ARGB);
		    Graphics2D big = bi.createGraphics();
		    big.drawImage(theme.cutImages("KP_BACKGROUND"), 0, 0, null);
		    big.drawImage(theme.cutImages("PRE_KP_BACKGROUND"), backgroundX, 0, null);
		    //coord
		    if(inputName != null && !inputName.equals("")){
		    	//암호화된 좌표 정보 복호화
		    	try{
		    		// Any failure in decryption, parsing or coordinate building is printed and
		    		// rethrown, so no partly drawn image is returned.
		    		String plain = EncryptUtil.decrypt(coordsInfo);
		    		Map<String, Object> json = (Map<String, Object>) new JSONParser().parse(plain);
		    		// KeyPadCoordinate maps each key name to a rectangle. Only the rectangle's x
		    		// and y are used below, as the draw position of the cut image.
		    		Map<String , KeyPadRect> coords = KeyPadCoordinate.makeKeypadCoords (theme, json);
		    		Iterator it = coords.keySet().iterator();
		    		// Images are drawn in the map's key order, so where rectangles overlap the
		    		// later key covers the earlier one.
		    		while (it.hasNext()){
		    			String key = (String)it.next();
		    			KeyPadRect rect = coords.get(key);
		    			if(key.indexOf("KP_NUMBER_BLANK") > -1)
		    				key = "KP_NUMBER_BLANK";
		    			big.drawImage(theme.cutImages(key), rect.x(), rect.y(), null);
		    		}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		throw new IllegalStateException(e);
		    	}
			    return bi;
		    }else{
				// With an empty inputName, coordsInfo is never decrypted. The message is printed
				// and the background-only image is returned.
				try {
					throw new PluginFreeException("ERROR", "\uc785\ub825\uc591\uc2dd \ud30c\ub77c\ubbf8\ud130\uac00 null\uc77c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				} catch (PluginFreeException e) {
					System.out.println(e.getMessage());
					return bi;
				}								
		    }
		    
		}
	}
    
    /**
     * 테마 아이디를 받아와서 키보드를 생성하는 함수 
     * @param themeid 테마 아이디
     * @return 키보드 이미지
     */
    private static BufferedImage makeKeyBoard(String themeid, boolean usePreviewImg, String inputName, String keypadVersion, String coordsInfo, PluginFreeSession session) {
        // Follows the same version branching as makeKeyPad, but the canvas is three panels tall
        // and key names are normalized more widely before lookup.
        KeyPadInitializer initializer = KeyPadInitializer.getInstance();
        KeyPadTheme theme = initializer.theme(themeid);
        ThemeKeyboardInfo info = theme.getKeyboardInfo();
        if("v2".equals(keypadVersion)){
            Image image = null;
        	if(usePreviewImg){
        		image = info.getPreviewImage();
        	}else{
        		image = info.getImage();
        	}        	
            
            BufferedImage bi = new BufferedImage(info.getImageFileSize().width(), info.getImageFileSize().height(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D big = bi.createGraphics();
            big.drawImage(image, 0, 0, null);
            return bi;
        } else if("v3".equals(keypadVersion)){
        	int backgroundX = info.getImageSize().x();
        	int backgroundY = info.getImageSize().y();
        	
        	// The canvas is two panels wide and three tall. A 400x150 panel gives an 800x450
        	// canvas, with background rows at y 0, 150 and 300.
        	BufferedImage bi = new BufferedImage(backgroundX*2, backgroundY*3, BufferedImage.TYPE_INT_ARGB);
        	Graphics2D big = bi.createGraphics();
        	// The six calls tile the normal background down the left column and the preview
        	// background down the right column. Keys are drawn after them so they appear on top.
        	big.drawImage(theme.cutImages("KB_BACKGROUND"), 0, 0, null);
        	big.drawImage(theme.cutImages("KB_BACKGROUND"), 0, backgroundY, null);
        	big.drawImage(theme.cutImages("KB_BACKGROUND"), 0, backgroundY*2, null);
        	big.drawImage(theme.cutImages("PRE_KB_BACKGROUND"), backgroundX, 0, null);
        	big.drawImage(theme.cutImages("PRE_KB_BACKGROUND"), backgroundX, backgroundY, null);
        	big.drawImage(theme.cutImages("PRE_KB_BACKGROUND"), backgroundX, backgroundY*2, null);
        	
        	//coord
        	//세션 coord정보 꺼내기
        	Map<String, String> keypadSession = (Map<String, String>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
        	String storedCoords = keypadSession.get("SESSION_COORDS_" + inputName);
        	String sessionCoords = storedCoords == null ? null : storedCoords.substring(1, storedCoords.length() - 1);
        	// Missing or empty stored coordinates return the image with only backgrounds after
        	// printing the message.
        	if(sessionCoords == null || sessionCoords.isEmpty()){
        		try {
					throw new PluginFreeException("ERROR", "["+inputName+"] \uc785\ub825\uc591\uc2dd\uc758 \uc774\ubbf8\uc9c0 \uc88c\ud45c\uac00 \uc138\uc158\uc5d0 \uc800\uc7a5\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
				} catch (PluginFreeException e) {
					System.out.println(e.getMessage());
					return bi;
				}				
        	}
        	//좌표로 이미지 그리기
        	String[] sessionCoordsArr = sessionCoords.split(" ");
        	for(int i = 0; i < sessionCoordsArr.length; i++){
	        	String[] map = sessionCoordsArr[i].split("=");
	        	String key = map[0];
	        	String value = map[1];
	        	String[] valueArr = value.split(",");
	        	String valueX = valueArr[0];
	        	String valueY = valueArr[1];
	        	// Any key containing KB_ALPHA_BLANK uses one shared blank image. Keys matching the
	        	// listed markers lose their last two characters, while other keys are looked up
	        	// unchanged.
	        	if(key.indexOf("KB_ALPHA_BLANK") > -1){
	        		key = "KB_ALPHA_BLANK";
	        	}else if(key.indexOf("_NUMBER_") > -1 ||
	        			key.indexOf("_CLOSE_") > -1 ||
	        			key.indexOf("_ENTER_") > -1 ||
	        			key.indexOf("_LOGO_") > -1 ||
	        			key.indexOf("_SHIFT_") > -1 ||
	        			key.indexOf("_SPACE_") > -1 ||
	        			key.indexOf("_DELETE_") > -1 ||
	        			key.indexOf("_CLEAR_") > -1 ||
	        			key.indexOf("_REFRESH_") > -1 ||
	        			key.indexOf("_SPECIAL_ON") > -1 ||
	        			key.indexOf("_SPECIAL_OFF") > -1){//kb_alpha_remember 같이 그대로 쓰는 키도 있음
	        		// For example, a key ending in "_SHIFT_01" is looked up with "_SHIFT_", so
	        		// every copy shares one cut image.
	        		key = key.substring(0, key.length()-2);
	        	}
	        	/** 확장 버튼 아이디가 포함된 키는 뒤의 인덱스 접미사(2자)를 잘라 같은 이미지를 사용한다. */
	        	Vector<KeyPadButton> extendButtons = info.getExtendButtons();
	        	// The trim runs once for each extend button whose id appears in the key. A key
	        	// that matches two ids loses four characters, and a key already trimmed above can
	        	// be trimmed again.
	        	if(extendButtons != null && extendButtons.size() > 0){
	        		for (Iterator iterator = extendButtons.iterator(); iterator.hasNext();) {
						KeyPadButton info1 = (KeyPadButton) iterator.next();
						if(key.indexOf(info1.id()) > -1)
							key = key.substring(0, key.length()-2);
					}
	        	}
	        	// Whatever name results must be one that theme.cutImages knows, or the lookup
	        	// decides what gets drawn.
	        	big.drawImage(theme.cutImages(key), Integer.parseInt(valueX), Integer.parseInt(valueY), null);
			}
        	return bi;
        } else {
            // Default path: the same six-panel background as v3, with key positions from decrypted
            // coordsInfo.
            int backgroundX = info.getImageSize().x();
            int backgroundY = info.getImageSize().y();
            BufferedImage bi = new BufferedImage(backgroundX*2, backgroundY*3, BufferedImage.TYPE_INT_ARGB);
            Graphics2D big = bi.createGraphics();
            big.drawImage(theme.cutImages("KB_BACKGROUND"), 0, 0, null);
            big.drawImage(theme.cutImages("KB_BACKGROUND"), 0, backgroundY, null);
            big.drawImage(theme.cutImages("KB_BACKGROUND"), 0, backgroundY*2, null);
            big.drawImage(theme.cutImages("PRE_KB_BACKGROUND"), backgroundX, 0, null);
            big.drawImage(theme.cutImages("PRE_KB_BACKGROUND"), backgroundX, backgroundY, null);
            big.drawImage(theme.cutImages("PRE_KB_BACKGROUND"), backgroundX, backgroundY*2, null);
            
          //coord
          try{
        	  // This path decrypts coordsInfo without checking inputName. Any exception is printed
        	  // and rethrown.
        	  String plain = EncryptUtil.decrypt(coordsInfo);
        	  Map<String, Object> json = (Map<String, Object>) new JSONParser().parse(plain);
        	  // makeKeyboardCoords builds the name-to-rectangle map that is drawn below in map key
        	  // order.
        	  Map<String , KeyPadRect> coords = KeyPadCoordinate.makeKeyboardCoords (theme, json);
        	  Iterator it = coords.keySet().iterator();
      		  while (it.hasNext()){
      			String key = (String)it.next();
      			KeyPadRect rect = coords.get(key);
      			// Uses the same name normalization as the v3 path, so both paths ask cutImages for
      			// the same image names.
      			if(key.indexOf("KB_ALPHA_BLANK") > -1){
      				key = "KB_ALPHA_BLANK";
      		    }else if(key.indexOf("_NUMBER_") > -1 ||
	        				key.indexOf("_CLOSE_") > -1 ||
	        				key.indexOf("_ENTER_") > -1 ||
	        				key.indexOf("_LOGO_") > -1 ||
	        				key.indexOf("_SHIFT_") > -1 ||
	        				key.indexOf("_SPACE_") > -1 ||
	        				key.indexOf("_DELETE_") > -1 ||
	        				key.indexOf("_CLEAR_") > -1 ||
	        				key.indexOf("_REFRESH_") > -1 ||
	        				key.indexOf("_SPECIAL_ON") > -1 ||
	        				key.indexOf("_SPECIAL_OFF") > -1){//kb_alpha_remember 같이 그대로 쓰는 키도 있음
	      			key = key.substring(0, key.length()-2);
              	}
	        	/** 확장 버튼 아이디가 포함된 키는 뒤의 인덱스 접미사(2자)를 잘라 같은 이미지를 사용한다. */
	        	Vector<KeyPadButton> extendButtons = info.getExtendButtons();
	        	if(extendButtons != null && extendButtons.size() > 0){
	        		for (Iterator iterator = extendButtons.iterator(); iterator.hasNext();) {
						KeyPadButton info1 = (KeyPadButton) iterator.next();
						if(key.indexOf(info1.id()) > -1)
							key = key.substring(0, key.length()-2);
					}
	        	}
      			// Each key image is placed at its rectangle's x and y. The width and height of the
      			// rectangle are not used.
      			big.drawImage(theme.cutImages(key), rect.x(), rect.y(), null);
      		  }	  
      	  }catch(Exception e){
      		e.printStackTrace();
      		throw new IllegalStateException(e);
      	  }
            return bi;
        }
    }       
}
