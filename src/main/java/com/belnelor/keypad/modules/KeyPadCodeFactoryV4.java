/*
 * Builds the JSON-shaped text that describes an on-screen keypad or keyboard for the setting
 * passed in at construction. make() picks the layout from the setting's UI type: a ten-digit
 * keypad, or a keyboard with lower, upper and special layers in a Latin or Korean variant. Each
 * builder first works out per-digit commands and display orders, then asks KeyPadCoordinate for
 * button rectangles keyed by names such as KP_NUMBER_3. It then appends an info block, sorted
 * button arrays and, when mapping is on, an encrypted table that pairs key codes with commands.
 * The private helpers format commands, labels and small JSON fragments, reading the setting and
 * the inherited policy and nsKeypad throughout.
 */
package com.belnelor.keypad.modules;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.keypad.KeyPadConst;
import com.belnelor.keypad.model.KeyPadButton;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.keypad.model.KeyPadSourceRect;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.keypad.model.ThemeKeyboardInfo;
import com.belnelor.keypad.model.ThemeKeypadInfo;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.crypto.ShortBufferException;

/**
 * Subclass of KeyPadCodeFactory whose only public entry points are make() and the static
 * getErrorCode(); each make() call builds its output from fresh local state, so the instance keeps
 * nothing between calls.
 */
public class KeyPadCodeFactoryV4 extends KeyPadCodeFactory {
	
	/**
	 * Only hands the setting to the superclass; setting, policy and nsKeypad are used by every
	 * method here but are not declared in this class.
	 */
	protected KeyPadCodeFactoryV4(KeyPadSetting setting) {
		super(setting);
	}
	
	@Override
	public String make() {
		StringBuilder builder = new StringBuilder();
		if ("b".equals(setting.getUiType())) {
			builder.append(makeKeyboard());
		}else if ("k".equals(setting.getUiType())) {
			builder.append(makeKeyboard(true));
		}else {
			builder.append(makeKeypad());
		}
		return builder.toString();
	}
	
