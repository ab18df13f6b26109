/*
 * Builds the JSON text that a browser-side script reads to draw either a numeric keypad or a
 * three-page keyboard (lower, upper, special), with layout coordinates, sprite image rects,
 * colours, and an action string for every button. make chooses the builder from the setting's UI
 * type. Each builder first derives the scrambled digit order and the per-digit "data:" put
 * commands, then appends a fixed "info" header and an "items" array of button entries. The
 * setting, policy and keypad namespace come from the parent factory and are read throughout. When
 * accessibility and tab index are both enabled, button entries are first staged in maps keyed by
 * button name and then written in the theme's tab order.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.KeyPadConst;
import com.belnelor.keypad.model.KeyPadButton;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.keypad.model.KeyPadSourceRect;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.keypad.model.ThemeKeyboardInfo;
import com.belnelor.keypad.model.ThemeKeypadInfo;
import com.belnelor.pluginfree.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Second-generation code factory, chosen through the parent KeyPadCodeFactory. It keeps no state
 * of its own: every method reads the inherited setting, policy and nsKeypad fields, so one
 * instance yields output for exactly one KeyPadSetting.
 */
public class KeyPadCodeFactoryV2 extends KeyPadCodeFactory {

	/**
	 * Protected, so only code in this package or a subclass can create it. All configuration is
	 * handed to the parent constructor, which owns the setting that each builder here reads.
	 */
	protected KeyPadCodeFactoryV2(KeyPadSetting setting) {
		super(setting);
	}

	/**
	 * Returns the whole configuration as one string. UI type "b" builds the keyboard with plain
	 * put commands, "k" builds the same keyboard with Korean code-point commands, and any other
	 * value, null included, builds the numeric keypad.
	 */
	@Override
	public String make() {
		StringBuilder builder = new StringBuilder();

		// The literal comes first in each comparison, so a null UI type never throws and falls
		// through to the keypad branch.
		if ("b".equals(setting.getUiType())) {
			builder.append(makeKeyboard());
		} else if ("k".equals(setting.getUiType())) {
			builder.append(makeKeyboard(true));
		} else {
			builder.append(makeKeypad());
		}

		return builder.toString();
	}