	/**
	 * Produces the numeric keypad document: a top-level object with an "info" block, one "items"
	 * entry with id "number", and, when mapping is enabled, an "actionItems" string.
	 */
	private StringBuilder makeKeypad() {
		KeyPadTheme theme = setting.getTheme();
		ThemeKeypadInfo info = theme.getKeyPadInfo();
		// An exception from setRandom is swallowed, so the build goes on even when the random key
		// cannot be applied.
		KeySecurityNumber kp = new KeySecurityNumber();
		try {
			kp.setRandom(setting.getRandomKey());	
		} catch (Exception e) { }
		
		// The arrangement for the kps image index is copied before use, so nothing done here can
		// alter the array the initializer returned.
		int imageIndex = setting.getKps().getKeypadImageIndex();
		int[] arrangement = KeyPadInitializer.getInstance().getMixedValue(imageIndex);
		int[] numbers  = copyArray(arrangement);
		// Reorders source slots so that positions 4 and 5 are swapped when reading the
		// arrangement; only the first ten entries are read, because the loop below stops at idx 9.
		int[] dataIndex= new int[] { 0, 1, 2, 3, 5, 4, 6, 7, 8, 9, 0 };
		
		List<String> commands 		 = new ArrayList<String>();
		List<Integer> ariaLabels 	 = new ArrayList<Integer>();
		Map<String, Integer> indexMap= new HashMap<String, Integer>();
		// Declared outside the loop because its value after the final pass (idx 9, commandIndex 0)
		// is reused later as the fallback text for dummy blank buttons.
		String replace = "";
		// Builds three parallel lists keyed by idx: a put command, an aria value from getNumberAt,
		// and an entry in indexMap from each arrangement value back to its idx.
		for( int idx=0; idx<10; idx++ ) {
			replace = "*";
			// Maps idx 0..8 to digits 1..9 and idx 9 to digit 0, so each list below is ordered
			// 1,2,...,9,0. Example: idx 4 gives commandIndex 5.
			int commandIndex = (idx+1)%10;
			if ("p".equals(setting.getActionType()) ) {
				replace = "*";
			}else if ("a".equals(setting.getActionType())) {
				// In "a" mode only digits 1 to 4 and 6 show their real value; every other digit
				// keeps the "*" set at the top of the pass. Example: commandIndex 0 leaves replace
				// as "*".
				if (commandIndex >= 1 && commandIndex <=4 || commandIndex == 6) replace = "" + kp.getNumberAt(commandIndex);
			}else if("n".equals(setting.getActionType())) {
				replace = "" + kp.getNumberAt(commandIndex) ;
			}else if("m".equals(setting.getActionType())) {
				replace = "" + kp.getNumberAt(commandIndex) ;
			}else {
				// Any action type not named above, null included, shows "1" for every digit.
				replace = "1";
			}
			String command = makePutCommand(setting.makeSecureString(commandIndex), replace);
			commands.add(command);
			ariaLabels.add(kp.getNumberAt(commandIndex));
			// Example: if idx 4 reads dataIndex[4] = 5 and numbers[5] is 8, then "NUM8" maps to 4.
			// Duplicate arrangement values overwrite earlier entries.
			indexMap.put("NUM" + numbers[dataIndex[idx]], idx);
		}
		
		// Identity order by default, so button slot i shows the digit at list position i.
		int[] viewIndex = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		if ("full".equals(info.getMode())) {
			// In "full" mode the display order comes from the initializer's value for index -1.
			viewIndex  = KeyPadInitializer.getInstance().getMixedValue(-1);
		}else if("none".equals(info.getMode())) {
			for( int i=0; i<10; i++) {
				// In "none" mode slot i shows the list position whose arrangement value equals
				// digit (i+1)%10. Every key NUM0..NUM9 must be in indexMap, or the unboxing
				// throws.
				viewIndex[i] = indexMap.get("NUM" + ((i+1)%10)).intValue();
			}
		}
		
		// The coordinate step gets the display order and aria values; its map feeds both the image
		// path and the named rectangles read by the button loops below.
		Map<String, Object> coordsInfo 		 = new KeyPadCoordinate(setting, viewIndex, ariaLabels).makeKeypadCoords();
		Map<String, KeyPadRect> kpdCoords = KeyPadCoordinate.makeKeypadCoords(setting.getTheme(), coordsInfo);
		
		StringBuilder builder = new StringBuilder();
		StringBuilder mapBuilder = null;
		Map<String, ArrayList<String[]>> actionMap = null;
		
		builder.append("{\n");
		builder.append("	\"info\" : {\n");
		builder.append("		\"keypadUuid\" : \"" + nsKeypad + "\"\n");
		builder.append("		, \"type\" : \"keypad\"\n");
		// The image path is built with page 0 and the "v4" tag, from the same coordinate info used
		// for the buttons.
		builder.append("		, \"src\" : \"" + setting.makeImagePath(0, "v4", nsKeypad, coordsInfo) + "\"\n");
		
		String[] inputs 	= setting.getInputNames();
		String   padinfo 	= setting.getKeypadInfoParameter();
		
		builder.append("		, \"inputs\" : {\n");
		// The hash input name is "__KH_" followed by nsKeypad; the info input, added only when at
		// least one input name exists, uses "__KI_" and the first name.
		builder.append("			  \"hash\" : \"__KH_" + nsKeypad+  "\"\n");
		builder.append("			, \"useyn\" : \"" + setting.getUseYnInput() +  "\"\n");
		if (inputs.length > 0) {
			builder.append("			, \"info\" : \"__KI_" + inputs[0] +  "\"\n");
		}
		
		if ("t".equals(setting.getUseYnType())) {
			builder.append("			, \"toggle\" : \"" + setting.getUseYnToggle() +  "\"\n");
			builder.append("			, \"toggleon\" : \"" + setting.getUseYnToggleOnPath() +  "\"\n");
			builder.append("			, \"toggleoff\" : \"" + setting.getUseYnToggleOffPath() +  "\"\n");
		}
		
		builder.append("		}\n");
		// Example: inputs {"a","b"} yield __KH_ns, __KH_ns1, __KI_a, __KH_ns2, __KI_b. A single
		// input yields only __KH_ns and __KI_ for that input, and no inputs yield just __KH_ns.
		builder.append("		, \"dynamic\" : [\n");
		builder.append("			  {\"k\" : \"__KH_" + nsKeypad + "\", \"v\" : \"\"} \n");
		for( int i=0; i<inputs.length; i++ ) {
			if (inputs.length > 1) {
				builder.append("			, {\"k\" : \"__KH_" + nsKeypad + (i+1) + "\", \"v\" : \"\"} \n");
			}
			builder.append("			, {\"k\" : \"__KI_" + inputs[i] + "\", \"v\" : \"" + padinfo + "\"} \n");
		}
		builder.append("		]\n");
		builder.append("		, \"iw\" : " + info.width() +", \"ih\" : " + info.height() + "\n");
		builder.append("		, \"tw\" : " + info.getImageFileSize().width() +", \"th\" : " + info.getImageFileSize().height() + "\n");
		// The show type maps to a block mode through codeBlockMode; "blankmode" repeats the
		// theme's keypad mode ("full", "none" or another value).
		builder.append("		, \"mode\" : \"" + codeBlockMode(setting.getShowType()) + "\"\n");
		builder.append("		, \"focusmode\" : \"" + policy.getFocusMode() + "\"\n");
		builder.append("		, \"blankmode\" : \"" + info.getMode() + "\"\n");
		// The "n" keys take the theme's focus colors and the "f" keys take the default colors.
		builder.append("		, \"color\" : {\"nfc\" : \"" + theme.getFocusTextColor() +  "\", \"nbc\" : \"" + theme.getFocusColor() + "\"" 
		                       + ", \"ffc\" : \"" + theme.getDefaultTextColor() + "\", \"fbc\" : \"" + theme.getDefaultColor() + "\"}\n");
		
		if(policy.isUseTouchEvent()) {
			// Only the exact mode "single" is passed through; any other mode is written as
			// "default". getTouchEventMode() must not return null here, or equals throws.
			if(policy.getTouchEventMode().equals("single") ){
				builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor()	 + "\", \"touchEventMode\" : \"" + policy.getTouchEventMode() + "\" }\n");
			}else{
				builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor()	 + "\", \"touchEventMode\" : \"default\" }\n");
			}
		}else {
				builder.append("		, \"touch\" : { \"use\" : false }\n");
		}
		
		// A usePreview of "off" in any case turns preview off. Otherwise it is on when the policy
		// enables it or usePreview is "on". Example: policy off and usePreview "ON" gives preview
		// on.
		if (!"off".equalsIgnoreCase(setting.getUsePreview()) && 
			(policy.getPreview() || "on".equalsIgnoreCase(setting.getUsePreview()))) {
			String previewBorder = setting.getTheme().getPreviewBorder();
			builder.append("		, \"preview\" : { \"use\" : true, \"style\" : \"" + previewBorder + "\" }\n");
		}else{
			builder.append("		, \"preview\" : { \"use\" : false }\n");
		}
		
		if (info.isUseText()) {
			builder.append("		, \"text\" : { \"use\" : true, \"dx\" : " 
						+ info.getTextDivPosition()[0]	 
						+ ", \"dy\" : " + info.getTextDivPosition()[1]
						+ ", \"dw\" : " + info.getTextDivSize()[0]
						+ ", \"dh\" : "  + info.getTextDivSize()[1] 
						+ ", \"style\" : \"" + info.getTextDivStyle() 
						+ "\", \"spanStyle\" : \"" + info.getSpanStyle() 
						+ "\", \"spanFontSize\" : \"" + info.getSpanFontSize() 
						+ "\" }\n");
		}else {
			builder.append("		, \"text\" : { \"use\" : false }\n");
		}
		
		// Resizing is reported only for show type "l" with resizing enabled in the policy;
		// otherwise the ratio is fixed at 100.
		if ("l".equals(setting.getShowType()) && policy.isResize() ) {
			builder.append("		, \"resize\" : true, \"resizeRadio\" : " + policy.getResizePercent()+ "\n");
		}else {
			builder.append("		, \"resize\" : false, \"resizeRadio\" : 100" + "\n");
		}
		
		builder.append("		, \"position\" : {\n"); 
		builder.append("			  \"x\" : \"" + setting.getPositionTypeX() + "\", \"deltax\" : " + setting.getDeltaX() + "\n");
		builder.append("			, \"y\" : \"" + setting.getPositionTypeY() + "\", \"deltay\" : " + setting.getDeltaY() + "\n");
		builder.append("		}\n"); 
		// A non-blank check function wins. Double quotes in it are escaped and CR/LF line breaks
		// removed so it fits in one quoted value. Otherwise the initializer's policy default picks
		// "hideall", "hide" or, for anything else, "submit".
		if (!StringUtil.isBlank(setting.getCheckFunction())) {
			String function = setting.getCheckFunction()
							.replace("\"", "\\\"")
							.replace("\r\n", "")
							.replace("\n", "");
			builder.append("		, \"enter\" : \"function:" + function + "\"\n");
		}else if ("HIDEALL".equals(
				KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
			builder.append("		, \"enter\" : \"hideall\"\n");
		}else if ("HIDESELF".equals(
				KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
			builder.append("		, \"enter\" : \"hide\"\n");
		}else {
			builder.append("		, \"enter\" : \"submit\"\n");
		}
		
		if (theme.isEnableShift()) {
			builder.append("		, \"shift\" : true\n");
		}else {
			builder.append("		, \"shift\" : false\n");
		}
		
		if (theme.isEnableCapsLock()) {
			builder.append("		, \"capslock\" : true\n");
		}else {
			builder.append("		, \"capslock\" : false\n");
		}
		
		// Layout numbers come straight from the theme's keypad info. The blank entry pairs a
		// default-constructed source rectangle with the theme's KP_NUMBER_BLANK image rectangle.
		builder.append("		, \"coords\" : {\n");
		builder.append("			  \"sx\" : " + info.getStartXY().x() + ", \"sy\" : " + info.getStartXY().y() + "\n");
		builder.append("			, \"bw\" : " + info.getButtonSize().width() + ", \"bh\" : " + info.getButtonSize().height() + "\n");
		builder.append("			, \"mx\" : " + info.getMargin().x() + ", \"my\" : " + info.getMargin().y() + "\n");
		builder.append("			, \"count\" : {\n");
		builder.append("				  \"line\" : " + info.getLineCount() + "\n");
		builder.append("				, \"button\" : " + toJson(info.getButtonCount()) + "\n");
		builder.append("				, \"blank\" : " + toJson(info.getBlankCount()) + "\n");
		builder.append("			} \n");
		builder.append("			, \"margin\" : {\n");
		builder.append("				\"left\" : " + toJson(info.getMarginLeft()) + "\n");
		builder.append("				, \"top\" : " + toJson(info.getMarginTop()) + "\n");
		builder.append("			} \n");
		builder.append("			, \"blank\" : {\"type\" : \"blank\", \"mode\" : \""+ info.getBlankMode() + "\", \"coord\" : " 
		                        + new KeyPadSourceRect().toJson() + ", \"image\" : " 
				                + theme.imageCoords("KP_NUMBER_BLANK").toJson() + "}\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	, \"items\" : [\n");
		builder.append("		{\n");
		builder.append("			\"id\" : \"number\"\n");
		builder.append("			, \"buttons\" : [\n");
		
		// Command, digit, extension and dummy buttons are all collected here first and serialized
		// only after sorting.
		List<SortableKeyPadButton> buttonList = new ArrayList<SortableKeyPadButton>();
		
		String deleteLabel  = getLabel("delete");
		String clearLabel   = getLabel("clear");
		String closeLabel   = getLabel("close");
		String refreshLabel = getLabel("refresh");
		
		buttonList.add(new SortableKeyPadButton(kpdCoords.get("KP_DELETE"), "cmd", deleteLabel, kpdCoords.get("PRE_KP_DELETE"), "action:delete"));
		buttonList.add(new SortableKeyPadButton(kpdCoords.get("KP_CLEAR"),  "cmd", clearLabel,  kpdCoords.get("PRE_KP_CLEAR"),  "action:clear"));
		buttonList.add(new SortableKeyPadButton(kpdCoords.get("KP_REFRESH"),"cmd", refreshLabel,kpdCoords.get("PRE_KP_REFRESH"),"action:refresh"));
		if (KeyPadConst.isCloseType(setting.getShowType())) {
			// The close button is added only for show types that KeyPadConst treats as closable;
			// any exception while building it drops the button and nothing more.
			try { buttonList.add(new SortableKeyPadButton(kpdCoords.get("KP_CLOSE"),  "cmd", closeLabel, kpdCoords.get("PRE_KP_CLOSE"), "action:close")); }catch(Exception e){}
		}
		
		ArrayList<String[]> actionArray = null;
		// The action list exists only when mapping is on; every later add to it is guarded by the
		// same check.
		if(setting.isUseMapping()) {
			actionMap = new HashMap<String, ArrayList<String[]>>();
			actionArray = new ArrayList<String[]>();
		}
		int[] buttonCount = info.getButtonCount();
		int ddx = 0;
		int total = 10;
		// Walks the theme's row counts, with ddx counting slots across rows. The break leaves only
		// the inner loop, but once ddx reaches 10 every later row breaks at once, so at most ten
		// digit buttons are made.
		for( int ydx=0; ydx<buttonCount.length; ydx++ ) {
			int column = buttonCount[ydx];
			for( int cdx=0; cdx<column; cdx++, ddx++) {
				if (ddx >= total) break;
				// The rectangle name uses the digit value, not the slot. Example: viewIndex[0] = 3
				// picks list position 3 (commandIndex 4); if getNumberAt(4) gave 7, the button
				// uses KP_NUMBER_7 and commands[3].
				String viewIdx 			= "" + ariaLabels.get(viewIndex[ddx]);
				KeyPadRect coord 		= kpdCoords.get("KP_NUMBER_" + viewIdx);
				KeyPadRect preCoord 	= kpdCoords.get("PRE_KP_NUMBER_" + viewIdx);
				String command 			= commands.get(viewIndex[ddx]);
				String label 			= setting.isUseAria() ? "" + ariaLabels.get(viewIndex[ddx]) : "";
				String actionLable 		= setting.isUseMapping() ? "" + ariaLabels.get(viewIndex[ddx]) : "";
				String keyCode 			= setting.isUseMapping() ? KeyPadConst.getKeyCode("KOnumberKeyCode", actionLable) : "";
				// A failure building one digit button is swallowed and leaves that digit out; the
				// mapping entry below is still recorded.
				try { buttonList.add(new SortableKeyPadButton(coord, "data", label, preCoord, ""+command+"")); }catch(Exception e){}
				if(setting.isUseMapping()) {
					String[] arr = {keyCode, command};
					actionArray.add(arr);
				}
			}
		}
		
		Vector<KeyPadButton> extendButtons = info.getExtendButtons();
		// Extension buttons are optional. Their rectangles are named "KP_" plus the button id, and
		// their value and label come from getActionString and getActionLabel.
		if (extendButtons != null && extendButtons.size()>0) {
			Iterator<KeyPadButton> iter = extendButtons.iterator();
			while(iter.hasNext()) {
				KeyPadButton extendButton = iter.next();
				KeyPadRect coord 		  = kpdCoords.get("KP_" + extendButton.id());
				KeyPadRect preCoord 	  = kpdCoords.get("PRE_KP_" + extendButton.id());
				String value 	  		  = getActionString(extendButton.value());
				String label              = getActionLabel(extendButton.value());
				// A value beginning with "data" becomes a data button; everything else, including
				// "" and the alert text for an overlong value, becomes a command button.
				if (value.startsWith("data")) {
					buttonList .add(new SortableKeyPadButton(coord, "data", label, preCoord, ""+value+""));
				}else{
					buttonList .add(new SortableKeyPadButton(coord, "cmd",  label, preCoord, ""+value+""));
				}
			}
		}
		
		// Dummy blank buttons fill the theme's blank slots with data buttons whose secure part is
		// random, one per blank counted across all rows. With aria on they carry a fixed Korean
		// label.
		if (policy.isUseDummyBlank()) {
			String label = setting.isUseAria() ? "키패드입력보호" : "";
			// Example: with no policy value and action type "p", the blanks show "*", the replace
			// left over from the final digit pass.
			String blankReplace = !StringUtil.isBlank(policy.getDummyBlankFiledValue()) 
					? policy.getDummyBlankFiledValue() : replace;
			
			int sumCnt = 0;
			for( int i : info.getBlankCount()) { sumCnt += i; }
			
			for( int i=0; i<sumCnt; i++ ) {
				// A fresh random value, passed through sha1, is made for each blank, so no two
				// blanks share a secure part.
				String secure 		= StringUtil.sha1(CipherUtil.getSecureRandom(16));
				String command 		= makePutCommand(secure, blankReplace);
				KeyPadRect coord 	= kpdCoords.get("KP_NUMBER_BLANK_"+i);
				KeyPadRect preCoord = kpdCoords.get("PRE_KP_NUMBER_BLANK_"+i);
				
				buttonList .add(new SortableKeyPadButton(coord, "data", label, preCoord, ""+command+""));
			}
		}
		
		// Collections.sort is stable and uses SortableKeyPadButton's natural ordering, so the
		// order of the add calls above matters only for buttons that compare equal.
		Collections.sort(buttonList);
		
		// The first element gets two spaces and the rest a comma prefix, which keeps the array
		// valid JSON with no trailing comma.
		for( int i=0; i<buttonList.size(); i++ ) {
			SortableKeyPadButton button = buttonList.get(i);
			builder.append("				");
			if ( i == 0 ) {
				builder.append("  ");
			}else{
				builder.append(", ");
			}
			builder.append(button.toString());
		}
		builder.append("			]\n");
		builder.append("		}\n");
		builder.append("	]\n");
		
		// The action list is wrapped as {"action" : [{code : command}, ...]}, encrypted and
		// emitted as one string. The map holds only the "number" key, so one object is written.
		if(setting.isUseMapping()) {
			mapBuilder = new StringBuilder();
			try {
				actionMap.put("number", actionArray);
				String secureKey = CipherUtil.getSecureRandom(32);
				
				// AES in ECB mode with zero padding, keyed by the hex-decoded random string.
				Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO);
				
				cipher.init(Cipher.ENCRYPT, StringUtil.hexDecode(secureKey));
				
				// The JSON key is the literal "action" whatever the map key is; a second map entry
				// would add a second top-level object.
				Set set = actionMap.keySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					String type = (String)iterator.next();
					mapBuilder.append("{");
					mapBuilder.append("\"action\" : [");
					ArrayList<String[]> actionItemList = actionMap.get(type);
					for( int i=0; i<actionItemList.size(); i++ ) {
						String[] actionaStr = actionItemList.get(i);
						String key = actionaStr[0];
						String action = actionaStr[1];
						if ( i == 0 ) {
							mapBuilder.append("{\"" + key + "\" : \"" + action + "\"}");
						}else{
							mapBuilder.append(",{\"" + key + "\" : \"" + action + "\"}");
						}
					}
					mapBuilder.append("]\n");
					mapBuilder.append("}\n");		
				}
				
				// The text is trimmed, so the final newline is not encrypted, and getBytes() uses
				// the platform default charset.
				byte[] encryptBytes = cipher.doFinal(mapBuilder.toString().trim().getBytes());
				// the hex key is sent in front of the encrypted mapping
				builder .append("	, \"actionItems\" : \"" + secureKey +  StringUtil.hexEncode(encryptBytes) + "\"\n");
			} catch (InvalidKeyException e1) {
				// On any failure the stack trace is printed, no "actionItems" line is written, and
				// the closing brace below is still appended.
				e1.printStackTrace();
			} catch (ShortBufferException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		builder.append("}\n");

		return builder;
	}
	
	private StringBuilder makeKeyboard() {
		return makeKeyboard(false);
	}
	
	/**
	 * Builds the three-layer keyboard document: one "info" block with separate letter ("coords")
	 * and number ("coordsNumber") layouts, three "items" lists (lower, upper, special) and an
	 * optional encrypted action table. isKorean switches letter commands and labels to the Hangul
	 * tables.
	 */
	private StringBuilder makeKeyboard(boolean isKorean) {
		KeyPadTheme theme = setting.getTheme();
		ThemeKeyboardInfo info = theme.getKeyboardInfo();
		// The number row uses the keyboard's own number layout, not the keypad layout used by
		// makeKeypad.
		ThemeKeypadInfo keypadinfo = info.getNumberInfo();
		KeySecurityNumber kp = new KeySecurityNumber();
		try {
			// As in the keypad, an exception from setRandom is ignored.
			kp.setRandom(setting.getRandomKey());
		} catch (Exception e) { }
		
		int imageIndex = setting.getKps().getKeypadImageIndex();
		int[] arrangement = KeyPadInitializer.getInstance().getMixedValue(imageIndex);
		int[] numbers  = copyArray(arrangement);
		int[] dataIndex= new int[] { 0, 1, 2, 3, 5, 4, 6, 7, 8, 9, 0 };
		
		List<Integer> ariaLabels 	 = new ArrayList<Integer>();
		List<String> commands 		 = new ArrayList<String>();
		Map<String, Integer> indexMap= new HashMap<String, Integer>();
		String replace = "";
		
		// origin keeps each digit's getNumberAt value as text. The Korean number row takes its
		// code points from these values instead of from commands.
		String[] origin = new String[10];
		for( int idx=0; idx<10; idx++ ) {
			replace = "*";
			int commandIndex = (idx+1)%10;
			// Unlike the keypad there is no "m" branch, so "m" falls to "1". "l" shows real values
			// only when the policy allows plain text.
			if ("p".equals(setting.getActionType())) {
				replace = "*";
			}else if("a".equals(setting.getActionType())) {
				if (commandIndex >= 1 && commandIndex <=4 || commandIndex == 6) replace = "" + kp.getNumberAt(commandIndex);
			}else if("l".equals(setting.getActionType()) && policy.isUsePlainText()) {
				replace = "" + kp.getNumberAt(commandIndex);
			}else if("n".equals(setting.getActionType())) {
				replace = "" + kp.getNumberAt(commandIndex) ;
			}else {
				replace = "1";
			}
			String command = makePutCommand(setting.makeSecureString(commandIndex), replace);
			commands.add(command);
			ariaLabels.add(kp.getNumberAt(commandIndex));
			origin[idx] = "" + kp.getNumberAt(commandIndex);
			indexMap.put("NUM" + numbers[dataIndex[idx]], idx);
		}
		
		// Each layer gets its own order array. In "full" mode the initializer is called once per
		// layer, and in "none" mode all three get the same order.
		int[] viewIndex1 = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		int[] viewIndex2 = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		int[] viewIndex3 = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		if ("full".equals(info.getMode())) {
			viewIndex1  = KeyPadInitializer.getInstance().getMixedValue(-1);
			viewIndex2  = KeyPadInitializer.getInstance().getMixedValue(-1);
			viewIndex3  = KeyPadInitializer.getInstance().getMixedValue(-1);
		}else if("none".equals(info.getMode())) {
			for( int i=0; i<10; i++) {
				viewIndex1[i] = indexMap.get("NUM" + ((i+1)%10)).intValue();
				viewIndex2[i] = indexMap.get("NUM" + ((i+1)%10)).intValue();
				viewIndex3[i] = indexMap.get("NUM" + ((i+1)%10)).intValue();
			}
		}
		
		// The keyboard coordinate step receives all three orders plus the aria values; its map
		// names rectangles with _L, _U and _S suffixes per layer.
		Map<String, Object> coordsInfo 	= new KeyPadCoordinate(setting, viewIndex1, viewIndex2,viewIndex3, ariaLabels).makeKeyboardCoords();
		Map<String, KeyPadRect> kbdCoords= KeyPadCoordinate.makeKeyboardCoords(setting.getTheme(), coordsInfo);
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("{\n");
		builder.append("	\"info\" : {\n");
		builder.append("		\"keypadUuid\" : \"" + nsKeypad + "\"\n");
		builder.append("		, \"type\" : \"keyboard\"\n");
		builder.append("		, \"src\" : \"" + setting.makeImagePath(0, "v4", nsKeypad, coordsInfo) + "\"\n");
		
		String[] inputs 	= setting.getInputNames();
		String   padinfo 	= setting.getKeypadInfoParameter();
		
		builder.append("		, \"inputs\" : {\n");
		builder.append("			  \"hash\" : \"__KH_" + nsKeypad+  "\"\n");
		builder.append("			, \"useyn\" : \"" + setting.getUseYnInput() +  "\"\n");
		if (inputs.length > 0) {
			builder.append("			, \"info\" : \"__KI_" + inputs[0] +  "\"\n");
		}
		if ("t".equals(setting.getUseYnType())) {
			builder.append("			, \"toggle\" : \"" + setting.getUseYnToggle() +  "\"\n");
			builder.append("			, \"toggleon\" : \"" + setting.getUseYnToggleOnPath() +  "\"\n");
			builder.append("			, \"toggleoff\" : \"" + setting.getUseYnToggleOffPath() +  "\"\n");
		}
		builder.append("		}\n");
		builder.append("		, \"dynamic\" : [\n");
		builder.append("			  {\"k\" : \"__KH_" + nsKeypad + "\", \"v\" : \"\"} \n");
		for( int i=0; i<inputs.length; i++ ) {
			if (inputs.length > 1) {
				builder.append("			, {\"k\" : \"__KH_" + nsKeypad + (i+1) + "\", \"v\" : \"\"} \n");
			}
			builder.append("			, {\"k\" : \"__KI_" + inputs[i] + "\", \"v\" : \"" + padinfo + "\"} \n");
		}
		builder.append("		]\n");
		builder.append("		, \"iw\" : " + info.width() +", \"ih\" : " + info.height() + "\n");
		builder.append("		, \"tw\" : " + info.getImageFileSize().width() +", \"th\" : " + info.getImageFileSize().height() + "\n");
		builder.append("		, \"mode\" : \"" + codeBlockMode(setting.getShowType()) + "\"\n");
		builder.append("		, \"focusmode\" : \"" + policy.getFocusMode() + "\"\n");
		builder.append("		, \"blankmode\" : \"" + info.getMode() + "\"\n");
		builder.append("		, \"color\" : {\"nfc\" : \"" + theme.getFocusTextColor() +  "\", \"nbc\" : \"" + theme.getFocusColor() + "\"" 
                                   + ", \"ffc\" : \"" + theme.getDefaultTextColor() + "\", \"fbc\" : \"" + theme.getDefaultColor() + "\"}\n");

		
		// Unlike the keypad, any non-blank touch mode is passed through, and only a blank or null
		// mode is written as "default".
		if(policy.isUseTouchEvent( )) {
			if(!StringUtil.isBlank(policy.getTouchEventMode())){
				builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor()	 + "\", \"touchEventMode\" : \"" + policy.getTouchEventMode() + "\" }\n");
			}else{
				builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor()	 + "\", \"touchEventMode\" : \"default\" }\n");
			}
		}else {
			builder.append("		, \"touch\" : { \"use\" : false }\n");
		}
		
		if (!"off".equalsIgnoreCase(setting.getUsePreview()) && 
			(policy.getPreview() || "on".equalsIgnoreCase(setting.getUsePreview()))) {
			String previewBorder = setting.getTheme().getPreviewBorder();
			builder.append("		, \"preview\" : { \"use\" : true, \"style\" : \"" + previewBorder + "\" }\n");
		}else{
			builder.append("		, \"preview\" : { \"use\" : false }\n");
		}
		
		if (info.isUseText()) {
			builder.append("		, \"text\" : { \"use\" : true, \"dx\" : " 
						+ info.getTextDivPosition()[0]	 
						+ ", \"dy\" : " + info.getTextDivPosition()[1]
						+ ", \"dw\" : " + info.getTextDivSize()[0]
						+ ", \"dh\" : "  + info.getTextDivSize()[1] 
						+ ", \"style\" : \"" + info.getTextDivStyle() 
						+ "\", \"spanStyle\" : \"" + info.getSpanStyle() 
						+ "\", \"spanFontSize\" : \"" + info.getSpanFontSize() 
						+ "\" }\n");
		}else {
			builder.append("		, \"text\" : { \"use\" : false }\n");
		}
		
		if ("l".equals(setting.getShowType()) && policy.isResize() ) {
			builder.append("		, \"resize\" : true, \"resizeRadio\" : " + policy.getResizePercent()+ "\n");
		}else {
			builder.append("		, \"resize\" : false, \"resizeRadio\" : 100" + "\n");
		}
		builder.append("		, \"position\" : {\n"); 
		builder.append("			  \"x\" : \"" + setting.getPositionTypeX() + "\", \"deltax\" : " + setting.getDeltaX() + "\n");
		builder.append("			, \"y\" : \"" + setting.getPositionTypeY() + "\", \"deltay\" : " + setting.getDeltaY() + "\n");
		builder.append("		}\n");
		
		// The text line pairs the theme's text-button rectangle with the KB_LOGO image rectangle;
		// imageCoords must return a value, or toJson throws.
		KeyPadRect imagelogo = theme.imageCoords("KB_LOGO");
		builder.append("		, \"textline\" : {\"use\" : " + theme.isEnableTextLine() 																
																		+ ", \"coord\" : " 
																		+ info.getTextButton().coord().toJson()
																		+ ", \"image\" : " 
																		+ imagelogo.toJson() + "}\n");
		
		// The input range is written only when set. Its words "lower", "upper" and "special"
		// decide below which layer-switch keys are blanked.
		if (!StringUtil.isBlank(setting.getInputRange())) {
			builder.append("		, \"range\" : \"" + setting.getInputRange() + "\"\n");
		}
		if (!StringUtil.isBlank(setting.getCheckFunction())) {
			String function = setting.getCheckFunction()
							.replace("\"", "\\\"")
							.replace("\r\n", "")
							.replace("\n", "");
			builder.append("		, \"enter\" : \"function:" + function + "\"\n");
		}else if ("HIDEALL".equals(
				KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
			builder.append("		, \"enter\" : \"hideall\"\n");
		}else if ("HIDESELF".equals(
				KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
			builder.append("		, \"enter\" : \"hide\"\n");
		}else {
			builder.append("		, \"enter\" : \"submit\"\n");
		}
		if (theme.isEnableShift()) {
			builder.append("		, \"shift\" : true\n");
		}else {
			builder.append("		, \"shift\" : false\n");
		}
		if (theme.isEnableCapsLock()) {
			builder.append("		, \"capslock\" : true\n");
		}else {
			builder.append("		, \"capslock\" : false\n");
		}
		builder.append("		, \"coords\" : {\n");
		builder.append("			  \"sx\" : " + info.getStartXY().x() + ", \"sy\" : " + info.getStartXY().y() + "\n");
		builder.append("			, \"bw\" : " + info.getButtonSize().width() + ", \"bh\" : " + info.getButtonSize().height() + "\n");
		builder.append("			, \"mx\" : " + info.getMargin().x() + ", \"my\" : " + info.getMargin().y() + "\n");
		builder.append("			, \"count\" : {\n");
		builder.append("				  \"line\" : " + info.getLineCount() + "\n");
		builder.append("				, \"button\" : " + toJson(info.getButtonCount()) + "\n");
		builder.append("				, \"blank\" : " + toJson(info.getBlankCount()) + "\n");
		builder.append("			} \n");
		builder.append("			, \"margin\" : {\n");
		builder.append("				\"left\" : " + toJson(info.getMarginLeft()) + "\n");
		builder.append("				, \"top\" : " + toJson(info.getMarginTop()) + "\n");
		builder.append("			} \n");
		builder.append("			, \"blank\" : {\"type\" : \"blank\", \"mode\" : \""+ info.getBlankMode() + "\", \"coord\" : " 
		                        + new KeyPadSourceRect().toJson() + ", \"image\" : " 
				                + theme.imageCoords("KB_ALPHA_BLANK").toJson() + "}\n");
		builder.append("		}\n");
		
		// Same structure as "coords" but filled from the number info, with KB_NUMBER_BLANK as the
		// blank image.
		builder.append("		, \"coordsNumber\" : {\n");
		builder.append("			  \"sx\" : " + keypadinfo.getStartXY().x() + ", \"sy\" : " + keypadinfo.getStartXY().y() + "\n");
		builder.append("			, \"bw\" : " + keypadinfo.getButtonSize().width() + ", \"bh\" : " + keypadinfo.getButtonSize().height() + "\n");
		builder.append("			, \"mx\" : " + keypadinfo.getMargin().x() + ", \"my\" : " + keypadinfo.getMargin().y() + "\n");
		builder.append("			, \"count\" : {\n");
		builder.append("				  \"line\" : " + keypadinfo.getLineCount() + "\n");
		builder.append("				, \"button\" : " + toJson(keypadinfo.getButtonCount()) + "\n");
		builder.append("				, \"blank\" : " + toJson(keypadinfo.getBlankCount()) + "\n");
		builder.append("			} \n");
		builder.append("			, \"margin\" : {\n");
		builder.append("				\"left\" : " + toJson(keypadinfo.getMarginLeft()) + "\n");
		builder.append("				, \"top\" : " + toJson(keypadinfo.getMarginTop()) + "\n");
		builder.append("			} \n");
		builder.append("			, \"blank\" : {\"type\" : \"blank\", \"mode\" : \""+ keypadinfo.getBlankMode() + "\", \"coord\" : " 
		                        + new KeyPadSourceRect().toJson() + ", \"image\" : " 
				                + theme.imageCoords("KB_NUMBER_BLANK").toJson() + "}\n");
		builder.append("		}\n");
		builder.append("	}\n");
		
		// One list per layer: 1 is lower, 2 is upper, 3 is special. Each layer's rectangles carry
		// the matching _L, _U or _S suffix.
		List<SortableKeyPadButton> buttonList1 = new ArrayList<SortableKeyPadButton>();
		List<SortableKeyPadButton> buttonList2 = new ArrayList<SortableKeyPadButton>();
		List<SortableKeyPadButton> buttonList3 = new ArrayList<SortableKeyPadButton>();

		String deleteLabel  = getLabel("delete");
		String clearLabel   = getLabel("clear");
		String closeLabel   = getLabel("close");
		String refreshLabel = getLabel("refresh");
		String upperLabel   = getLabel("upper");
		String lowerLabel   = getLabel("lower");
		String specialLabel = getLabel("special");
		String spaceLabel   = getLabel("space");
		String confirmLabel = getLabel("confirm");
		String shiftLabel   = getLabel("shift");
		
		ArrayList<String[]> actionArray = null;
		if (setting.isUseMapping()) actionArray = new ArrayList<String[]>();
		// The delete buttons are not wrapped in try, so a failure here aborts the whole build; the
		// later buttons are each added under try.
		buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_DELETE_L"),  "cmd", deleteLabel,  kbdCoords.get("PRE_KB_DELETE_L"), "action:delete"));
		buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_DELETE_U"),  "cmd", deleteLabel,  kbdCoords.get("PRE_KB_DELETE_U"), "action:delete"));
		buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_DELETE_S"),  "cmd", deleteLabel,  kbdCoords.get("PRE_KB_DELETE_S"), "action:delete"));
		try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_CLEAR_L"),   "cmd", clearLabel,   kbdCoords.get("PRE_KB_CLEAR_L"),  "action:clear")); }catch(Exception e){}
		try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_CLEAR_U"),   "cmd", clearLabel,   kbdCoords.get("PRE_KB_CLEAR_U"),  "action:clear")); }catch(Exception e){}
		try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_CLEAR_S"),   "cmd", clearLabel,   kbdCoords.get("PRE_KB_CLEAR_S"),  "action:clear")); }catch(Exception e){}
		// Refresh names the layer it belongs to, so each layer's refresh command differs.
		try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_REFRESH_L"), "cmd", refreshLabel, kbdCoords.get("PRE_KB_REFRESH_L"), "action:refresh:lower")); }catch(Exception e){}
		try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_REFRESH_U"), "cmd", refreshLabel, kbdCoords.get("PRE_KB_REFRESH_U"), "action:refresh:upper")); }catch(Exception e){}
		try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_REFRESH_S"), "cmd", refreshLabel, kbdCoords.get("PRE_KB_REFRESH_S"), "action:refresh:special")); }catch(Exception e){}
		if (KeyPadConst.isCloseType(setting.getShowType())) {
			try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_CLOSE_L"),   "cmd", closeLabel,   kbdCoords.get("PRE_KB_CLOSE_L"), "action:close")); }catch(Exception e){}
			try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_CLOSE_U"),   "cmd", closeLabel,   kbdCoords.get("PRE_KB_CLOSE_U"), "action:close")); }catch(Exception e){}
			try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_CLOSE_S"),   "cmd", closeLabel,   kbdCoords.get("PRE_KB_CLOSE_S"), "action:close")); }catch(Exception e){}
		}
		try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_ENTER_L"),   "cmd", confirmLabel,   kbdCoords.get("PRE_KB_ENTER_L"), "action:enter")); }catch(Exception e){}
		try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_ENTER_U"),   "cmd", confirmLabel,   kbdCoords.get("PRE_KB_ENTER_U"), "action:enter")); }catch(Exception e){}
		try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_ENTER_S"),   "cmd", confirmLabel,   kbdCoords.get("PRE_KB_ENTER_S"), "action:enter")); }catch(Exception e){}
		
		// Space uses Hangul table cell [8][7] for Korean and row 10, column 7 otherwise; the same
		// command goes to all three layers.
		String command = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[8][7]) : makePutCommand(10, 7, "_");
		try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_SPACE_L"),   "cmd", spaceLabel,   kbdCoords.get("PRE_KB_SPACE_L"), ""+command+"")); }catch(Exception e){}
		try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_SPACE_U"),   "cmd", spaceLabel,   kbdCoords.get("PRE_KB_SPACE_U"), ""+command+"")); }catch(Exception e){}
		try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPACE_S"),   "cmd", spaceLabel,   kbdCoords.get("PRE_KB_SPACE_S"), ""+command+"")); }catch(Exception e){}
		// The space mapping uses the numeric value of the character at row 10, column 7 as its
		// key.
		if (setting.isUseMapping()) {
			String keyCode = String.valueOf((int)setting.getChracterAt(10, 7));
			String[] arr = { keyCode, command};
			actionArray.add(arr);
		}
		String range 	 = setting.getInputRange();
		// With shift enabled, a non-blank range missing "lower" or "upper" blanks the shift key on
		// every layer. Otherwise lower switches to upper, and upper and special switch to lower.
		// Example: range "lower,special" blanks it.
		if (theme.isEnableShift()) {
			if (!StringUtil.isBlank(range) 
					&& (range.indexOf("lower") < 0 
					|| range.indexOf("upper") < 0)) {
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_SHIFT_OFF_L"),    "blank",  null,  kbdCoords.get("PRE_KB_SHIFT_OFF_L"), null)); }catch(Exception e){}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_SHIFT_OFF_U"),    "blank",  null,  kbdCoords.get("PRE_KB_SHIFT_OFF_U"), null)); }catch(Exception e){}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SHIFT_OFF_S"),    "blank",  null,  kbdCoords.get("PRE_KB_SHIFT_OFF_S"), null)); }catch(Exception e){}
			}else{
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_SHIFT_OFF_L"),    "cmd",shiftLabel,  kbdCoords.get("PRE_KB_SHIFT_OFF_L"), "action:show:upper")); }catch(Exception e){}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_SHIFT_ON_U"),     "cmd",shiftLabel,  kbdCoords.get("PRE_KB_SHIFT_ON_U"),  "action:show:lower")); }catch(Exception e){}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SHIFT_OFF_S"),    "cmd",shiftLabel,  kbdCoords.get("PRE_KB_SHIFT_OFF_S"), "action:show:lower")); }catch(Exception e){}
			}
		}else{
			// Without shift the lower and upper switches are separate keys, each blanked when a
			// non-blank range omits its name. Each layer shows its own key with a null label and
			// the image with the ON suffix.
			if (!StringUtil.isBlank(range) 
					&& range.indexOf("lower") < 0 ) {
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_OFF_L"),    "blank",  null,  kbdCoords.get("PRE_KB_LOWER_OFF_L"), null)); }catch(Exception e){}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_OFF_U"),    "blank",  null,  kbdCoords.get("PRE_KB_LOWER_OFF_U"), null)); }catch(Exception e){}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_OFF_S"),    "blank",  null,  kbdCoords.get("PRE_KB_LOWER_OFF_S"), null)); }catch(Exception e){}
			}else{
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_ON"),        "cmd",null,  kbdCoords.get("PRE_KB_LOWER_ON"),  "action:show:lower")); }catch(Exception e){}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_OFF_U"),     "cmd",lowerLabel,  kbdCoords.get("PRE_KB_LOWER_OFF_U"),  "action:show:lower")); }catch(Exception e){}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_OFF_S"),    "cmd",lowerLabel,  kbdCoords.get("PRE_KB_LOWER_OFF_S"), "action:show:lower")); }catch(Exception e){}
			}	
			if (!StringUtil.isBlank(range) 
					&& range.indexOf("upper") < 0 ) {
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_OFF_L"),    "blank",  null,  kbdCoords.get("PRE_KB_UPPER_OFF_L"), null)); }catch(Exception e){}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_OFF_U"),    "blank",  null,  kbdCoords.get("PRE_KB_UPPER_OFF_U"), null)); }catch(Exception e){}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_OFF_S"),    "blank",  null,  kbdCoords.get("PRE_KB_UPPER_OFF_S"), null)); }catch(Exception e){}
			}else{
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_OFF_L"),    "cmd",upperLabel,  kbdCoords.get("PRE_KB_UPPER_OFF_L"), "action:show:upper")); }catch(Exception e){}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_ON_U"),     "cmd",null,  kbdCoords.get("PRE_KB_UPPER_ON_U"),  "action:show:upper")); }catch(Exception e){}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_OFF_S"),    "cmd",upperLabel,  kbdCoords.get("PRE_KB_UPPER_OFF_S"), "action:show:upper")); }catch(Exception e){}
			}
		}
		// A non-blank range without "special" blanks the special key on all layers. Otherwise
		// lower and upper switch to special, and the key on the special layer picks where to
		// return.
		if (!StringUtil.isBlank(range) 
				&& range.indexOf("special") < 0 ) {
			try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_OFF_L"),    "blank",  null,  kbdCoords.get("PRE_KB_SPECIAL_OFF_L"), null)); }catch(Exception e){}
			try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_OFF_U"),    "blank",  null,  kbdCoords.get("PRE_KB_SPECIAL_OFF_U"), null)); }catch(Exception e){}
			try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_ON_S"),    "blank",  null,  kbdCoords.get("PRE_KB_SPECIAL_ON_S"), null)); }catch(Exception e){}
		}else{
			try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_OFF_L"),    "cmd",specialLabel,  kbdCoords.get("PRE_KB_SPECIAL_OFF_L"), "action:show:special")); }catch(Exception e){}
			try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_OFF_U"),    "cmd",specialLabel,  kbdCoords.get("PRE_KB_SPECIAL_OFF_U"), "action:show:special")); }catch(Exception e){}
			// With shift, a range without "lower" returns to upper when "upper" is present, or
			// stays on special when it is not; in every other case it returns to lower. Example:
			// "upper,special" returns to upper.
			if (theme.isEnableShift()) {
				if (!StringUtil.isBlank(range) 
						&& range.indexOf("lower") < 0 ) {
					if (range.indexOf("upper") >= 0) {
						try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_ON_S"), "cmd",upperLabel,  kbdCoords.get("PRE_KB_SPECIAL_ON_S"), "action:show:upper")); }catch(Exception e){}
					}else {
						try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_ON_S"), "cmd",specialLabel,  kbdCoords.get("PRE_KB_SPECIAL_ON_S"), "action:show:special")); }catch(Exception e){}
					}
				}else{
					try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_ON_S"), "cmd",lowerLabel,  kbdCoords.get("PRE_KB_SPECIAL_ON_S"), "action:show:lower")); }catch(Exception e){}
				}
			}else{
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_ON_S"),    "cmd",specialLabel,  kbdCoords.get("PRE_KB_SPECIAL_ON_S"), "action:show:special")); }catch(Exception e){}
			}
		}
		
		StringBuilder mapBuilder =  null;
		Map<String, ArrayList<String[]>> keyboardMap = null;
		// First letter row, 10 keys: the lower, upper and special layers use setting rows 1, 4 and
		// 8, or Hangul rows 0, 3 and 6 in Korean mode.
		for( int idx=0; idx<10; idx++) {
			// Rectangles on all three layers are named after the upper-cased lower-row character.
			// Example: if row 1, index 0 holds 'q', the keys are KB_LOWER_Q, KB_UPPER_Q and
			// KB_SPECIAL_Q.
			String character = ("" + setting.getChracterAt(1, idx)).toUpperCase();
			String command1 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[0][idx]) : makePutCommand(1, idx, "a");
			String label1   = isKorean ? getKoreanLabel(0, idx) : getLabel(1, idx);
			try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_" + character), "data", label1, kbdCoords.get("PRE_KB_LOWER_" + character), ""+command1+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				// Lower and upper keys take their mapping code from KeyPadConst by language and
				// row, while special keys use the character's numeric value.
				String keyCode = KeyPadConst.getKeyCode(setting.getLanguageType() + "alphaKeyCode", 1, idx);
				String[] arr = {keyCode, command1};
				actionArray.add(arr);
			}

			String command2 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[3][idx]) : makePutCommand(4, idx, "A");
			String label2   = isKorean ? getKoreanLabel(3, idx): getLabel(4, idx);
			try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_" + character), "data", label2, kbdCoords.get("PRE_KB_UPPER_" + character), ""+command2+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				String keyCode = KeyPadConst.getKeyCode(setting.getLanguageType() + "alphaKeyCode", 4, idx);
				String[] arr = {keyCode, command2};
				actionArray.add(arr);
			}
			
			String command3 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[6][idx]) :makePutCommand(8, idx, "_");
			String label3   = isKorean ? getKoreanLabel(6, idx): getLabel(8, idx);
			try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_" + character), "data", label3, kbdCoords.get("PRE_KB_SPECIAL_" + character), ""+command3+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				int number = setting.getChracterAt(8, idx);
				String[] arr = { String.valueOf(number), command3};
				actionArray.add(arr);
			}
		}
		// Second row, 9 keys: setting rows 2, 5 and 9, or Hangul rows 1, 4 and 7; rectangles are
		// still named by the row-2 character.
		for( int idx=0; idx<9; idx++) {
			String character = ("" + setting.getChracterAt(2, idx)).toUpperCase();
			String command1 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[1][idx]) : makePutCommand(2, idx, "a");
			String label1   = isKorean ? getKoreanLabel(1, idx): getLabel(2, idx);
			try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_" + character), "data", label1, kbdCoords.get("PRE_KB_LOWER_" + character), ""+command1+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				String keyCode = KeyPadConst.getKeyCode(setting.getLanguageType() + "alphaKeyCode", 2, idx);
				String[] arr = {keyCode, command1};
				actionArray.add(arr);
			}
			
			String command2 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[4][idx]) : makePutCommand(5, idx, "A");
			String label2   = isKorean ? getKoreanLabel(4, idx): getLabel(5, idx);
			try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_" + character), "data", label2, kbdCoords.get("PRE_KB_UPPER_" + character), ""+command2+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				String keyCode = KeyPadConst.getKeyCode(setting.getLanguageType() + "alphaKeyCode", 5, idx);
				String[] arr = {keyCode, command2};
				actionArray.add(arr);
			}
			
			String command3 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[7][idx]) :makePutCommand(9, idx, "_");
			String label3   = isKorean ? getKoreanLabel(7, idx): getLabel(9, idx);
			try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_" + character), "data", label3, kbdCoords.get("PRE_KB_SPECIAL_" + character), ""+command3+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				int number = setting.getChracterAt(9, idx);
				String[] arr = { String.valueOf(number), command3};
				actionArray.add(arr);
			}
		}
		
		// Third row, 7 keys: setting rows 3, 6 and 10, or Hangul rows 2, 5 and 8.
		for( int idx=0; idx<7; idx++) {
			String character = ("" + setting.getChracterAt(3, idx)).toUpperCase();
			String command1 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[2][idx]) : makePutCommand(3, idx, "a");
			String label1   = isKorean ? getKoreanLabel(2, idx): getLabel(3, idx);
			try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_LOWER_" + character), "data", label1, kbdCoords.get("PRE_KB_LOWER_" + character), ""+command1+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				String keyCode = KeyPadConst.getKeyCode(setting.getLanguageType() + "alphaKeyCode", 3, idx);
				String[] arr = {keyCode, command1};
				actionArray.add(arr);
			}
			
			String command2 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[5][idx]) : makePutCommand(6, idx, "A");
			String label2   = isKorean ? getKoreanLabel(5, idx): getLabel(6, idx);
			try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_UPPER_" + character), "data", label2, kbdCoords.get("PRE_KB_UPPER_" + character), ""+command2+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				String keyCode = KeyPadConst.getKeyCode(setting.getLanguageType() + "alphaKeyCode", 6, idx);
				String[] arr = {keyCode, command2};
				actionArray.add(arr);
			}
			
			String command3 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[8][idx]) :makePutCommand(10, idx, "_");
			String label3   = isKorean ? getKoreanLabel(8, idx): getLabel(10, idx);
			try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_" + character), "data", label3, kbdCoords.get("PRE_KB_SPECIAL_" + character), ""+command3+"")); } catch (Exception e) {}
			if (setting.isUseMapping()) {
				int number = setting.getChracterAt(10, idx);
				String[] arr = { String.valueOf(number), command3};
				actionArray.add(arr);
			}
		}
		
		// Same slot walk as the keypad, capped at ten buttons, but driven by the number info's row
		// counts.
		int[] buttonCount = info.getNumberInfo().getButtonCount();
		int ddx = 0;
		int total = 10;
		for( int ydx=0; ydx<buttonCount.length; ydx++ ) {
			int column = buttonCount[ydx];
			for( int cdx=0; cdx<column; cdx++, ddx++) {
				if (ddx >= total) break;
				// Korean number buttons carry the first code point of the digit text, without the
				// dummy-char check used elsewhere. Example: origin "7" gives "data:korean:55".
				String command1 		= isKorean ? "data:korean:" + toUnicode(origin[viewIndex1[ddx]]) : commands.get(viewIndex1[ddx]);
				String command2 		= isKorean ? "data:korean:" + toUnicode(origin[viewIndex2[ddx]]) : commands.get(viewIndex2[ddx]);
				// The special layer shows row 11 characters indexed by the digit value from
				// viewIndex3, so its order is independent of the other two layers.
				String command3 		= isKorean
										? "data:korean:" + toUnicode( "" + setting.getChracterAt(11, ariaLabels.get(viewIndex3[ddx]))) 
										: makePutCommand(11, ariaLabels.get(viewIndex3[ddx]), "_");
				String label1 			  = setting.isUseAria() ? "" + ariaLabels.get(viewIndex1[ddx]) : "";
				String label2 			  = setting.isUseAria() ? "" + ariaLabels.get(viewIndex2[ddx]) : "";
				String label3 			  = isKorean ? getKoreanLabel(11, ariaLabels.get(viewIndex3[ddx])) : getLabel(11, ariaLabels.get(viewIndex3[ddx]));
				// These use the constructor form with the extra "num" argument. The lower and
				// upper number rectangles are KB_NUMBER_d_L and KB_NUMBER_d_U, while the special
				// layer reuses KB_SPECIAL_d.
				try { buttonList1.add(new SortableKeyPadButton(kbdCoords.get("KB_NUMBER_" + ariaLabels.get(viewIndex1[ddx]) + "_L"), "data", label1, "num", kbdCoords.get("PRE_KB_NUMBER_" + ariaLabels.get(viewIndex1[ddx]) + "_L"), ""+command1+"")); } catch (Exception e) {}
				try { buttonList2.add(new SortableKeyPadButton(kbdCoords.get("KB_NUMBER_" + ariaLabels.get(viewIndex2[ddx]) + "_U"), "data", label2, "num", kbdCoords.get("PRE_KB_NUMBER_" + ariaLabels.get(viewIndex2[ddx]) + "_U"), ""+command2+"")); } catch (Exception e) {}
				try { buttonList3.add(new SortableKeyPadButton(kbdCoords.get("KB_SPECIAL_" + ariaLabels.get(viewIndex3[ddx])), "data", label3, "num", kbdCoords.get("PRE_KB_SPECIAL_" + ariaLabels.get(viewIndex3[ddx])), ""+command3+"")); } catch (Exception e) {}
			    // Two entries per slot are recorded: the layer-1 digit under its KOnumberKeyCode
			    // code, and the special character under its numeric value.
			    if (setting.isUseMapping()) {
			    	String actionLable 		= "" + ariaLabels.get(viewIndex1[ddx]);
			    	String keyCode 			= setting.isUseMapping() ? KeyPadConst.getKeyCode("KOnumberKeyCode", actionLable) : "";
			    	String keyCode3         = setting.isUseMapping() ? 
			    							   (String.valueOf((int)setting.getChracterAt(11, ariaLabels.get(viewIndex3[ddx])))) : "";
					String[] numArr = {keyCode, command1};
					String[] numArr3= {keyCode3, command3};
					actionArray.add(numArr);
					actionArray.add(numArr3);
				}
			}
		}
		
		// Extension rectangles are "KB_" plus the id plus the layer suffix; each layer gets the
		// same value and label.
		Vector<KeyPadButton> extendButtons = info.getExtendButtons();
		if (extendButtons != null && extendButtons.size()>0) {
			Iterator<KeyPadButton> iter = extendButtons.iterator();
			while(iter.hasNext()) {
				KeyPadButton extendButton = iter.next();
				String value 	  		  = getActionString(extendButton.value());
				String label              = getActionLabel(extendButton.value());
				if (value.startsWith("data")) {
					try { buttonList1 .add(new SortableKeyPadButton(kbdCoords.get("KB_" + extendButton.id() + "_L"), "data", label, kbdCoords.get("PRE_KB_" + extendButton.id() + "_L"), ""+value+"")); } catch (Exception e) {}
					try { buttonList2 .add(new SortableKeyPadButton(kbdCoords.get("KB_" + extendButton.id() + "_U"), "data", label, kbdCoords.get("PRE_KB_" + extendButton.id() + "_U"),  ""+value+"")); } catch (Exception e) {}
					try { buttonList3 .add(new SortableKeyPadButton(kbdCoords.get("KB_" + extendButton.id() + "_S"), "data", label, kbdCoords.get("PRE_KB_" + extendButton.id() + "_S"),  ""+value+"")); } catch (Exception e) {}
				}else{
					try { buttonList1 .add(new SortableKeyPadButton(kbdCoords.get("KB_" + extendButton.id() + "_L"),  "cmd",  label, kbdCoords.get("PRE_KB_" + extendButton.id() + "_L"), ""+value+"")); } catch (Exception e) {}
					try { buttonList2 .add(new SortableKeyPadButton(kbdCoords.get("KB_" + extendButton.id() + "_U"), "cmd",  label, kbdCoords.get("PRE_KB_" + extendButton.id() + "_U"),  ""+value+"")); } catch (Exception e) {}
					try { buttonList3 .add(new SortableKeyPadButton(kbdCoords.get("KB_" + extendButton.id() + "_S"), "cmd",  label, kbdCoords.get("PRE_KB_" + extendButton.id() + "_S"),  ""+value+"")); } catch (Exception e) {}
				}
			}
		}
		
		// Dummy blanks are made only for the Latin keyboard. The count per layer is the
		// letter-area blank total plus the first entry of the number area's blank counts.
		if (policy.isUseDummyBlank() && !isKorean) {
			String label = setting.isUseAria() ? "키패드입력보호" : "";
			String blankReplace = !StringUtil.isBlank(policy.getDummyBlankFiledValue()) ? policy.getDummyBlankFiledValue() : replace;
			
			int sumCnt = 0;
			for( int i : info.getBlankCount()) { sumCnt += i; }
			sumCnt += info.getNumberInfo().getBlankCount()[0];
			
			// Indices run across all three layers so rectangle names stay unique. Example: sumCnt
			// 4 sends 0-3 to lower, 4-7 to upper and 8-11 to special, named KB_ALPHA_BLANK_0 to
			// _11.
			for( int i=0; i<sumCnt*3; i++ ) {
				KeyPadRect coord    = kbdCoords.get("KB_ALPHA_BLANK_" + i);
				KeyPadRect preCoord = kbdCoords.get("PRE_KB_ALPHA_BLANK_" + i);
				String secure = StringUtil.sha1(CipherUtil.getSecureRandom(16));
				String dummyCommand = makePutCommand(secure, blankReplace);
				if ( i >= 0 && i < sumCnt*1) { try{buttonList1 .add(new SortableKeyPadButton(coord, "data", label, "num", preCoord, ""+dummyCommand));} catch (Exception e) {} }
				if ( i >= sumCnt && i < sumCnt*2) { try{buttonList2 .add(new SortableKeyPadButton(coord, "data", label, "num", preCoord, ""+dummyCommand));} catch (Exception e) {} }
				if ( i >= sumCnt*2 && i < sumCnt*3) { try{buttonList3 .add(new SortableKeyPadButton(coord, "data", label, "num", preCoord, ""+dummyCommand));} catch (Exception e) {} }
			}
		}
		
		builder.append("	, \"items\" : [\n");
		
		// Each layer is sorted on its own, so buttons never move between layers.
		Collections.sort(buttonList1);
		Collections.sort(buttonList2);
		Collections.sort(buttonList3);
		
		StringBuilder lowerBuilder = new StringBuilder();
		// Only the lower object opens without a comma, so lower must be appended first for the
		// array to stay valid.
		lowerBuilder.append("		  {\n");
		lowerBuilder.append("			\"id\" : \"lower\"\n");
		lowerBuilder.append("			, \"buttons\" : [\n");
		
		for( int i=0; i<buttonList1.size(); i++ ) {
			SortableKeyPadButton button = buttonList1.get(i);
			lowerBuilder.append("				");
			if ( i == 0 ) {
				lowerBuilder.append("  ");
			}else{
				lowerBuilder.append(", ");
			}
			lowerBuilder.append(button.toString());
		}
		
		lowerBuilder.append("			]\n");
		lowerBuilder.append("		}\n");
		
		StringBuilder upperBuilder = new StringBuilder();
		upperBuilder.append("		, {\n");
		upperBuilder.append("			\"id\" : \"upper\"\n");
		upperBuilder.append("			, \"buttons\" : [\n");
		
		for( int i=0; i<buttonList2.size(); i++ ) {
			SortableKeyPadButton button = buttonList2.get(i);
			upperBuilder.append("				");
			if ( i == 0 ) {
				upperBuilder.append("  ");
			}else{
				upperBuilder.append(", ");
			}
			upperBuilder.append(button.toString());
		}
		
		upperBuilder.append("			]\n");
		upperBuilder.append("		}\n");
		
		StringBuilder specialBuilder = new StringBuilder();
		specialBuilder.append("		, {\n");
		specialBuilder.append("			\"id\" : \"special\"\n");
		specialBuilder.append("			, \"buttons\" : [\n");
		
		for( int i=0; i<buttonList3.size(); i++ ) {
			SortableKeyPadButton button = buttonList3.get(i);
			specialBuilder.append("				");
			if ( i == 0 ) {
				specialBuilder.append("  ");
			}else{
				specialBuilder.append(", ");
			}
			specialBuilder.append(button.toString());
		}
		
		specialBuilder.append("			]\n");
		specialBuilder.append("		}\n");
		
		builder.append(lowerBuilder);
		
		builder.append(upperBuilder);
		
		builder.append(specialBuilder);
		
		builder.append("	]\n");
		
		
		// Unlike the keypad, every number, letter and space entry of all layers goes into one list
		// under "action". A failure is dropped silently and leaves out "actionItems".
		if(setting.isUseMapping()) {
			try {
				keyboardMap = new HashMap<String, ArrayList<String[]>>();
				mapBuilder = new StringBuilder();
				
				keyboardMap.put("action", actionArray);
				String secureKey = CipherUtil.getSecureRandom(32);
				
				Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO);
				
				cipher.init(Cipher.ENCRYPT, StringUtil.hexDecode(secureKey));
				
				Set set = keyboardMap.keySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					String type = (String)iterator.next();
					mapBuilder.append("{");
					mapBuilder.append("\"action\" : [");
					ArrayList<String[]> actionItemList = keyboardMap.get(type);
					for( int i=0; i<actionItemList.size(); i++ ) {
						String[] actionaStr = actionItemList.get(i);
						String key = actionaStr[0];
						String action = actionaStr[1];
						if ( i == 0 ) {
							mapBuilder.append("{\"" + key + "\" : \"" + action + "\"}");
						}else{
							mapBuilder.append(",{\"" + key + "\" : \"" + action + "\"}");
						}
					}
					mapBuilder.append("]\n");
					mapBuilder.append("}\n");		
				}
				
				byte[] encryptBytes = cipher.doFinal(mapBuilder.toString().trim().getBytes());
				builder     .append("	, \"actionItems\" : \"" + secureKey 
                            + (StringUtil.hexEncode(encryptBytes)) + "\"\n");
			} catch (Exception e) {
			}
		}
		
		builder.append("}\n");

		return builder;
	}
	
	/**
	 * Returns the numeric value of a single char. For a lone surrogate this is the char's own
	 * value.
	 */
	private static int toUnicode(char unit) {
		String tunit = String.valueOf(unit);
		return tunit.codePointAt(0);
	}
	
	/**
	 * Reads the first code point, so the string must not be empty. Example: "A" gives 65.
	 */
	private static int toUnicode(String tunit) {
		return tunit.codePointAt(0);
	}
	
	/**
	 * Appends the view text only when the policy uses dummy characters. Example: secure "ab12" and
	 * view "*" give "data:ab12:*", or "data:ab12" without dummy characters.
	 */
	private String makePutCommand(String secure, String view) {
		if(policy.isUseDummyChar()) {
			return "data:" + secure + ":" + view;
		}else{
			return "data:" + secure;
		}
	}
	
	/**
	 * Builds a command for the table cell at row and col, with the secure string always taken from
	 * the setting for that cell.
	 */
	private String makePutCommand(int row, int col, String replace) {
		if (policy.isUseDummyChar()) {
			if ("l".equals(setting.getActionType()) && policy.isUsePlainText()) {
				// For plain-text "l" mode the suffix is "p" plus the character's code. Example:
				// 'a' gives ":p97".
				return "data:" + setting.makeSecureString(row, col) + ":p" +  (int)setting.getChracterAt(row, col) + "";
			}else {
				return "data:" + setting.makeSecureString(row, col) + ":" + replace;
			}
		} else {
			return "data:" + setting.makeSecureString(row, col);
		}
	}
	
    /**
     * Korean keys send only the character's code and no secure string. Without dummy characters
     * the code is left out entirely.
     */
    private String makePutCommand(char charcode) {
    	if (policy.isUseDummyChar()) {
			return "data:korean:" + toUnicode(charcode) + "";
		} else {
			return "data:korean";
		}
	}
	
	/**
	 * Returns null for null input and otherwise a new array with the same elements in order.
	 */
	private static int[] copyArray(int ori[]) {
		if (ori == null) { return null; }
		int infoCnt = ori.length;
		int[] info = new int[infoCnt];
		for( int idx=0; idx<infoCnt; idx++ ) {
			info[idx] = ori[idx];
		}
		return info;
	}
	
	/**
	 * Turns a theme extension value into a button command; unknown or blank values give "". The
	 * input must not be null, since startsWith is called on it.
	 */
	private String getActionString(String value) {
		if (value.startsWith("action")) {
			// Suffixes are tested in this order, so a value ending in "hide" matches before any
			// later case.
			if (value.endsWith("hide")) {
				return "action:hide";
			}else if (value.endsWith("close")) {
				return "action:close";
			}else if (value.endsWith("enter")) {
				return "action:enter";
			}else if (value.endsWith("clear")) {
				return "action:clear";
			}else if (value.endsWith("delete")) {
				return "action:delete";
			}else if(value.indexOf("link") == 7) {
				return value;
			}
		}else if (value.startsWith("value:")) {
			String data = value.substring(6, value.length());
			if (!StringUtil.isBlank(data)) {
				// Data over 8 characters yields alert text instead of a command, which the callers
				// then treat as a command button because it does not start with "data".
				if ( data.length() > 8)
					return "alert('확장키의 값(" + data + ")이 너무 깁니다. 값은 8글자 이하로 설정하십시오.');";
				else
					return "" + "data" + "" + ":" + makeExtendValue(data, 40) + ":" + "E";
			}
		}
		
		return "";
	}
	
	/**
	 * Mirrors getActionString's matching to pick a label; "enter" maps to the "confirm" label, and
	 * a "value:" button shows its own data.
	 */
	private String getActionLabel(String value) {
		if (value.startsWith("action")) {
			if (value.endsWith("hide")) {
				return getLabel("hide");
			}else if (value.endsWith("close")) {
				return getLabel("close");
			}else if (value.endsWith("enter")) {
				return getLabel("confirm");
			}else if (value.endsWith("clear")) {
				return getLabel("clear");
			}else if (value.endsWith("delete")) {
				return getLabel("delete");
			}else if(value.indexOf("link") == 7) {
				return getLabel("link");
			}
		}else if  (value.startsWith("value:")) {
			String data = value.substring(6, value.length());
			if (!StringUtil.isBlank(data)) {
				return data;
			}
		}
		
		return "";
	}

	/**
	 * Wraps the data in fixed markers and pads with underscores to 40 characters; the length
	 * argument does not change the result. Example: "AB" gives 34 characters and gets 6
	 * underscores. Eight characters fill exactly 40.
	 */
	private String makeExtendValue(String data, int length) {
		StringBuilder builder = new StringBuilder();
		builder.append("_KEYPAD_EXTEND_PREFIX_");
		builder.append(data);
		builder.append("_POSTFIX__");
		while(builder.length() < 40) {
			builder.append("_");
		}
		return builder.toString();
	}
	
	/**
	 * "b" maps to block and "d" to division; anything else, null included, stays "layer".
	 */
	private String codeBlockMode(String showType) {
		String mode = "layer";
		if ("b".equals(showType)) {
			mode = "block";
		}else if ("d".equals(showType)) {
			mode = "division";
		}
		return mode;
	}
	
	/**
	 * Null or empty input gives "[]". Example: {3, 4} gives "[3, 4]".
	 */
	private String toJson(int[] array) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		if (array != null && array.length>0) {
			for( int i=0; i<array.length; i++) {
				if ( i > 0 ) { builder.append(", "); }
				builder.append("" + array[i]);
			}
		}
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Returns "" unless aria is on. With theme button text, the theme's map for the language must
	 * exist, or the lookup throws; a missing code gives null. Otherwise KeyPadConst supplies the
	 * label.
	 */
	private String getLabel(String code) {
		if (setting.isUseAria() ) {
			if (setting.getTheme().isEnableButtonText()) {
				return (String) ((Map<?, ?>) setting.getTheme().getButtonText()
						  .get(setting.getLanguageType()))
						  .get(code);
			}else{
				return KeyPadConst.getLabel(setting.getLanguageType(), code);
			}
		}
		return "";
		
	}
	
	/**
	 * Label for a table cell, and only when aria is on.
	 */
	private String getLabel(int row, int col) {
		return setting.isUseAria() ? KeyPadConst.getLabel(setting.getLanguageType(), row, col) : "";
	}
	
	/**
	 * Korean label for a table cell, also gated by aria.
	 */
	private String getKoreanLabel(int row, int col) {
		return setting.isUseAria() ? KeyPadConst.getKoreanLabel(setting.getLanguageType(), row, col) : "";
	}
	
	/**
	 * Reports the same error code as KeyPadCodeFactoryV3.
	 */
	public static String getErrorCode() {
		return KeyPadCodeFactoryV3.getErrorCode();
	}
}