	/**
	 * Emits the keypad JSON in three phases. First it computes one image rect, one put command and
	 * one accessibility label per digit slot. Next it chooses the display order from the theme's
	 * blank mode. Last it writes the header fields and a single "number" item, which holds the
	 * function keys, the ten digits and any extension keys.
	 */
	private StringBuilder makeKeypad() {
		KeyPadTheme theme = setting.getTheme();
		ThemeKeypadInfo info = theme.getKeyPadInfo();

		/* 숫자 키패드 설정 */
		KeySecurityNumber kp = new KeySecurityNumber();
		// Any exception thrown while seeding the secure number generator is discarded, so
		// generation continues with kp exactly as it was constructed.
		try { kp.setRandom(setting.getRandomKey()); } catch (Exception e) { }
		// The setting's image index picks which mixed arrangement the shared initializer returns.
		// The same arrangement decides which digit image each slot shows.
		int imageIndex = setting.getKps().getKeypadImageIndex();
		int[] arrangement = KeyPadInitializer.getInstance().getMixedValue(imageIndex);
		// The keypad works on its own new array holding the arrangement's values, so nothing below
		// touches the array the initializer returned.
		int[] numbers = copyArray(arrangement);
		// This table maps each slot to a position in the arrangement, with entries 4 and 5
		// swapped: slot 4 reads numbers[5] and slot 5 reads numbers[4]. Only the first ten of its
		// eleven entries are read.
		int[] dataIndex = new int[] {0,1,2,3,5,4,6,7,8,9,0};
		KeyPadRect[] imageCoords = new KeyPadRect[10];
		List<String> commands = new ArrayList<String>();
		List<String> ariaLabels = new ArrayList<String>();
		Map<String, Integer> indexMap = new HashMap<String, Integer>();

		// Each pass fills the same index in imageCoords, commands and ariaLabels, and those three
		// stay aligned by slot. Later code picks a slot through viewIndex and reads all three at
		// that index.
		for (int idx = 0; idx < imageCoords.length; idx++) {
			imageCoords[idx] = theme.imageCoords("KP_NUMBER_" + numbers[dataIndex[idx]]);
			String replace = "*";
			// Slots 0 to 8 become key indexes 1 to 9, and slot 9 wraps to 0. For example, idx 9
			// gives (9 + 1) % 10 = 0, so the secure string for key 0 is attached to the last slot.
			int commandIndex = (idx + 1) % 10;

			// The action type decides the visible replacement character that goes into the command
			// when dummy characters are on. "p" always shows "*", while "n" and "m" show the real
			// digit taken from kp.
			if ("p".equals(setting.getActionType())) {
				replace = "*";
			} else if ("a".equals(setting.getActionType())) {
				// Under type "a", the real digit appears only for key indexes 1, 2, 3, 4 and 6.
				// Every other index keeps the default "*".
				if ((commandIndex >= 1 && commandIndex <= 4) || commandIndex == 6) {
					replace = "" + kp.getNumberAt(commandIndex);
				}
			} else if ("n".equals(setting.getActionType())) {
				replace = "" + kp.getNumberAt(commandIndex);
			} else if ("m".equals(setting.getActionType())) {
				replace = "" + kp.getNumberAt(commandIndex);
			} else {
				// An unrecognised or null action type places the fixed character "1" in every
				// command.
				replace = "1";
			}

			// The secure string always comes from the key index, never from the shown image.
			// Screen position therefore has no effect on which key value the command carries.
			String command = makePutCommand(setting.makeSecureString(commandIndex), replace);
			commands.add(command);
			// Labels always hold the real digit from kp, whatever the action type. They reach the
			// output only when accessibility is on.
			ariaLabels.add("" + kp.getNumberAt(commandIndex));
			// Records, for each digit shown by an image, the slot that holds it. The "none" blank
			// mode uses this to reorder the display. A digit that appears twice keeps only its
			// last slot.
			indexMap.put("NUM" + numbers[dataIndex[idx]], idx);
		}
		// Identity order by default: display position i shows slot i. The eleventh entry is never
		// read, because the layout loop stops after ten digits.
		int[] viewIndex = new int[] {0,1,2,3,4,5,6,7,8,9,0};

		/* Blank를 표시할 때 */
		if ("full".equals(info.getMode())) {
			// "full" mode takes a freshly mixed order from the initializer, using index -1,
			// instead of the identity order.
			viewIndex = KeyPadInitializer.getInstance().getMixedValue(-1);
		} else if ("none".equals(info.getMode())) {
			// In "none" mode, position i shows the slot whose image digit is (i + 1) % 10. The pad
			// therefore reads 1 to 9 and then 0 in display order. Each of the ten digits must be
			// present in indexMap, because a missing one makes get return null, and unboxing that
			// null throws.
			for (int i = 0; i < 10; i++) {
				viewIndex[i] = indexMap.get("NUM" + ((i + 1) % 10));
			}
		}

		StringBuilder builder = new StringBuilder();

		// The JSON is built by plain string concatenation. Apart from the check function, no value
		// is escaped, so each value appended must already be valid inside a JSON string or number.
		builder.append("{\n");
		builder.append("	\"info\" : {\n");
		builder.append("		\"keypadUuid\" : \"" + nsKeypad + "\"\n");
		builder.append("		,\"type\" : \"keypad\"\n");
		// The image path uses index 0 for the main sprite sheet. A preview sheet, at index 1, is
		// written only when the theme defines a preview image.
		builder.append("		, \"src\" : \"" + setting.makeImagePath(0, "v2") + "\"\n");
		if (info.getPreviewImage() != null) {
			builder.append("		, \"previewsrc\" : \"" + setting.makeImagePath(1, "v2") + "\"\n");
		}
		// The input names drive both the "info" input field and the "dynamic" list of keys the
		// client fills in. An empty array leaves out the "info" field and emits only the hash
		// entry.
		String[] inputs = setting.getInputNames();
		String padinfo = setting.getKeypadInfoParameter();
		builder.append("		, \"inputs\" : {\n");
		builder.append("			  \"hash\" : \"__KH_" + nsKeypad + "\"\n");
		builder.append("			, \"useyn\" : \"" + setting.getUseYnInput() + "\"\n");
		// Only the first input name is written as the info field, even when there are several
		// inputs.
		if (inputs.length > 0) {
			builder.append("			, \"info\" : \"__KI_" + inputs[0] + "\"\n");
		}
		// Toggle fields are written only when the use-yn type is "t". Other types rely on the
		// plain useyn input alone.
		if ("t".equals(setting.getUseYnType())) {
			builder.append("			, \"toggle\" : \"" + setting.getUseYnToggle() + "\"\n");
			builder.append("			, \"toggleon\" : \"" + setting.getUseYnToggleOnPath() + "\"\n");
			builder.append("			, \"toggleoff\" : \"" + setting.getUseYnToggleOffPath() + "\"\n");
		}
		builder.append("		}\n");
		// The list always begins with the bare hash key. With two inputs named p and q it reads
		// __KH_ns, __KH_ns1, __KI_p, __KH_ns2, __KI_q. With one input, the numbered hash keys are
		// left out and it is just __KH_ns, __KI_p.
		builder.append("		, \"dynamic\" : [\n");
		builder.append("			  {\"k\" : \"__KH_" + nsKeypad + "\", \"v\" : \"\"} \n");
		for (int i = 0; i < inputs.length; i++) {
			if (inputs.length > 1) {
				builder.append("			, {\"k\" : \"__KH_" + nsKeypad + (i + 1) + "\", \"v\" : \"\"} \n");
			}
			builder.append("			, {\"k\" : \"__KI_" + inputs[i] + "\", \"v\" : \"" + padinfo + "\"} \n");
		}
		builder.append("		]\n");
		// iw/ih hold the keypad's own layout size, and tw/th hold the size of the sprite image
		// file the rects are cut from.
		builder.append("		, \"iw\" : " + info.width() + ", \"ih\" : " + info.height() + "\n");
		builder.append("		, \"tw\" : " + info.getImageFileSize().width() + ", \"th\" : " + info.getImageFileSize().height() + "\n");
		// The "mode" field receives the mapped display mode, not the raw show type; see
		// codeBlockMode.
		builder.append("		, \"mode\" : \"" + codeBlockMode(setting.getShowType()) + "\"\n");
		builder.append("		, \"focusmode\" : \"" + policy.getFocusMode() + "\"\n");
		builder.append("		, \"blankmode\" : \"" + info.getMode() + "\"\n");
		builder.append("		, \"color\" : {\"nfc\" : \"" + theme.getFocusTextColor() + "\", \"nbc\" : \"" + theme.getFocusColor() + "\", \"ffc\" : \"" + theme.getDefaultTextColor() + "\", \"fbc\" : \"" + theme.getDefaultColor() + "\"}\n");
		// Only the exact mode "single" is passed through, and every other mode is sent as
		// "default". The mode must not be null here, because equals is called on it.
		if (policy.isUseTouchEvent()) {
			if(policy.getTouchEventMode().equals("single"))
				builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor() + "\", \"touchEventMode\" : \"" + policy.getTouchEventMode() + "\" }\n");
			else
				builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor() + "\", \"touchEventMode\" : \"default\" }\n");
		} else {
			builder.append("		, \"touch\" : { \"use\" : false }\n");
		}
		// The setting overrides the policy in both directions. "off", in any case, always disables
		// the preview, and "on" enables it even when the policy turns it off. With no such value
		// the policy decides: a blank setting with policy true gives a preview.
		if ("off".equalsIgnoreCase(setting.getUsePreview()) || (!policy.getPreview() && !"on".equalsIgnoreCase(setting.getUsePreview()))) {
			builder.append("		, \"preview\" : { \"use\" : false }\n");
		} else {
			String previewBorder = setting.getTheme().getPreviewBorder();
			builder.append("		, \"preview\" : { \"use\" : true, \"style\" : \"" + previewBorder + "\" }\n");
		}
		// Resizing applies only to show type "l" when the policy allows it. Every other case
		// writes a fixed ratio of 100.
		if ("l".equals(setting.getShowType()) && policy.isResize()) {
			builder.append("		, \"resize\" : true, \"resizeRadio\" : " + policy.getResizePercent() + "\n");
		} else {
			builder.append("		, \"resize\" : false, \"resizeRadio\" : 100\n");
		}
		builder.append("		, \"position\" : {\n");
		builder.append("			  \"x\" : \"" + setting.getPositionTypeX() + "\", \"deltax\" : " + setting.getDeltaX() + "\n");
		builder.append("			, \"y\" : \"" + setting.getPositionTypeY() + "\", \"deltay\" : " + setting.getDeltaY() + "\n");
		builder.append("		}\n");
		// The check function is embedded inside a JSON string, so its double quotes are
		// backslash-escaped and CRLF and LF breaks are removed. "a(\"x\")" followed by a newline
		// becomes function:a(\"x\").
		if (!StringUtil.isBlank(setting.getCheckFunction())) {
			String function = setting.getCheckFunction().replace("\"", "\\\"").replace("\r\n", "").replace("\n", "");
			builder.append("		, \"enter\" : \"function:" + function + "\"\n");
		} else {
			// With no check function, the policy's default enter decides: HIDEALL gives "hideall",
			// HIDESELF gives "hide", and anything else, null included, gives "submit".
			if ("HIDEALL".equals(KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
				builder.append("		, \"enter\" : \"hideall\"\n");
			} else if ("HIDESELF".equals(KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
				builder.append("		, \"enter\" : \"hide\"\n");
			} else {
				builder.append("		, \"enter\" : \"submit\"\n");
			}
		}
		// The shift and caps-lock flags are copied from the theme even for the numeric keypad, so
		// the client always receives both fields.
		if (theme.isEnableShift()) {
			builder.append("		, \"shift\" : true\n");
		} else {
			builder.append("		, \"shift\" : false\n");
		}
		if (theme.isEnableCapsLock()) {
			builder.append("		, \"capslock\" : true\n");
		} else {
			builder.append("		, \"capslock\" : false\n");
		}
		builder.append("		, \"coords\" : {\n");
		// sx/sy give where the grid starts, bw/bh the size of each button, and mx/my the spacing.
		// The count and margin arrays are per row and go through toJson, so a null array turns
		// into [].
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
		// The template used for blank cells has a default source rect and the theme's
		// KP_NUMBER_BLANK image. The client fills the gaps named by the blank counts with it.
		builder.append("			, \"blank\" : {\"type\" : \"blank\", \"mode\" : \"" + info.getBlankMode() + "\", \"coord\" : " + new KeyPadSourceRect().toJson() + ", \"image\" : " + theme.imageCoords("KP_NUMBER_BLANK").toJson() + "}\n");
		builder.append("		}\n");
		builder.append("	}\n");
		// The keypad always yields exactly one item, with id "number". The keyboard builder
		// instead yields three pages.
		builder.append("	, \"items\" : [\n");
		builder.append("		{\n");
		builder.append("			\"id\" : \"number\"\n");
		builder.append("			, \"buttons\" : [\n");

		/* 기능키 이미지 좌표 */
		Map<String, String> itemsMap = new HashMap<String, String>();
		// These images are looked up once and shared by the function key entries below, in both
		// the tab-ordered path and the direct path.
		KeyPadRect imagedelete = theme.imageCoords("KP_DELETE");
		KeyPadRect imageclear = theme.imageCoords("KP_CLEAR");
		KeyPadRect imagerefresh = theme.imageCoords("KP_REFRESH");
		KeyPadRect imageclose = theme.imageCoords("KP_CLOSE");
		/* 접근성 버튼명 */
		String deleteLabel = getLabel("delete");
		// Each label is an empty string when accessibility is off, so the label fields are still
		// written but empty.
		String clearLabel = getLabel("clear");
		String closeLabel = getLabel("close");
		String refreshLabel = getLabel("refresh");

		/* tabindex 사용한다면 여기서 삭제 후 나중에 추가함 */
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			// In tab-index mode, entries are staged under the names delete, clear, refresh and
			// close, so that theme tab lists can refer to them by those names later. They are
			// written without a leading comma because the ordering pass adds one.
			itemsMap.put("delete", "{\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
			itemsMap.put("clear", "{\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
			itemsMap.put("refresh", "{\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh\"}\n");
		} else {
			// On the direct path, delete is always the first entry and carries no leading comma.
			// Every entry after it starts with ", ", so delete must stay first.
			builder.append("				  {\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
			builder.append("				, {\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
			builder.append("				, {\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh\"}\n");
		}
		// The close key exists only for show types that KeyPadConst reports as closeable.
		if (KeyPadConst.isCloseType(setting.getShowType())) {
			/* tabindex 사용한다면 여기서 삭제 후 나중에 추가함 */
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null){
				itemsMap.put("close", "{\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
			}else{
				builder.append("				, {\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
			}
		}

		// One count per row. The loop fills rows left to right, taking digits in display order
		// until ten have been placed. With counts {3, 3, 3, 1}, rows 0 to 2 get three digits each
		// and row 3 gets the last one.
		int[] buttonCount = info.getButtonCount();
		// ddx indexes the display order, and finish caps it at ten digits. tabNum numbers the
		// staged entries num1 to num10 for the tab list.
		int ddx = 0, finish = imageCoords.length, tabNum = 1;
		for (int ydx = 0; ydx < buttonCount.length; ydx++) {
			int column = buttonCount[ydx];
			for (int cdx = 0; cdx < column; cdx ++) {
				// Once ten digits are placed, any remaining cells are skipped. If the row counts
				// add up to fewer than ten, fewer digits are written.
				if (ddx >= finish) { break; }
				KeyPadSourceRect rect = new KeyPadSourceRect(cdx, ydx);
				// The cell at display position ddx shows slot viewIndex[ddx]. Its image, command
				// and label all come from that same slot, so what is shown and what is sent stay
				// matched.
				KeyPadRect image = imageCoords[viewIndex[ddx]];
				String command = commands.get(viewIndex[ddx]);
				// Digit labels are empty unless accessibility is on, whatever the tab-index
				// setting.
				String label = setting.isUseAria() ? ariaLabels.get(viewIndex[ddx]) : "";
				// The same condition as for the function keys sends each digit either to the
				// staging map or straight to the output.
				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					itemsMap.put("num" + tabNum, "{\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command + "\"}\n");
				} else {
					builder.append("				, {\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command + "\"}\n");
				}
				ddx++;
				tabNum++;
			}
		}

		/* 확장 키 */
		Vector<KeyPadButton> extendButtons = info.getExtendButtons();
		// Extension entries are staged as ext1, ext2 and so on, in iteration order. Tab lists must
		// use these names to place them.
		int extIdx = 1;
		// A null or empty extension list adds no buttons.
		if (extendButtons != null && extendButtons.size() > 0) {
			Iterator<KeyPadButton> iter = extendButtons.iterator();

			while (iter.hasNext()) {
				KeyPadButton info1 = iter.next();
				KeyPadSourceRect rect = info1.coord();
				// The extension key's image comes from the theme under the "KP_" prefix joined to
				// the button id.
				KeyPadRect image = theme.imageCoords("KP_" + info1.id());

				// A "data..." value becomes a "data" button. Anything else, including the empty
				// string from an unrecognised value or an alert script for an over-long value,
				// becomes a "cmd" button.
				String value = getActionString(info1.value());
				String label = getActionLabel(info1.value());

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					if (value.startsWith("data")) {
						itemsMap.put("ext" + extIdx, "{\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + value + "\"}\n");
					} else {
						itemsMap.put("ext" + extIdx, "{\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + value + "\"}\n");
					}
				} else {
					if (value.startsWith("data")) {
						builder.append("				, {\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + value + "\"}\n");
					} else {
						builder.append("				, {\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + value + "\"}\n");
					}
				}
				extIdx++;
			}
		}

		/* tabindex 사용할 때 */
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			// Each tab list entry gives, in element [1], the staged name (delete, num3, ext1 and
			// so on) to write next. List order is therefore the order the buttons appear in.
			ArrayList<String[]> tabList = info.getTabIdx();
			for (int i = 0; i < tabList.size(); i++) {
				String[] tabIdx = tabList.get(i);
				if (i == 0) {
					// The first entry written has no leading comma, because in this mode nothing
					// was placed before it in the buttons array.
					builder.append("				  " + itemsMap.get(tabIdx[1]));
				} else {
					builder.append("				 , " + itemsMap.get(tabIdx[1]));
				}
				// Removing each written name leaves only the buttons the tab list did not mention.
				itemsMap.remove(tabIdx[1]);
			}
			// Buttons missing from the tab list still get written, after the listed ones, in the
			// unspecified iteration order of the HashMap.
			if (!itemsMap.isEmpty()) {
				for (String key : itemsMap.keySet()) {
					builder.append("				 , " + itemsMap.get(key));
				}
			}
		}

		// Closes the buttons array, the single item, the items array and the root object.
		builder.append("			]\n");
		builder.append("		}\n");
		builder.append("	]\n");
		builder.append("}\n");

		return builder;
	}

	/**
	 * Builds the keyboard with plain (non-Korean) put commands.
	 */
	private StringBuilder makeKeyboard(){
		return makeKeyboard(false);
	}

	/**
	 * Builds a keyboard made of three pages, lower, upper and special. Each page holds function
	 * keys, three letter rows, a number block and any extension keys. isKorean turns letter, space
	 * and digit actions into "data:korean:" code-point commands and selects Korean labels.
	 * Otherwise secure row/column commands are used.
	 */
	private StringBuilder makeKeyboard(boolean isKorean) {

		KeyPadTheme theme = setting.getTheme();
		ThemeKeyboardInfo info = theme.getKeyboardInfo();
		// The nested number layout supplies both the coordsNumber block and the row counts used to
		// place the digits.
		ThemeKeypadInfo keypadinfo = info.getNumberInfo();

		/* 숫자 키패드 설정 */
		KeySecurityNumber kp = new KeySecurityNumber();
		// As on the keypad, a seeding failure is ignored and the constructed kp is used.
		try { kp.setRandom(setting.getRandomKey()); } catch (Exception e) { }
		int imageIndex = setting.getKps().getKeypadImageIndex();
		int[] arrangement = KeyPadInitializer.getInstance().getMixedValue(imageIndex);
		int[] numbers = copyArray(arrangement);
		// Same slot-to-arrangement mapping as the keypad, with entries 4 and 5 swapped, reading
		// KB_ images this time.
		int[] dataIndex = new int[] {0,1,2,3,5,4,6,7,8,9,0};
		KeyPadRect[] imageCoords = new KeyPadRect[10];
		List<String> ariaLabels = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		Map<String, Integer> indexMap = new HashMap<String, Integer>();
		// Keeps the real digit for each slot, because in Korean mode the digit commands are built
		// from its code point rather than from the stored put command.
		String[] origin = new String[10];

		// Every slot fills commands, ariaLabels, origin and imageCoords at the same index, so any
		// viewIndex entry selects a matching set.
		for (int idx = 0; idx < imageCoords.length; idx++) {
			imageCoords[idx] = theme.imageCoords("KB_NUMBER_" + numbers[dataIndex[idx]]);

			String replace = "*";
			int commandIndex = (idx + 1) % 10;

			if ("p".equals(setting.getActionType())) {
				replace = "*";
			} else if ("a".equals(setting.getActionType())) {
				if ((commandIndex >= 1 && commandIndex <= 4)|| commandIndex == 6) {
					replace = "" + kp.getNumberAt(commandIndex);
				}
			} else if ("l".equals(setting.getActionType()) && policy.isUsePlainText()) {
				replace = "" + kp.getNumberAt(commandIndex);
			} else if ("n".equals(setting.getActionType())) {
				replace = "" + kp.getNumberAt(commandIndex);
			} else {
				replace = "1";
			}

			String command = makePutCommand(setting.makeSecureString(commandIndex),
					replace);
			commands.add(command);
			ariaLabels.add("" + kp.getNumberAt(commandIndex));
			// ""+int always yields at least one character, so toUnicode on these strings always
			// has a first code point.
			origin[idx] = "" + kp.getNumberAt(commandIndex);
			indexMap.put("NUM" + numbers[dataIndex[idx]], idx);
		}
		// The lower and upper pages have separate display orders. The special page shows fixed
		// special-digit images instead.
		int[] viewIndex1 = new int[] {0,1,2,3,4,5,6,7,8,9,0};
		int[] viewIndex2 = new int[] {0,1,2,3,4,5,6,7,8,9,0};

		if ("full".equals(info.getMode())) {
			// The two mixed orders come from separate calls, so each page receives its own result
			// rather than one shared array.
			viewIndex1 = KeyPadInitializer.getInstance().getMixedValue(-1);
			viewIndex2 = KeyPadInitializer.getInstance().getMixedValue(-1);
		} else if ("none".equals(info.getMode())) {
			// In "none" mode both pages show 1 to 9 and then 0, so the two arrays end up equal.
			// Every digit must be in indexMap, or unboxing the null from get throws.
			for (int i = 0; i < 10; i++) {
				viewIndex1[i] = indexMap.get("NUM" + ((i + 1) % 10));
				viewIndex2[i] = indexMap.get("NUM" + ((i + 1) % 10));
			}
		}

		StringBuilder builder = new StringBuilder();

		builder.append("{\n");
		builder.append("	\"info\" : {\n");
		builder.append("		\"keypadUuid\" : \"" + nsKeypad + "\"\n");
		// The header matches the keypad's except for the type, the input hash, textline, range and
		// the extra coordsNumber block.
		builder.append("		,\"type\" : \"keyboard\"\n");
		builder.append("		, \"src\" : \"" + setting.makeImagePath(0, "v2") + "\"\n");
		if (info.getPreviewImage() != null) {
			builder.append("		, \"previewsrc\" : \"" + setting.makeImagePath(1, "v2") + "\"\n");
		}
		String[] inputs = setting.getInputNames();
		String padinfo = setting.getKeypadInfoParameter();
		builder.append("		, \"inputs\" : {\n");
		builder.append("			  \"hash\" : \"__KH_" + nsKeypad + "\"\n");
		builder.append("			, \"useyn\" : \"" + setting.getUseYnInput() + "\"\n");
		if (inputs.length > 0) {
			builder.append("			, \"info\" : \"__KI_" + inputs[0] + "\"\n");
			// The hash is the result of StringUtil.sha1 on the first input name. It is written
			// only when at least one input exists.
			builder.append("			, \"inputhash\" : \"" + StringUtil.sha1(inputs[0]) + "\"\n");
		}
		if ("t".equals(setting.getUseYnType())) {
			builder.append("			, \"toggle\" : \"" + setting.getUseYnToggle() + "\"\n");
			builder.append("			, \"toggleon\" : \"" + setting.getUseYnToggleOnPath() + "\"\n");
			builder.append("			, \"toggleoff\" : \"" + setting.getUseYnToggleOffPath() + "\"\n");
		}
		builder.append("		}\n");
		builder.append("		, \"dynamic\" : [\n");
		builder.append("			  {\"k\" : \"__KH_" + nsKeypad + "\", \"v\" : \"\"} \n");
		for (int i = 0; i < inputs.length; i++) {
			if (inputs.length > 1) {
				builder.append("			, {\"k\" : \"__KH_" + nsKeypad + (i + 1) + "\", \"v\" : \"\"} \n");
			}
			builder.append("			, {\"k\" : \"__KI_" + inputs[i] + "\", \"v\" : \"" + padinfo + "\"} \n");
		}
		builder.append("		]\n");
		builder.append("		, \"iw\" : " + info.width() + ", \"ih\" : " + info.height() + "\n");
		builder.append("		, \"tw\" : " + info.getImageFileSize().width() + ", \"th\" : " + info.getImageFileSize().height() + "\n");
		builder.append("		, \"mode\" : \"" + codeBlockMode(setting.getShowType()) + "\"\n");
		builder.append("		, \"focusmode\" : \"" + policy.getFocusMode() + "\"\n");
		builder.append("		, \"blankmode\" : \"" + info.getMode() + "\"\n");
		builder.append("		, \"color\" : {\"nfc\" : \"" + theme.getFocusTextColor() + "\", \"nbc\" : \"" + theme.getFocusColor() + "\", \"ffc\" : \"" + theme.getDefaultTextColor() + "\", \"fbc\" : \"" + theme.getDefaultColor() + "\"}\n");
		if (policy.isUseTouchEvent()) {
			// Unlike the keypad, any non-blank mode is passed through as it is, and only a blank
			// or null mode becomes "default".
			if(!StringUtil.isBlank(policy.getTouchEventMode())) {
                builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor() + "\", \"touchEventMode\" : \"" + policy.getTouchEventMode() + "\" }\n");
			}
			else {
                builder.append("		, \"touch\" : { \"use\" : true, \"opacity\" : " + policy.getTouchEventOpacity() + ", \"timeout\" : " + policy.getTouchEventTimeout() + ", \"color\" : \"" + policy.getTouchEventColor() + "\", \"touchEventMode\" : \"default\" }\n");
			}
		} else {
			builder.append("		, \"touch\" : { \"use\" : false }\n");
		}
		if ("off".equalsIgnoreCase(setting.getUsePreview()) || (!policy.getPreview() && !"on".equalsIgnoreCase(setting.getUsePreview()))) {
			builder.append("		, \"preview\" : { \"use\" : false }\n");
		} else {
			String previewBorder = setting.getTheme().getPreviewBorder();
			builder.append("		, \"preview\" : { \"use\" : true, \"style\" : \"" + previewBorder + "\" }\n");
		}
		if ("l".equals(setting.getShowType()) && policy.isResize()) {
			builder.append("		, \"resize\" : true, \"resizeRadio\" : " + policy.getResizePercent() + "\n");
		} else {
			builder.append("		, \"resize\" : false, \"resizeRadio\" : 100\n");
		}
		builder.append("		, \"position\" : {\n");
		builder.append("			  \"x\" : \"" + setting.getPositionTypeX() + "\", \"deltax\" : " + setting.getDeltaX() + "\n");
		builder.append("			, \"y\" : \"" + setting.getPositionTypeY() + "\", \"deltay\" : " + setting.getDeltaY() + "\n");
		builder.append("		}\n");
		/* 텍스트 로고 이미지 좌표 */
		KeyPadRect imagelogo = theme.imageCoords("KB_LOGO");
		// The text line entry always appears. The theme's flag only sets its "use" value, together
		// with the text button's position and the KB_LOGO image.
		builder.append("		, \"textline\" : {\"use\" : " + theme.isEnableTextLine() + ", \"coord\" : " + info.getTextButton().coord().toJson() + ", \"image\" : " + imagelogo.toJson() + "}\n");
		// The range is sent only when it is non-blank. The same string also governs, further down,
		// which mode keys are live.
		if (!StringUtil.isBlank(setting.getInputRange())) {
			builder.append("		, \"range\" : \"" + setting.getInputRange() + "\"\n");
		}
		if (!StringUtil.isBlank(setting.getCheckFunction())) {
			String function = setting.getCheckFunction().replace("\"", "\\\"").replace("\r\n", "").replace("\n", "");
			builder.append("		, \"enter\" : \"function:" + function + "\"\n");
		} else {
			if ("HIDEALL".equals(KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
				builder.append("		, \"enter\" : \"hideall\"\n");
			} else if ("HIDESELF".equals(KeyPadInitializer.getInstance().getPolicy().getDefaultEnter())) {
				builder.append("		, \"enter\" : \"hide\"\n");
			} else {
				builder.append("		, \"enter\" : \"submit\"\n");
			}
		}
		if (theme.isEnableShift()) {
			builder.append("		, \"shift\" : true\n");
		} else {
			builder.append("		, \"shift\" : false\n");
		}
		if (theme.isEnableCapsLock()) {
			builder.append("		, \"capslock\" : true\n");
		} else {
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
		builder.append("			, \"blank\" : {\"type\" : \"blank\", \"mode\" : \"" + info.getBlankMode() + "\", \"coord\" : " + new KeyPadSourceRect().toJson() + ", \"image\" : " + theme.imageCoords("KB_ALPHA_BLANK").toJson() + "}\n");
		builder.append("		}\n");
		// The number block has its own grid origin, sizes, counts, margins and blank template,
		// taken from the nested keypad info instead of the letter layout.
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
		builder.append("			, \"blank\" : {\"type\" : \"blank\", \"mode\" : \"" + keypadinfo.getBlankMode() + "\", \"coord\" : " + new KeyPadSourceRect().toJson() + ", \"image\" : " + theme.imageCoords("KB_NUMBER_BLANK").toJson() + "}\n");
		builder.append("		}\n");
		builder.append("	}\n");

		/* tabindex 사용할 때 */
		Map<String, String> itemsMap1 = null;
		// The maps exist only in tab-index mode. Each later use is guarded by the same three-part
		// condition that creates them, so they are never read while null.
		Map<String, String> itemsMap2 = null;
		Map<String, String> itemsMap3 = null;

		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			itemsMap1 = new HashMap<String, String>();
			itemsMap2 = new HashMap<String, String>();
			itemsMap3 = new HashMap<String, String>();
		}

		// One builder per page, filled in parallel and joined at the end in the order lower,
		// upper, special.
		StringBuilder builder110 = new StringBuilder();
		StringBuilder builder210 = new StringBuilder();
		StringBuilder builder310 = new StringBuilder();

		// Only the lower page opens without a comma, so the three pages joined in order form a
		// valid items array.
		builder110.append("		{\n");
		builder210.append("		, {\n");
		builder310.append("		, {\n");
		builder110.append("			\"id\" : \"lower\"\n");
		builder210.append("			\"id\" : \"upper\"\n");
		builder310.append("			\"id\" : \"special\"\n");
		builder110.append("			, \"buttons\" : [\n");
		builder210.append("			, \"buttons\" : [\n");
		builder310.append("			, \"buttons\" : [\n");

		/* 기능키 이미지 좌표 */
		KeyPadRect imagedelete = theme.imageCoords("KB_DELETE");
		KeyPadRect imageclear = theme.imageCoords("KB_CLEAR");
		KeyPadRect imagerefresh = theme.imageCoords("KB_REFRESH");
		KeyPadRect imageclose = theme.imageCoords("KB_CLOSE");
		KeyPadRect imageenter = theme.imageCoords("KB_ENTER");
		KeyPadRect imagespace = theme.imageCoords("KB_SPACE");
		/* 접근성 버튼명 */
		String deleteLabel = getLabel("delete");
		// Every label is an empty string when accessibility is off.
		String clearLabel = getLabel("clear");
		String closeLabel = getLabel("close");
		String refreshLabel = getLabel("refresh");
		String upperLabel = getLabel("upper");
		String lowerLabel = getLabel("lower");
		String specialLabel = getLabel("special");
		String spaceLabel = getLabel("space");
		String confirmLabel = getLabel("confirm");
		String shiftLabel = getLabel("shift");

		/* tabindex 사용한다면 여기서 삭제 후 나중에 추가함 */
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			// In tab-index mode the same delete entry is staged on all three pages under the name
			// "delete".
			itemsMap1.put("delete", "{\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
			itemsMap2.put("delete", "{\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
			itemsMap3.put("delete", "{\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
		} else {
			// Delete is written first on each page with no leading comma. Every later direct entry
			// on a page starts with ", ".
			builder110.append("				  {\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
			builder210.append("				  {\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
			builder310.append("				  {\"type\" : \"cmd\", \"label\" : \"" + deleteLabel + "\", \"coord\" : " + info.getDeleteButton().coord().toJson() + ", \"image\" : " + imagedelete.toJson() + ", \"action\" : \"action:delete\"}\n");
		}
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			itemsMap1.put("clear", "{\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
			itemsMap2.put("clear", "{\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
			itemsMap3.put("clear", "{\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
		} else {
			builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
			builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
			builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + clearLabel + "\", \"coord\" : " + info.getClearButton().coord().toJson() + ", \"image\" : " + imageclear.toJson() + ", \"action\" : \"action:clear\"}\n");
		}
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			// Refresh carries the page name, so action:refresh:lower, :upper or :special tells the
			// client which page the reshuffle applies to.
			itemsMap1.put("refresh", "{\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh:lower\"}\n");
			itemsMap2.put("refresh", "{\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh:upper\"}\n");
			itemsMap3.put("refresh", "{\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh:special\"}\n");
		} else {
			builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh:lower\"}\n");
			builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh:upper\"}\n");
			builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + refreshLabel + "\", \"coord\" : " + info.getRefreshButton().coord().toJson() + ", \"image\" : " + imagerefresh.toJson() + ", \"action\" : \"action:refresh:special\"}\n");
		}
		// As on the keypad, close exists only for closeable show types, and then on every page.
		if (KeyPadConst.isCloseType(setting.getShowType())) {
			/* tabindex 사용한다면 여기서 삭제 후 나중에 추가함 */
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null){
				itemsMap1.put("close", "{\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
				itemsMap2.put("close", "{\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
				itemsMap3.put("close", "{\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
			}else{
				builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
				builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
				builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + closeLabel + "\", \"coord\" : " + info.getCloseButton().coord().toJson() + ", \"image\" : " + imageclose.toJson() + ", \"action\" : \"action:close\"}\n");
			}
		}

		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			// Enter carries the confirm label and plain action:enter on all three pages.
			itemsMap1.put("enter", "{\"type\" : \"cmd\", \"label\" : \"" + confirmLabel + "\", \"coord\" : " + info.getEnterButton().coord().toJson() + ", \"image\" : " + imageenter.toJson() + ", \"action\" : \"action:enter\"}\n");
			itemsMap2.put("enter", "{\"type\" : \"cmd\", \"label\" : \"" + confirmLabel + "\", \"coord\" : " + info.getEnterButton().coord().toJson() + ", \"image\" : " + imageenter.toJson() + ", \"action\" : \"action:enter\"}\n");
			itemsMap3.put("enter", "{\"type\" : \"cmd\", \"label\" : \"" + confirmLabel + "\", \"coord\" : " + info.getEnterButton().coord().toJson() + ", \"image\" : " + imageenter.toJson() + ", \"action\" : \"action:enter\"}\n");
		} else {
			builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + confirmLabel + "\", \"coord\" : " + info.getEnterButton().coord().toJson() + ", \"image\" : " + imageenter.toJson() + ", \"action\" : \"action:enter\"}\n");
			builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + confirmLabel + "\", \"coord\" : " + info.getEnterButton().coord().toJson() + ", \"image\" : " + imageenter.toJson() + ", \"action\" : \"action:enter\"}\n");
			builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + confirmLabel + "\", \"coord\" : " + info.getEnterButton().coord().toJson() + ", \"image\" : " + imageenter.toJson() + ", \"action\" : \"action:enter\"}\n");
		}
		// Space is one command shared by all pages. In Korean mode it is the code point of hangul
		// table entry [8][7]. Otherwise it is the secure string for row 10, column 7, the cell
		// just after the third special-row loop, which covers columns 0 to 6.
		String command = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[8][7]) : makePutCommand(10, 7, "_");
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			itemsMap1.put("space", "{\"type\" : \"cmd\", \"label\" : \"" + spaceLabel + "\", \"coord\" : " + info.getSpaceButton().coord().toJson() + ", \"image\" : " + imagespace.toJson() +", \"action\" : \"" + command + "\"}\n");
			itemsMap2.put("space", "{\"type\" : \"cmd\", \"label\" : \"" + spaceLabel + "\", \"coord\" : " + info.getSpaceButton().coord().toJson() + ", \"image\" : " + imagespace.toJson() +", \"action\" : \"" + command + "\"}\n");
			itemsMap3.put("space", "{\"type\" : \"cmd\", \"label\" : \"" + spaceLabel + "\", \"coord\" : " + info.getSpaceButton().coord().toJson() + ", \"image\" : " + imagespace.toJson() +", \"action\" : \"" + command + "\"}\n");
		} else {
			builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + spaceLabel + "\", \"coord\" : " + info.getSpaceButton().coord().toJson() + ", \"image\" : " + imagespace.toJson() +", \"action\" : \"" + command + "\"}\n");
			builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + spaceLabel + "\", \"coord\" : " + info.getSpaceButton().coord().toJson() + ", \"image\" : " + imagespace.toJson() +", \"action\" : \"" + command + "\"}\n");
			builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + spaceLabel + "\", \"coord\" : " + info.getSpaceButton().coord().toJson() + ", \"image\" : " + imagespace.toJson() +", \"action\" : \"" + command + "\"}\n");
		}

		/* lower, upper, special */
		String range = setting.getInputRange();
		// With shift enabled, one shift key switches between lower and upper. Without it, separate
		// lower and upper keys are placed. The range is checked by substring search, so
		// "lower,special" counts as containing "lower".
		if (theme.isEnableShift()) {
			// && binds tighter than ||, so the toggle is live when the range is blank, or when it
			// names both lower and upper.
			if (StringUtil.isBlank(range) || range.indexOf("lower") >= 0 && range.indexOf("upper") >= 0) {
				KeyPadRect imageOn = theme.imageCoords("KB_SHIFT_ON");
				KeyPadRect imageOff = theme.imageCoords("KB_SHIFT_OFF");

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					// Lower page: off image, switches to upper. Upper page: on image, switches to
					// lower. Special page: off image, returns to lower.
					itemsMap1.put("shift", "{\"type\" : \"cmd\", \"label\" : \"" + shiftLabel + "\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:upper\"}\n");
					itemsMap2.put("shift", "{\"type\" : \"cmd\", \"label\" : \"" + shiftLabel + "\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					itemsMap3.put("shift", "{\"type\" : \"cmd\", \"label\" : \"" + shiftLabel + "\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:lower\"}\n");
				} else {
					builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + shiftLabel + "\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:upper\"}\n");
					builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + shiftLabel + "\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + shiftLabel + "\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:lower\"}\n");
				}
			} else {
				// If the range lacks lower or upper, the shift key becomes an inert blank cell
				// with the disabled image on every page.
				KeyPadRect imageDisabled = theme.imageCoords("KB_SHIFT_DISABLED");

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					itemsMap1.put("shift", "{\"type\" : \"blank\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					itemsMap2.put("shift", "{\"type\" : \"blank\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					itemsMap3.put("shift", "{\"type\" : \"blank\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				} else {
					builder110.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					builder210.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					builder310.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getShiftButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				}
			}
		} else {
			// The lower key is live when the range is blank or contains "lower".
			if (StringUtil.isBlank(range) || range.indexOf("lower") >= 0) {
				KeyPadRect imageOn = theme.imageCoords("KB_LOWER_ON");
				KeyPadRect imageOff = theme.imageCoords("KB_LOWER_OFF");

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					// On the lower page itself the key shows the on image and has no label. The
					// other pages show the off image with the lower label. In tab-index mode it is
					// staged under the name "shift", not "lower".
					itemsMap1.put("shift", "{\"type\" : \"cmd\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					itemsMap2.put("shift", "{\"type\" : \"cmd\", \"label\" : \"" + lowerLabel + "\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					itemsMap3.put("shift", "{\"type\" : \"cmd\", \"label\" : \"" + lowerLabel + "\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:lower\"}\n");
				} else {
					builder110.append("				, {\"type\" : \"cmd\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + lowerLabel + "\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + lowerLabel + "\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:lower\"}\n");
				}
			} else {
				KeyPadRect imageDisabled = theme.imageCoords("KB_LOWER_DISABLED");

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					itemsMap1.put("shift", "{\"type\" : \"blank\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					itemsMap2.put("shift", "{\"type\" : \"blank\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					itemsMap3.put("shift", "{\"type\" : \"blank\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				} else {
					builder110.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					builder210.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					builder310.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getLowerButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				}
			}
			// The upper key follows the same rule as lower, keyed on "upper" in the range and
			// staged under the name "upper".
			if (StringUtil.isBlank(range) || range.indexOf("upper") >= 0) {
				KeyPadRect imageOn = theme.imageCoords("KB_UPPER_ON");
				KeyPadRect imageOff = theme.imageCoords("KB_UPPER_OFF");

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					itemsMap1.put("upper", "{\"type\" : \"cmd\", \"label\" : \"" + upperLabel + "\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:upper\"}\n");
					// On the upper page its own key shows the on image and has no label.
					itemsMap2.put("upper", "{\"type\" : \"cmd\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:upper\"}\n");
					itemsMap3.put("upper", "{\"type\" : \"cmd\", \"label\" : \"" + upperLabel + "\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:upper\"}\n");
				} else {
					builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + upperLabel + "\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:upper\"}\n");
					builder210.append("				, {\"type\" : \"cmd\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:upper\"}\n");
					builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + upperLabel + "\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:upper\"}\n");
				}
			} else {
				KeyPadRect imageDisabled = theme.imageCoords("KB_UPPER_DISABLED");

				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					itemsMap1.put("upper", "{\"type\" : \"blank\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					itemsMap2.put("upper", "{\"type\" : \"blank\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					itemsMap3.put("upper", "{\"type\" : \"blank\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				} else {
					builder110.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					builder210.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
					builder310.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getUpperButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				}
			}
		}
		// The special key is live when the range is blank or contains "special".
		if (StringUtil.isBlank(range) || range.indexOf("special") >= 0) {
			KeyPadRect imageOn = theme.imageCoords("KB_SPECIAL_ON");
			KeyPadRect imageOff = theme.imageCoords("KB_SPECIAL_OFF");

			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				// Only the lower and upper pages receive the off-image special key here. The
				// special page's version is chosen next.
				itemsMap1.put("special", "{\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:special\"}\n");
				itemsMap2.put("special", "{\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:special\"}\n");
			} else {
				builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:special\"}\n");
				builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOff.toJson() + ", \"action\" : \"action:show:special\"}\n");
			}
			// Without shift, the special page shows its own key in the on state, and it still
			// switches to special.
			if (!theme.isEnableShift()) {
				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					itemsMap3.put("special", "{\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:special\"}\n");
				} else {
					builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:special\"}\n");
				}
			} else {
				// With shift, the special page's key acts as a way back. For a range
				// "upper,special" it switches to upper. A non-blank range with neither lower nor
				// upper keeps show:special. A blank range, or one with lower, returns to lower.
				if (!StringUtil.isBlank(range) && range.indexOf("lower") < 0) {
					if (range.indexOf("upper") >= 0) {
						if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
							itemsMap3.put("special", "{\"type\" : \"cmd\", \"label\" : \"" + upperLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:upper\"}\n");
						} else {
							builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + upperLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:upper\"}\n");
						}
					} else {
						if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
							itemsMap3.put("special", "{\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:special\"}\n");
						} else {
							builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + specialLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:special\"}\n");
						}
					}
				} else {
					if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
						itemsMap3.put("special", "{\"type\" : \"cmd\", \"label\" : \"" + lowerLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					} else {
						builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + lowerLabel + "\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageOn.toJson() + ", \"action\" : \"action:show:lower\"}\n");
					}
				}
			}
		} else {
			// With special excluded by the range, each page shows an inert disabled cell in the
			// special position.
			KeyPadRect imageDisabled = theme.imageCoords("KB_SPECIAL_DISABLED");

			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap1.put("special", "{\"type\" : \"blank\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				itemsMap2.put("special", "{\"type\" : \"blank\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				itemsMap3.put("special", "{\"type\" : \"blank\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
			} else {
				builder110.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				builder210.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
				builder310.append("				, {\"type\" : \"blank\", \"coord\" : " + info.getSpecialButton().coord().toJson() + ", \"image\" : " + imageDisabled.toJson() + "}\n");
			}
		}

		/* 소문자 */
		for (int idx = 0; idx < 10; idx++) {
			// First letter row: ten characters from setting row 1. The character, in upper case,
			// selects the image names, such as KB_LOWER_Q, KB_UPPER_Q and KB_SPECIAL_Q, for the
			// same cell on all three pages.
			String character = ("" + setting.getChracterAt(1, idx)).toUpperCase();
			KeyPadSourceRect rect = new KeyPadSourceRect(idx, 0);
			KeyPadRect image = theme.imageCoords("KB_LOWER_" + character);
			// Non-Korean commands use secure rows 1, 4 and 8 for the lower, upper and special
			// pages of this row. Korean commands use hangul table rows 0, 3 and 6.
			String command1 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[0][idx]) : makePutCommand(1, idx, "a");
			String label = isKorean ? getKoreanLabel(0, idx) : getLabel(1, idx);

			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				// Letter entries are staged under their lower-case character. Two cells with the
				// same character leave only the later entry in the map.
				itemsMap1.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
			} else {
				builder110.append("				, {\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
			}

			/* 대문자 */
			image = theme.imageCoords("KB_UPPER_" + character);
			// The upper page reuses the same cell rect and changes only the image, command and
			// label.
			String command2 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[3][idx]) : makePutCommand(4, idx, "A");
			String label2 = isKorean ? getKoreanLabel(3, idx) : getLabel(4, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap2.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
			} else {
				builder210.append("				, {\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
			}

			/* 특수 */
			image = theme.imageCoords("KB_SPECIAL_" + character);
			// The special page's command uses "_" as its dummy replacement, where the letter pages
			// use "a" and "A".
			String command3 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[6][idx]) : makePutCommand(8, idx, "_");
			String label3 = isKorean ? getKoreanLabel(6, idx) : getLabel(8, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap3.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
			} else {
				builder310.append("				, {\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
			}
		}

		// Second letter row: nine cells at grid row 1, using secure rows 2, 5 and 9, or hangul
		// rows 1, 4 and 7.
		for (int idx = 0; idx < 9; idx++) {
			String character = ("" + setting.getChracterAt(2, idx)).toUpperCase();
			KeyPadSourceRect rect = new KeyPadSourceRect(idx, 1);
			KeyPadRect image = theme.imageCoords("KB_LOWER_" + character);
			// The label follows the command's table: Korean labels share the hangul row and plain
			// labels share the secure row.
			String command1 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[1][idx]) : makePutCommand(2, idx, "a");
			String label1 = isKorean ? getKoreanLabel(1, idx) : getLabel(2, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap1.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label1 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
			} else {
				builder110.append("				, {\"type\" : \"data\", \"label\" : \"" + label1 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
			}

			image = theme.imageCoords("KB_UPPER_" + character);
			String command2 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[4][idx]) : makePutCommand(5, idx, "A");
			String label2 = isKorean ? getKoreanLabel(4, idx) : getLabel(5, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap2.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
			} else {
				builder210.append("				, {\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
			}

			image = theme.imageCoords("KB_SPECIAL_" + character);
			String command3 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[7][idx]) : makePutCommand(9, idx, "_");
			String label3 = isKorean ? getKoreanLabel(7, idx) : getLabel(9, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap3.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
			} else {
				builder310.append("				, {\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
			}
		}

		// Third letter row: seven cells at grid row 2, using secure rows 3, 6 and 10, or hangul
		// rows 2, 5 and 8.
		for (int idx = 0; idx < 7; idx++) {
			String character = ("" + setting.getChracterAt(3, idx)).toUpperCase();
			KeyPadSourceRect rect = new KeyPadSourceRect(idx, 2);
			KeyPadRect image = theme.imageCoords("KB_LOWER_" + character);
			String command1 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[2][idx]) : makePutCommand(3, idx, "a");
			String label1 = isKorean ? getKoreanLabel(2, idx) : getLabel(3, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap1.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label1 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
			} else {
				builder110.append("				, {\"type\" : \"data\", \"label\" : \"" + label1 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
			}

			image = theme.imageCoords("KB_UPPER_" + character);
			String command2 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[5][idx]) : makePutCommand(6, idx, "A");
			String label2 = isKorean ? getKoreanLabel(5, idx) : getLabel(6, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap2.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
			} else {
				builder210.append("				, {\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
			}

			image = theme.imageCoords("KB_SPECIAL_" + character);
			// Special row 10 is the row from which the space key takes its column 7.
			String command3 = isKorean ? makePutCommand(KeySecurity.KEY_TABLE_HANGUL[8][idx]) : makePutCommand(10, idx, "_");
			String label3 = isKorean ? getKoreanLabel(8, idx) : getLabel(10, idx);
			if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
				itemsMap3.put(character.toLowerCase(), "{\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
			} else {
				builder310.append("				, {\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
			}
		}

		/* 숫자 키들 */
		int[] buttonCount = info.getNumberInfo().getButtonCount();
		// The digit cells follow the number layout's row counts and stop at ten. tabNum gives the
		// staged names num1 to num10 on every page.
		int ddx = 0, fin = imageCoords.length, tabNum = 1;
		for (int ydx = 0; ydx < buttonCount.length; ydx++) {
			int column = buttonCount[ydx];
			for (int cdx = 0; cdx < column; cdx++) {
				// This break leaves only the current row. Later rows also break straight away once
				// ten digits are placed.
				if (ddx >= fin)	break;
				KeyPadSourceRect rect = new KeyPadSourceRect(cdx, ydx);
				// The lower and upper pages each look up the slot through their own order, so the
				// two pages can show digits in different places.
				KeyPadRect image1 = imageCoords[viewIndex1[ddx]];
				KeyPadRect image2 = imageCoords[viewIndex2[ddx]];
				// The special page's digits stay in fixed order: position ddx uses image
				// KB_SPECIAL_ followed by (ddx + 1) % 10, so position 9 shows KB_SPECIAL_0.
				KeyPadRect image3 = theme.imageCoords("KB_SPECIAL_" + ((ddx + 1) % 10));
				// In Korean mode the digit's code point is sent in place of the secure command.
				// For example, origin "7" becomes "data:korean:55".
				String command1 = isKorean ? "data:korean:" + toUnicode(origin[viewIndex1[ddx]]) : commands.get(viewIndex1[ddx]);
				String command2 = isKorean ? "data:korean:" + toUnicode(origin[viewIndex2[ddx]]) : commands.get(viewIndex2[ddx]);
				// The special page takes its digit-row character from setting row 7 at the same
				// fixed position, either as a Korean code point or as a secure command for row 7.
				String command3 = isKorean ? "data:korean:" + toUnicode("" + setting.getChracterAt(7, ddx)) : makePutCommand(7, ddx, "_");
				String label1 = setting.isUseAria() ? ariaLabels.get(viewIndex1[ddx]) : "";
				String label2 = setting.isUseAria() ? ariaLabels.get(viewIndex2[ddx]) : "";
				// Special digit labels come from label row 10 in Korean mode and from row 7
				// otherwise. The lower and upper digit labels are the real digits.
				String label3 = isKorean ? getKoreanLabel(10, ddx) : getLabel(7, ddx);
				
				if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
					// Digit entries carry an extra "kind":"num" field on every page, which the
					// letter entries do not have.
					itemsMap1.put("num" + tabNum, "{\"type\" : \"data\", \"label\" : \"" + label1 + "\", \"kind\" : \"num\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image1.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
					itemsMap2.put("num" + tabNum, "{\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"kind\" : \"num\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image2.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
					itemsMap3.put("num" + tabNum, "{\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"kind\" : \"num\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image3.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
				} else {
					builder110.append("				, {\"type\" : \"data\", \"label\" : \"" + label1 + "\", \"kind\" : \"num\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image1.toJson() + ", \"action\" : \"" + command1 + "\"}\n");
					builder210.append("				, {\"type\" : \"data\", \"label\" : \"" + label2 + "\", \"kind\" : \"num\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image2.toJson() + ", \"action\" : \"" + command2 + "\"}\n");
					builder310.append("				, {\"type\" : \"data\", \"label\" : \"" + label3 + "\", \"kind\" : \"num\", \"coord\" : " + rect.toJson() + ", \"image\" : " + image3.toJson() + ", \"action\" : \"" + command3 + "\"}\n");
				}
				ddx++;
				tabNum++;
			}
		}
		/* 확장 키 */
		Vector<KeyPadButton> extendButtons = info.getExtendButtons();
		// Extension keys are numbered ext1 and up, and are the same on all three pages.
		int extIdx = 1;
		if (extendButtons != null && extendButtons.size() > 0) {
			Iterator<KeyPadButton> iter = extendButtons.iterator();

			while (iter.hasNext()) {
				KeyPadButton info1 = iter.next();
				KeyPadSourceRect rect1 = info1.coord();
				// The keyboard looks up extension images with the "KB_" prefix, where the keypad
				// uses "KP_".
				KeyPadRect rect2 = theme.imageCoords("KB_" + info1.id());
				String value = getActionString(info1.value());
				String label = getActionLabel(info1.value());

				// As on the keypad, only values that start with "data" become data buttons.
				// Everything else is written as a cmd.
				if (value.startsWith("data")) {
					if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
						itemsMap1.put("ext" + extIdx, "{\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						itemsMap2.put("ext" + extIdx, "{\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						itemsMap3.put("ext" + extIdx, "{\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
					} else {
						builder110.append("				, {\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						builder210.append("				, {\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						builder310.append("				, {\"type\" : \"data\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
					}
				} else {
					if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
						itemsMap1.put("ext" + extIdx, "{\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						itemsMap2.put("ext" + extIdx, "{\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						itemsMap3.put("ext" + extIdx, "{\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
					} else {
						builder110.append("				, {\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						builder210.append("				, {\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
						builder310.append("				, {\"type\" : \"cmd\", \"label\" : \"" + label + "\", \"coord\" : " + rect1.toJson() + ", \"image\" : " + rect2.toJson() + ", \"action\" : \"" + value + "\"}\n");
					}
				}
				extIdx++;
			}
		}

		// The header object is already closed. The pages are appended after this point.
		builder.append("	, \"items\" : [\n");

		/* tabindex 사용할 때 */
		if (setting.isUseAria() && theme.isEnableTabIndex() && info.getTabIdx() != null) {
			// One tab list orders all three pages. Each name in element [1] is written from each
			// page's map, so every name must exist on every page. On the special page, for
			// example, "special" is staged only through the later branches.
			ArrayList<String[]> tabList = info.getTabIdx();
			for (int i = 0; i < tabList.size(); i++) {
				String[] tabIdx = tabList.get(i);
				if (i == 0) {
					// The first tab-ordered entry on each page has no leading comma, because in
					// this mode every page builder so far holds only its opening.
					builder110.append("				  " + itemsMap1.get(tabIdx[1]));
					builder210.append("				  " + itemsMap2.get(tabIdx[1]));
					builder310.append("				  " + itemsMap3.get(tabIdx[1]));
				} else {
					builder110.append("				 , " + itemsMap1.get(tabIdx[1]));
					builder210.append("				 , " + itemsMap2.get(tabIdx[1]));
					builder310.append("				 , " + itemsMap3.get(tabIdx[1]));
				}
				// Each name is removed from all three maps at once, so a name listed once is never
				// written twice on any page.
				itemsMap1.remove(tabIdx[1]);
				itemsMap2.remove(tabIdx[1]);
				itemsMap3.remove(tabIdx[1]);
			}
			// Names left over on a page are appended in HashMap iteration order, so their position
			// in the output is not fixed.
			if (!itemsMap1.isEmpty()) {
				for (String key : itemsMap1.keySet()) {
					builder110.append("				 , " + itemsMap1.get(key));
				}
			}
			if (!itemsMap2.isEmpty()) {
				for (String key : itemsMap2.keySet()) {
					builder210.append("				 , " + itemsMap2.get(key));
				}
			}
			if (!itemsMap3.isEmpty()) {
				for (String key : itemsMap3.keySet()) {
					builder310.append("				 , " + itemsMap3.get(key));
				}
			}
			
			// Both branches close each page the same way. They differ only in how the entries were
			// added before this point.
			builder110.append("			]\n");
			builder210.append("			]\n");
			builder310.append("			]\n");
			builder110.append("		}\n");
			builder210.append("		}\n");
			builder310.append("		}\n");
			// Fixed page order: lower, upper, special. Only the first page began without a comma.
			builder.append(builder110);
			builder.append(builder210);
			builder.append(builder310);
		} else {
			builder110.append("			]\n");
			builder210.append("			]\n");
			builder310.append("			]\n");
			builder110.append("		}\n");
			builder210.append("		}\n");
			builder310.append("		}\n");
			builder.append(builder110);
			builder.append(builder210);
			builder.append(builder310);
		}

		// Closes the items array and the root object.
		builder.append("	]\n");
		builder.append("}\n");

		return builder;
	}

	/**
	 * Returns the code point of a single UTF-16 unit. For '가' this is 44032.
	 */
	private static int toUnicode(char unit) {
		String tunit = String.valueOf(unit);
		return tunit.codePointAt(0);
	}

	/**
	 * Reads the first code point of the string, and an empty string throws. The strings passed
	 * here are digit strings and setting characters, which always have at least one character.
	 */
	private static int toUnicode(String tunit) {
		return tunit.codePointAt(0);
	}

	/**
	 * Gives "data:<secure>:<view>" when the policy uses dummy characters and "data:<secure>"
	 * otherwise. The view character is dropped entirely in the second case.
	 */
	private String makePutCommand(String secure, String view) {
		if (policy.isUseDummyChar()) {
			return "data:" + secure + ":" + view;
		}
		return "data:" + secure;
	}

	/**
	 * @param row           키보드 행
	 * @param col           키보드 열
	 * @param replace       더미 문자 사용 시 표시할 값
	 */
	private String makePutCommand(int row, int col, String replace) {
		// The secure string always comes from the setting's row and column. With dummy characters
		// off, the replacement is ignored.
		if (policy.isUseDummyChar()) {
			if ("l".equals(setting.getActionType()) && policy.isUsePlainText()) {
				// In plain-text "l" mode the view becomes "p" followed by the integer code of the
				// actual character. The character 'a' gives ":p97".
				return "data:"+ setting.makeSecureString(row, col) + ":p" + (int)setting.getChracterAt(row, col) + "";

			}
			return "data:" + setting.makeSecureString(row, col) + ":" + replace;
		} else {
			return "data:" + setting.makeSecureString(row, col);
		}
	}

	/**
	 * "data:korean:" plus the character's code point, with or without dummy characters.
	 */
	private String makePutCommand(char charcode) {
		// The value is the decimal code point, so the character '가' yields "data:korean:44032".
		return "data:korean:" + toUnicode(charcode) + "";
	}

	/**
	 * Returns null for null input. Otherwise it returns a new array of the same length with the
	 * same values.
	 */
	private static int[] copyArray(int[] ori) {
		if (ori == null) return null;
		int infoCnt = ori.length;
		int[] info = new int[infoCnt];
		for (int idx = 0; idx < infoCnt; idx++)	info[idx] = ori[idx];
		return info;
	}

	/**
	 * Turns an extension-key value into an action string. The "action" forms are normalised by
	 * suffix: "action:foo:close" becomes "action:close". The value must not be null, because
	 * startsWith is called on it.
	 */
	private String getActionString(String value) {
		if (value.startsWith("action")) {
			// Suffixes are checked before the link test. A value that starts with action and ends
			// in hide, close, enter, clear or delete is mapped to that action even if it is a
			// link.
			if (value.endsWith("hide")) {
				return "action:hide";
			} else if (value.endsWith("close")) {
				return "action:close";
			} else if (value.endsWith("enter")) {
				return "action:enter";
			} else if (value.endsWith("clear")) {
				return "action:clear";
			} else if (value.endsWith("delete")) {
				return "action:delete";
			} else if (value.indexOf("link") == 7) {
				return value;
			}
		} else if (value.startsWith("value:")) {
			// Strips the six-character "value:" prefix, so "value:AB" gives the data "AB".
			String data = value.substring(6, value.length());
			if (!StringUtil.isBlank(data)) {
				// Data longer than eight characters becomes a JavaScript alert string instead of a
				// command. The caller then emits it as a cmd action.
				if (data.length() > 8) {
					return "alert('확장키의 값(" + data + ")이 너무 깁니다. 값은 8글자 이하로 설정하십시오.');";
				}
				// The padded extension value is sent with the fixed view character "E".
				return "data:" + makeExtendValue(data, 40) + ":" + "E";
			}
		}
		// Unrecognised values, and a blank "value:" data, give an empty action. The caller writes
		// that as a cmd with an empty action.
		return "";
	}

	/**
	 * Follows the same branch order as getActionString, so each extension key's label matches its
	 * action. A "value:" key uses its own data as the label even when accessibility is off.
	 */
	private String getActionLabel(String value) {
		if (value.startsWith("action")) {
			if (value.endsWith("hide")) {
				return getLabel("hide");
			} else if (value.endsWith("close")) {
				return getLabel("close");
			} else if (value.endsWith("enter")) {
				return getLabel("confirm");
			} else if (value.endsWith("clear")) {
				return getLabel("clear");
			} else if (value.endsWith("delete")) {
				return getLabel("delete");
			} else if (value.indexOf("link") == 7) {
				return getLabel("link");
			}
		} else if (value.startsWith("value:")) {
			// The label repeats the raw data, even for data over eight characters whose action is
			// the alert.
			String data = value.substring(6, value.length());
			if (!StringUtil.isBlank(data)) {
				return data;
			}
		}
		return "";
	}

	/**
	 * Wraps the data in a fixed prefix and suffix, then pads it with underscores to 40 characters.
	 * The prefix has 22 characters and the suffix 10, so "AB" gives 34 characters plus 6
	 * underscores. Eight characters of data fill exactly 40 with no padding.
	 */
	private String makeExtendValue(String data, int length) {
		StringBuilder builder = new StringBuilder();
		builder.append("_KEYPAD_EXTEND_PREFIX_");
		builder.append(data);
		builder.append("_POSTFIX__");
		// The pad target is the literal 40. Once the prefix, data and suffix pass 40 characters,
		// no underscores are added.
		while (builder.length() < 40) {
			builder.append("_");
		}
		return builder.toString();
	}

	/**
	 * Maps show type "b" to block and "d" to division. Every other value, null included, gives
	 * layer.
	 */
	private String codeBlockMode(String showType) {
		String mode = "layer";
		if ("b".equals(showType)) {
			mode = "block";
		} else if ("d".equals(showType)) {
			mode = "division";
		}
		return mode;
	}

	/**
	 * Writes a JSON number array. Null or empty input gives "[]", and {3, 3, 3, 1} gives "[3, 3,
	 * 3, 1]".
	 */
	private String toJson(int[] array) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					builder.append(", ");
				}
				builder.append("" + array[i]);
			}
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Gives an empty label when accessibility is off. Otherwise the theme's button text, looked up
	 * by language and then by code, takes priority over KeyPadConst's built-in label whenever the
	 * theme enables button text.
	 */
	private String getLabel(String code){
		if (setting.isUseAria()) {
			if(setting.getTheme().isEnableButtonText()){
				// Both lookups must succeed. If the theme has no entry for the language, the
				// second get is called on null.
				return setting.getTheme().getButtonText().get(setting.getLanguageType()).get(code);
			}else {
				return KeyPadConst.getLabel(setting.getLanguageType(), code);
			}
		} else {
			return "";
		}
	}

	/**
	 * Letter and digit labels by the setting's row and column, or empty when accessibility is off.
	 */
	private String getLabel(int row, int col){
		if (setting.isUseAria()) {
			return KeyPadConst.getLabel(setting.getLanguageType(), row, col);
		} else {
			return "";
		}
	}

	/**
	 * Korean labels by the hangul table row and column, or empty when accessibility is off.
	 */
	private String getKoreanLabel(int row, int col){
		if (setting.isUseAria()) {
			return KeyPadConst.getKoreanLabel(setting.getLanguageType(), row, col);
		} else {
			return "";
		}
	}

	/**
	 * Returns a hidden textarea whose script shows a version warning in the browser. It is static
	 * and reads no setting.
	 */
	public static String getErrorCode() {
		StringBuilder builder = new StringBuilder();
		builder.append("<textarea class=\"nppfs-keypad-script\" style=\"display:none\">\n");
		// The global flag isShowKeypadWarning makes the alert appear at most once per page,
		// however many of these blocks are included.
		builder.append("if(typeof(isShowKeypadWarning) == \"undefined\"){");
		builder.append("	alert(\"서버 모듈(com.belnelor.pluginfree.v1.4.0.jar) 이상에서\\n마우스입력기를 사용하고자 할 경우 자바스크립트 nppfs-1.8.0 이상이 필요합니다.\");");
		builder.append("	isShowKeypadWarning = true;");
		builder.append("}");
		builder.append("</textarea>");
		return builder.toString();
	}
}
