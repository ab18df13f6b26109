/*
 * Computes the on-screen rectangle of every button of a number keypad and of a keyboard with
 * lower, upper and special layouts, placing blank buttons and, for keyboards, an optional text
 * line at random positions. The work runs in two steps. First, an instance built from a
 * KeyPadSetting draws the random parts in makeKeypadCoords() or makeKeyboardCoords() and returns
 * them as a map of plain lists. Then the static overloads take that map together with a
 * KeyPadTheme and turn it into a map from button name to KeyPadRect. The static side builds a grid
 * of cell names per row (theme function buttons first, then blanks, numbers and letters in the
 * free cells), moves function buttons right with validatePosition, and walks each row left to
 * right adding widths and gaps. Every button also gets a "PRE_" twin moved right by the theme's
 * image width. Both steps must see the same theme, because row and blank counts are read from it
 * again to interpret the map.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.KeyPadConst;
import com.belnelor.keypad.model.KeyPadButton;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadSetting;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.keypad.model.ThemeKeyboardInfo;
import com.belnelor.keypad.model.ThemeKeypadInfo;
import com.belnelor.pluginfree.PluginFreeException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 키패드에 필요한 각 버튼의 정보를 가져오는 클래스
 *
 */
public class KeyPadCoordinate {
	/**
	 * One SecureRandom shared by all instances and by the static helpers; makeRandomArray takes
	 * every blank and text-line position from it, and no seed is set here, so each call yields a
	 * new layout.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Both constructors call getNsKeypad on it, so it must not be null; the instance methods take
	 * the theme and show type from it when they run.
	 */
	protected KeyPadSetting setting = null;		// KeyPadSetting 의 instance

	/**
	 * Only the three-argument constructor sets it; on an instance from the five-argument
	 * constructor, makeKeypadCoords stores null under "V" because toList passes null through.
	 */
	protected int [] viewIndex = null;			// 키패드 숫자 버튼 순서 정보
	/**
	 * Sent as "V1"; each entry is an index into ariaLabels that names one number button of the
	 * lower grid, in the order the number cells are filled.
	 */
	protected int [] viewIndex1 = null;			// 소문자 키보드의 숫자 버튼 순서 정보
	/**
	 * Sent as "V2" and read the same way for the upper grid's number row.
	 */
	protected int [] viewIndex2 = null;			// 대문자 키보드의 숫자 버튼 순서 정보
	/**
	 * Sent as "V3"; its entries name the number-row cells of the special grid as
	 * KB_SPECIAL_<label>.
	 */
	protected int [] viewIndex3 = null;			// 특수문자 키보드의 버튼 순서 정보

	/**
	 * Values end up inside button names: the k-th number button placed is named after
	 * ariaLabels.get(view[k]), so the list needs an entry at every index the view arrays contain.
	 */
	protected List<Integer> ariaLabels = null;

	protected String nsKeypad = "";

	/**
	 * Keypad constructor with one view order for the number buttons; the three keyboard view
	 * orders stay null, so only makeKeypadCoords yields a complete map from this instance.
	 */
	protected KeyPadCoordinate(KeyPadSetting setting, int [] viewIndex, List<Integer> ariaLabels) {
		this.setting = setting;
		this.viewIndex = viewIndex;
		this.ariaLabels = ariaLabels;
		this.nsKeypad = setting.getNsKeypad();
	}
	/**
	 * Keyboard constructor with separate view orders for the number row of the lower, upper and
	 * special grids; viewIndex stays null.
	 */
	protected KeyPadCoordinate(KeyPadSetting setting, int [] viewIndex1, int [] viewIndex2, int [] viewIndex3, List<Integer> ariaLabels) {
		this.setting = setting;
		this.viewIndex1 = viewIndex1;
		this.viewIndex2 = viewIndex2;
		this.viewIndex3 = viewIndex3;
		this.ariaLabels = ariaLabels;
		this.nsKeypad = setting.getNsKeypad();
	}

	/**
	 * 알파벳 순서(Lower Case)
	 */
	public final static String [] KEY_LIST_ALPHABET = new String [] {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
		"a", "s", "d", "f", "g", "h", "j", "k", "l",
		"z", "x", "c", "v", "b", "n", "m"};

	/**
	 * 키패드 버튼 정보 동적으로 생성
	 * @return 버튼의 순서값 및 노출 타입
	 */
	public Map<String, Object> makeKeypadCoords() {
		// Draws, for each keypad row, the slots where blank buttons go, and packs them with the
		// show type, the labels and the view order into the map that the static makeKeypadCoords
		// reads back. No pixel sizes are used here; the map holds only lists and the show type.
		KeyPadTheme theme = setting.getTheme();
		ThemeKeypadInfo info = theme.getKeyPadInfo();
		int lineCount = info.getLineCount();
		int[] buttonCount = info.getButtonCount();
		int[] blankCount = info.getBlankCount();
		String blankMode = info.getBlankMode();

		// One entry per row; a row stays null when it has no blanks (makeRandomArray returns null
		// for size zero) or when the check below rejects it.
		int[][] indexes = new int[lineCount][];
		for(int i=0; i<lineCount; i++) {
			// Blanks are capped at a third of the row's buttons with integer division: 9 buttons
			// allow 3 blanks and 4 allow 1, so a row of 4 with 2 blanks is rejected. The exception
			// is thrown and caught at once, so a rejected row only prints a stack trace and keeps
			// no blank positions; the static side runs the same test and skips that row.
			if(blankCount[i] > 0 && buttonCount[i]/3 < blankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else indexes[i] = makeRandomArray(blankMode, buttonCount[i], blankCount[i]);
		}

		// Keys are single letters shared with the static reader: "I" blank slots per row, "S" show
		// type, "L" labels, "V" view order; arrays become lists, and null rows stay null entries.
		Map<String, Object> ret = new HashMap<>();
		ret.put("I", toList(indexes));
		ret.put("S", setting.getShowType());
		ret.put("L", ariaLabels);
		ret.put("V", toList(viewIndex));

		return ret;
	}

	/**
	 * 키패드 버튼 정보 배열로 생성된 값으로 동적으로 생성
	 * @param theme KeyPadTheme
	 * @param coordsInfo 버튼 순서 배열
	 * @return 키패드 버튼의 각각의 영역
	 */
	public static Map<String, KeyPadRect> makeKeypadCoords(KeyPadTheme theme, Map<String, Object> coordsInfo) {
		// Reads back the map written by the instance makeKeypadCoords; the unchecked casts assume
		// those value shapes, and "I" must hold one entry per theme row. The result maps each
		// button name to its rectangle and each "PRE_" name to the same rectangle moved right by
		// the image width.
		String showType = (String)coordsInfo.get("S");
		List<List<Integer>> indexes = (List<List<Integer>>)coordsInfo.get("I");
		List<Integer> ariaLabels = (List<Integer>)coordsInfo.get("L");
		List<Integer> viewIndex =  (List<Integer>)coordsInfo.get("V");

		ThemeKeypadInfo info = theme.getKeyPadInfo();
		Map<String, KeyPadRect> kpdCoords = new HashMap<>();

		int lineCount = info.getLineCount();
		int[] buttonCount = info.getButtonCount();
		int[] blankCount = info.getBlankCount();
		info.getBlankMode();
		int[] marginLeft = info.getMarginLeft();
		int[] marginTop = info.getMarginTop();
		// Start point of the first row, gaps between buttons (mx across, my between rows), default
		// button and blank sizes, and ix, the horizontal offset of every PRE_ rectangle.
		int sx = info.getStartXY().x(), sy = info.getStartXY().y();
		int mx = info.getMargin().x(), my = info.getMargin().y();
		int bw = info.getButtonSize().width(), bh = info.getButtonSize().height();
		int blw = info.getBlankSize().width(), blh = info.getBlankSize().height();
		int ix = info.getImageSize().x();
		info.getImageSize().y();

		// x and y track the top-left corner of the next cell while rows are laid out; x is reset
		// per row, while y keeps growing.
		int x = sx, y = sy;

		// Grid width is the longest row plus the most blanks any row takes, so a row with all its
		// blanks inserted still fits; button counts 3, 3, 4 and blank counts 1, 0, 1 give 5
		// columns.
		int maxButtonCount = 0;
		int maxBlankCount = 0;
		for(int i=0; i<buttonCount.length; i++) {
			if(buttonCount[i] > maxButtonCount) maxButtonCount = buttonCount[i];
		}
		for(int i=0; i<blankCount.length; i++) {
			if(blankCount[i] > maxBlankCount) maxBlankCount = blankCount[i];
		}

		// Indexed [column][row]; a cell holds either a plain "KP_NUMBER_..." name or
		// "NAME|width,height" for function buttons that carry their own size.
		String [][] positionInfo = new String [maxButtonCount + maxBlankCount][lineCount];

		// delete
		try {
			// Puts the delete button into the grid at column x1, row y2. If either index lies
			// outside the grid, for example -1, the array store throws and the catch computes a
			// fixed rectangle, leaving the button out of the row flow.
			positionInfo[info.getDeleteButton().coord().x1().index()][info.getDeleteButton().coord().y2().index()] = "KP_DELETE|"+info.getDeleteButton().width() + "," + info.getDeleteButton().height();

		} catch (Exception e) {
			// x1 of -1 with a usable y1: the rectangle runs from deltaX1 to deltaX2 across and
			// from height times y1 to height times y2 down; with height 40, y1 1 and y2 2 it spans
			// 40 to 80. Neither sy nor row gaps are added.
			if(info.getDeleteButton().coord().x1().index() == -1 && info.getDeleteButton().coord().y1().index() != -1) {
				kpdCoords.put("KP_DELETE", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), (info.getDeleteButton().height() * info.getDeleteButton().coord().y1().index()), info.getDeleteButton().coord().deltaX2(), (info.getDeleteButton().height() * info.getDeleteButton().coord().y2().index())));
				kpdCoords.put("PRE_KP_DELETE", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, (info.getDeleteButton().height() * info.getDeleteButton().coord().y1().index()), info.getDeleteButton().coord().deltaX2() + ix, (info.getDeleteButton().height() * info.getDeleteButton().coord().y2().index())));
			}
			else if (info.getDeleteButton().coord().x1().index() != -1 && info.getDeleteButton().coord().y1().index() != -1 && info.getDeleteButton().coord().x1().index() < maxButtonCount && info.getDeleteButton().coord().y1().index() < lineCount) {
				// Both indexes in range yet the store failed (for example y2 past the last row):
				// the theme's four deltas are used as the rectangle. In any other case the button
				// gets no rectangle.
				kpdCoords.put("KP_DELETE", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), info.getDeleteButton().coord().deltaY1(), info.getDeleteButton().coord().deltaX2(), info.getDeleteButton().coord().deltaY2()));
				kpdCoords.put("PRE_KP_DELETE", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, info.getDeleteButton().coord().deltaY1(), info.getDeleteButton().coord().deltaX2() + ix, info.getDeleteButton().coord().deltaY2()));
			}
		}

		// clear
		try {
			// Clear button, handled as delete: a grid cell when the indexes fit, otherwise one of
			// the two fixed forms.
			positionInfo[info.getClearButton().coord().x1().index()][info.getClearButton().coord().y2().index()] = "KP_CLEAR|"+info.getClearButton().width() + "," + info.getClearButton().height();
		} catch (Exception e) {
			if(info.getClearButton().coord().x1().index() == -1 && info.getClearButton().coord().y1().index() != -1) {
				kpdCoords.put("KP_CLEAR", new KeyPadRect(info.getClearButton().coord().deltaX1(), (info.getClearButton().height() * info.getClearButton().coord().y1().index()), info.getClearButton().coord().deltaX2(), (info.getClearButton().height() * info.getClearButton().coord().y2().index())));
				kpdCoords.put("PRE_KP_CLEAR", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, (info.getClearButton().height() * info.getClearButton().coord().y1().index()), info.getClearButton().coord().deltaX2() + ix, (info.getClearButton().height() * info.getClearButton().coord().y2().index())));
			}
			else if (info.getClearButton().coord().x1().index() != -1 && info.getClearButton().coord().y1().index() != -1 && info.getClearButton().coord().x1().index() < maxButtonCount && info.getClearButton().coord().y1().index() < lineCount) {
				kpdCoords.put("KP_CLEAR", new KeyPadRect(info.getClearButton().coord().deltaX1(), info.getClearButton().coord().deltaY1(), info.getClearButton().coord().deltaX2(), info.getClearButton().coord().deltaY2()));
				kpdCoords.put("PRE_KP_CLEAR", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, info.getClearButton().coord().deltaY1(), info.getClearButton().coord().deltaX2() + ix, info.getClearButton().coord().deltaY2()));
			}
		}

		// refresh
		try {
			// Refresh button, same placement rules as delete and clear.
			positionInfo[info.getRefreshButton().coord().x1().index()][info.getRefreshButton().coord().y2().index()] = "KP_REFRESH|"+info.getRefreshButton().width() + "," + info.getRefreshButton().height();
		} catch (Exception e) {
			if(info.getRefreshButton().coord().x1().index() == -1 && info.getRefreshButton().coord().y1().index() != -1) {
				kpdCoords.put("KP_REFRESH", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), (info.getRefreshButton().height() * info.getRefreshButton().coord().y1().index()), info.getRefreshButton().coord().deltaX2(), (info.getRefreshButton().height() * info.getRefreshButton().coord().y2().index())));
				kpdCoords.put("PRE_KP_REFRESH", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, (info.getRefreshButton().height() * info.getRefreshButton().coord().y1().index()), info.getRefreshButton().coord().deltaX2() + ix, (info.getRefreshButton().height() * info.getRefreshButton().coord().y2().index())));
			}
			else if (info.getRefreshButton().coord().x1().index() != -1 && info.getRefreshButton().coord().y1().index() != -1 && info.getRefreshButton().coord().x1().index() < maxButtonCount && info.getRefreshButton().coord().y1().index() < lineCount) {
				kpdCoords.put("KP_REFRESH", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), info.getRefreshButton().coord().deltaY1(), info.getRefreshButton().coord().deltaX2(), info.getRefreshButton().coord().deltaY2()));
				kpdCoords.put("PRE_KP_REFRESH", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, info.getRefreshButton().coord().deltaY1(), info.getRefreshButton().coord().deltaX2() + ix, info.getRefreshButton().coord().deltaY2()));
			}
		}

		// close
		if(KeyPadConst.isCloseType(showType)) {
			// Close is never put in the grid; it takes the theme's deltas directly, and only when
			// KeyPadConst.isCloseType accepts the show type from the map.
			kpdCoords.put("KP_CLOSE", new KeyPadRect(info.getCloseButton().coord().deltaX1(), info.getCloseButton().coord().deltaY1(), info.getCloseButton().coord().deltaX2(), info.getCloseButton().coord().deltaY2()));
			kpdCoords.put("PRE_KP_CLOSE", new KeyPadRect(info.getCloseButton().coord().deltaX1() + ix, info.getCloseButton().coord().deltaY1(), info.getCloseButton().coord().deltaX2() + ix, info.getCloseButton().coord().deltaY2()));
		}

		// Extra theme buttons are named "KP_" plus their id and take a grid cell like delete; a
		// null or empty list adds nothing.
		Vector<KeyPadButton> extendButtons = info.getExtendButtons();
		if( extendButtons != null) {
			if(extendButtons.size() > 0) {
				Iterator<KeyPadButton > iter = extendButtons.iterator();
				while(iter.hasNext()) {
					KeyPadButton info1 = iter.next();
					try {
						positionInfo[info1.coord().x1().index()][info1.coord().y2().index()] = "KP_"+info1.id()+"|"+info1.width() + "," + info1.height();
					}catch(Exception e) {
						// Any failed store falls back to the button's own deltas; unlike the fixed
						// buttons there is no index test first.
						kpdCoords.put("KP_"+info1.id(), new KeyPadRect(info1.coord().deltaX1(), info1.coord().deltaY1(), info1.coord().deltaX2(), info1.coord().deltaY2()));
						kpdCoords.put("PRE_KP_"+info1.id(), new KeyPadRect(info1.coord().deltaX1() + ix, info1.coord().deltaY1(), info1.coord().deltaX2()  + ix, info1.coord().deltaY2()));
					}
				}
			}
		}

		// tmp counts number buttons placed across all rows (at most ten) and selects the next
		// view-order entry; blank numbers blank cells across all rows, giving each its own key
		// KP_NUMBER_BLANK_0, _1 and so on.
		int tmp = 0;
		int blank = 0;
		for(int i=0; i<lineCount; i++) {
			// Same test as in the instance method, so a row rejected there, whose "I" entry is
			// null, is skipped here too and gets no number buttons.
			if(blankCount[i] > 0 && buttonCount[i]/3 < blankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else {
				// Blank slots for this row; null when the row has no blanks, which gives a length
				// of zero and a walk over the plain button count.
				int [] blankIndexies = toArray(indexes.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				// Walks every slot the row will hold, buttons plus blanks; function buttons
				// already in the grid keep their cell unless a blank is due there, and they use up
				// one of the row's button slots.
				for(int idx=0; idx < buttonCount[i] + blankIndexiesLength; idx++) {
					if(positionInfo[idx][i] != null) {
						if(blankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							// A blank falls on a cell held by a function button: everything from
							// this column to the row's last slot moves one column right and the
							// blank takes the cell. With 4 buttons, blank slot 1 and a function
							// button in column 1, the row ends as number, blank, function, number,
							// number.
							for(int a=buttonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfo[a][i] = positionInfo[a - 1][i];
							}
							positionInfo[idx][i] = "KP_NUMBER_BLANK_" + blank;
							blank++;
						}
					}else {
						// Free cell: a blank when its slot was drawn, otherwise the next number
						// button.
						if(blankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfo[idx][i] = "KP_NUMBER_BLANK_" + blank;
								blank++;
							}else {
								// Ten number buttons at most; once all are placed, the remaining
								// free cells stay null and take no space in layout.
								if(tmp == 10) continue;
								// Name comes from the label at the index the view order gives; if
								// entry 0 of the view order is 3 and ariaLabels.get(3) is 7, the
								// cell becomes KP_NUMBER_7. toInt accepts Long or Integer entries.
								String buttonIdx = ""+ariaLabels.get(toInt(viewIndex.get(tmp)));
								positionInfo[idx][i] = "KP_NUMBER_" + buttonIdx;
								tmp++;
							}
						}else {
							if(tmp == 10) continue;
							String buttonIdx = ""+ariaLabels.get(toInt(viewIndex.get(tmp)));
							positionInfo[idx][i] = "KP_NUMBER_" + buttonIdx;
							tmp++;
						}
					}
				}
			}
		}

		// Moves function buttons right within each row before layout; type 0 lets each row swap as
		// many times as it has blanks.
		positionInfo = validatePosition(0, positionInfo, maxButtonCount + maxBlankCount, lineCount, blankCount);

		// Turns the grid into pixels: each row starts at sx plus its left margin, y moves down by
		// the row's top margin, and cells follow left to right with mx between them; null cells
		// take no space.
		for(int i=0; i<lineCount; i++) {
			x = sx + marginLeft[i];
			y = y + marginTop[i];

			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				String cutImage = positionInfo[j][i];
				if(cutImage == null) continue;
				if(cutImage.startsWith("KP_NUMBER")) {
					if(cutImage.startsWith("KP_NUMBER_BLANK_")) {
						// Blank cells use the theme's blank size, so x moves on by blw plus mx.
						kpdCoords.put(cutImage, new KeyPadRect(x, y, x + blw, y + blh));
						kpdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + blw, y + blh));
						x += mx + blw;
					}else {
						// Number buttons use the default size; with sx 10, left margin 0, bw 50
						// and mx 4 the first three start at x 10, 64 and 118.
						kpdCoords.put(cutImage, new KeyPadRect(x, y, x + bw, y + bh));
						kpdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + bw, y + bh));
						x += mx + bw;
					}
				}else {
					// Function cells carry their size after the bar: "KP_DELETE|80,40" yields a
					// rectangle 80 wide and 40 high under key KP_DELETE, the key dropping the size
					// part.
					String[] cutImageArray = cutImage.split("[|]");
					int cutImageWidth = Integer.parseInt(cutImageArray[1].split(",")[0]);
					int cutImageHeight = Integer.parseInt(cutImageArray[1].split(",")[1]);
					kpdCoords.put(cutImageArray[0], new KeyPadRect(x, y, x + cutImageWidth, y + cutImageHeight));
					kpdCoords.put("PRE_" +cutImageArray[0], new KeyPadRect(x + ix, y, x + ix + cutImageWidth, y + cutImageHeight));
					x += mx + cutImageWidth;
				}
			}
			// Rows advance by the default button height plus my, whatever the heights of function
			// buttons in the row.
			y += bh + my;
		}

		return kpdCoords;
	}

	/**
	 * 키보드 버튼 정보 동적으로 생성
	 * @return 키보드 버튼의 순서값 및 노출 타입
	 */
	public Map<String, Object> makeKeyboardCoords() {
		// Draws blank slots for the number rows and letter rows, three separate sets for the
		// lower, upper and special grids, plus, when the theme enables a text line, the row that
		// line takes in each grid. All of it goes into one map whose keys the static
		// makeKeyboardCoords reads back.
		KeyPadTheme theme = setting.getTheme();
		ThemeKeyboardInfo info = theme.getKeyboardInfo();

		// Number rows come from their own info object, so their counts and blank mode can differ
		// from those of the letter rows.
		int numberLineCount = info.getNumberInfo().getLineCount();
		int[] numberButtonCount = info.getNumberInfo().getButtonCount();
		int[] numberBlankCount = info.getNumberInfo().getBlankCount();
		String numberBlankMode = info.getNumberInfo().getBlankMode();

		int lineCount = info.getLineCount();
		int[] buttonCount = info.getButtonCount();
		int[] blankCount = info.getBlankCount();
		String blankMode = info.getBlankMode();

		boolean useTextLine = theme.isEnableTextLine();
		// One extra row when the text line is on; it enlarges the range the text-line draw covers.
		int textLineCount = useTextLine ? 1 : 0;

		int[][] indexesNumberL = new int[numberLineCount][];
		int[][] indexesNumberU = new int[numberLineCount][];
		int[][] indexesNumberS = new int[numberLineCount][];
		for(int i=0; i<numberLineCount; i++) {
			// Same one-third check as the keypad; a rejected row stays null in all three arrays.
			if(numberBlankCount[i] > 0 && numberButtonCount[i]/3 < numberBlankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else {
				// Three separate draws, so the lower, upper and special grids put their blanks in
				// different places.
				indexesNumberL[i] = makeRandomArray(numberBlankMode, numberButtonCount[i], numberBlankCount[i]);
				indexesNumberU[i] = makeRandomArray(numberBlankMode, numberButtonCount[i], numberBlankCount[i]);
				indexesNumberS[i] = makeRandomArray(numberBlankMode, numberButtonCount[i], numberBlankCount[i]);
			}
		}

		// Letter rows get the same treatment with the keyboard's own counts and blank mode.
		int[][] indexesCharL = new int[lineCount][];
		int[][] indexesCharU = new int[lineCount][];
		int[][] indexesCharS = new int[lineCount][];
		for(int i=0; i<lineCount; i++) {
			if(blankCount[i] > 0 && buttonCount[i]/3 < blankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else {
				indexesCharL[i] = makeRandomArray(blankMode, buttonCount[i], blankCount[i]);
				indexesCharU[i] = makeRandomArray(blankMode, buttonCount[i], blankCount[i]);
				indexesCharS[i] = makeRandomArray(blankMode, buttonCount[i], blankCount[i]);
			}
		}

		int[] indexesTextL = null;
		int[] indexesTextU = null;
		int[] indexesTextS = null;
		if(useTextLine) {
			// Size 1 in "outer" mode gives one row index in [0, total rows), total counting number
			// rows, letter rows and the text line itself; one number row and three letter rows
			// give 0 to 4.
			indexesTextL = makeRandomArray("outer", lineCount + numberLineCount + textLineCount, 1);
			indexesTextU = makeRandomArray("outer", lineCount + numberLineCount + textLineCount, 1);
			indexesTextS = makeRandomArray("outer", lineCount + numberLineCount + textLineCount, 1);
		}

		// Keys: N number rows, C letter rows, T text line, each followed by L, U or S for the
		// grid; "S" show type, "L" labels, "V1" to "V3" view orders. T entries are null when the
		// text line is off.
		Map<String, Object> ret = new HashMap<>();
		ret.put("NL", toList(indexesNumberL));
		ret.put("NU", toList(indexesNumberU));
		ret.put("NS", toList(indexesNumberS));
		ret.put("CL", toList(indexesCharL));
		ret.put("CU", toList(indexesCharU));
		ret.put("CS", toList(indexesCharS));
		ret.put("TL", toList(indexesTextL));
		ret.put("TU", toList(indexesTextU));
		ret.put("TS", toList(indexesTextS));
		ret.put("S", setting.getShowType());
		ret.put("L", ariaLabels);
		ret.put("V1", toList(viewIndex1));
		ret.put("V2", toList(viewIndex2));
		ret.put("V3", toList(viewIndex3));

		return ret;
	}

	/**
	 * Null stays null and each row is converted on its own, so rows without blanks become null
	 * entries that the static side reads as having no blank slots.
	 */
	private static List<List<Integer>> toList(int[][] arr) {
		if(arr == null) return null;

		List<List<Integer>> ret = new ArrayList<List<Integer>>();

		for(int[] item : arr) {
			ret.add(toList(item));
		}

		return ret;
	}

	/**
	 * Boxes each int into a new ArrayList; null in gives null out.
	 */
	private static List<Integer> toList(int[] arr) {
		if(arr == null) return null;

		List<Integer> ret = new ArrayList<Integer>();

		for(int item : arr) {
			ret.add(item);
		}

		return ret;
	}

	/**
	 * Takes Integer or Long elements, narrowing Long with intValue; any other element is skipped
	 * and i does not advance, so [Long 2, "x", Integer 5] gives [2, 5, 0].
	 */
	private static int[] toArray(List<Integer> arr) {
		if(arr == null) return null;
		int[] ret = new int [arr.size()];
		int i = 0;

		for(int idx=0; idx<arr.size(); idx++) {
			Object obj = arr.get(idx);
			if(obj instanceof Long) {
				ret[i++] = ((Long)obj).intValue();
			}else if(obj instanceof Integer) {
				ret[i++] = (int)obj;
			}
		}
		return ret;
	}

	/**
	 * Casts each long to int, which keeps the low 32 bits, so values outside the int range come
	 * out changed.
	 */
	private static int[] toArray(long[] arr) {
		if(arr == null) return null;

		int[] ret = new int [arr.length];
		int i = 0;

		for(long item : arr) {
			ret[i++] = (int)item;
		}

		return ret;
	}

	/**
	 * Null and any type other than Long or Integer yield 0; Long is narrowed with intValue.
	 */
	private static int toInt(Object obj) {
		if(obj == null) return 0;

		int ret = 0;
		if(obj instanceof Long) {
			ret = ((Long)obj).intValue();
		}else if(obj instanceof Integer) {
			ret = (int)obj;
		}

		return ret;
	}

	/**
	 * 키보드 버튼 정보 배열로 생성된 값으로 동적으로 생성
	 * @param theme KeyPadTheme
	 * @param coordsInfo 버튼 순서 배열
	 * @return 키보드 버튼의 각각의 영역
	 */
	public static Map<String, KeyPadRect> makeKeyboardCoords(KeyPadTheme theme, Map<String, Object> coordsInfo) {
		// Reads back the map from the instance makeKeyboardCoords and builds three grids, lower,
		// upper and special, each with the number rows first, then the letter rows, then room for
		// a text line. All three write into one result map, so names carry a grid suffix or a
		// shared counter to stay distinct, and the upper and special layouts start one and two
		// image heights lower.
		String showType = (String)coordsInfo.get("S");
		List<Integer> ariaLabels = (List<Integer>)coordsInfo.get("L");
		List<Integer> viewIndex1 =  (List<Integer>)coordsInfo.get("V1");
		List<Integer> viewIndex2 =  (List<Integer>)coordsInfo.get("V2");
		List<Integer> viewIndex3 =  (List<Integer>)coordsInfo.get("V3");
		ThemeKeyboardInfo info = theme.getKeyboardInfo();

		info.getNumberInfo();
		Map<String, KeyPadRect> kbdCoords = new HashMap<>();

		// Number rows have their own counts and left and top margins; their blank cells are still
		// sized with the keyboard's blw and blh below.
		int numberLineCount = info.getNumberInfo().getLineCount();
		int[] numberButtonCount = info.getNumberInfo().getButtonCount();
		int[] numberBlankCount = info.getNumberInfo().getBlankCount();
		info.getNumberInfo().getBlankMode();
		int[] numberMarginLeft = info.getNumberInfo().getMarginLeft();
		int[] numberMarginTop = info.getNumberInfo().getMarginTop();
		info.getNumberInfo().getBlankSize().width();
		info.getNumberInfo().getBlankSize().height();

		int lineCount = info.getLineCount();
		int[] buttonCount = info.getButtonCount();
		int[] blankCount = info.getBlankCount();
		int[] marginLeft = info.getMarginLeft();
		int[] marginTop = info.getMarginTop();
		info.getBlankMode();
		// Start point comes from the number info, as layout begins with the number rows; gaps and
		// sizes come from the keyboard info.
		int sx = info.getNumberInfo().getStartXY().x(), sy = info.getNumberInfo().getStartXY().y();
		int mx = info.getMargin().x(), my = info.getMargin().y();
		int bw = info.getButtonSize().width(), bh = info.getButtonSize().height();
		int blw = info.getBlankSize().width(), blh = info.getBlankSize().height();
		// ix moves every PRE_ rectangle right; iy is the vertical distance between the lower,
		// upper and special layouts.
		int ix = info.getImageSize().x(), iy = info.getImageSize().y();

		// y starts at sy and the lower layout moves it down from there; the upper and special
		// layouts reset it.
		int x = sx, y = sy;

		boolean useTextLine = theme.isEnableTextLine();
		int textLinePosition = 0;
		int tmpTextLinePosition = 0;
		// textLinePosition holds the drawn text row of the grid being laid out;
		// tmpTextLinePosition becomes 1 at that row, so later rows read their margins one index
		// lower.
		int textLineCount = useTextLine ? 1 : 0;

		// Width is taken from the letter rows only; number rows share these columns and must fit
		// within them.
		int maxButtonCount = 0;
		int maxBlankCount = 0;
		for(int i=0; i<buttonCount.length; i++) {
			if(buttonCount[i] > maxButtonCount) maxButtonCount = buttonCount[i];
		}
		for(int i=0; i<blankCount.length; i++) {
			if(blankCount[i] > maxBlankCount) maxBlankCount = blankCount[i];
		}


		// Indexed [column][row]; rows 0 to numberLineCount minus 1 are number rows, the letter
		// rows follow, and the last row stays free until the text line is inserted.
		String [][] positionInfoL = new String [maxButtonCount + maxBlankCount][lineCount + numberLineCount + textLineCount];
		String [][] positionInfoU = new String [maxButtonCount + maxBlankCount][lineCount + numberLineCount + textLineCount];
		String [][] positionInfoS = new String [maxButtonCount + maxBlankCount][lineCount + numberLineCount + textLineCount];

		// Lower - Shift off
		try {
			// Lower grid, shift key in its off state: column x1, row y2 moved down by
			// numberLineCount because theme row indexes are counted from the first letter row. An
			// index outside the grid throws and the catch computes a rectangle instead.
			positionInfoL[info.getShiftButton().coord().x1().index()][info.getShiftButton().coord().y2().index()+numberLineCount] = "KB_SHIFT_OFF_L|"+info.getShiftButton().width() + "," + info.getShiftButton().height();

		} catch (Exception e) {
			// x1 of -1: across from deltaX1 over the button's width, down from row y1 to the
			// bottom of row y2, each row being height plus my tall from sy. With sy 10, my 5,
			// height 40, one number row and y1 = y2 = 2: top 10 + 45 x 3 = 145, bottom 185. When
			// height equals bh this lines up with the grid rows laid out below.
			if(info.getShiftButton().coord().x1().index() == -1 && info.getShiftButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SHIFT_OFF_L", new KeyPadRect(info.getShiftButton().coord().deltaX1(), (sy + my*(info.getShiftButton().coord().y1().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y1().index()+numberLineCount)), (info.getShiftButton().coord().deltaX1() + info.getShiftButton().width()), (sy + my*(info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height())));
				kbdCoords.put("PRE_KB_SHIFT_OFF_L", new KeyPadRect(info.getShiftButton().coord().deltaX1() + ix, (sy + my*(info.getShiftButton().coord().y1().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y1().index()+numberLineCount)), (info.getShiftButton().coord().deltaX1() + info.getShiftButton().width()  + ix), (sy + my*(info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height())));
			}
			else if (info.getShiftButton().coord().x1().index() != -1 && info.getShiftButton().coord().y1().index() != -1 && info.getShiftButton().coord().x1().index() < maxButtonCount && info.getShiftButton().coord().y1().index() < lineCount) {
				// Indexes in range yet the store failed: the theme's deltas are used as they are.
				kbdCoords.put("KB_SHIFT_OFF_L", new KeyPadRect(info.getShiftButton().coord().deltaX1(), info.getShiftButton().coord().deltaY1(), info.getShiftButton().coord().deltaX2(), info.getShiftButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SHIFT_OFF_L", new KeyPadRect(info.getShiftButton().coord().deltaX1() + ix, info.getShiftButton().coord().deltaY1(), info.getShiftButton().coord().deltaX2() + ix, info.getShiftButton().coord().deltaY2()));
			}
		}

		// Lower - Special off
		try {
			// Special key in its off state for the lower grid, placed with the same rules as
			// shift.
			positionInfoL[info.getSpecialButton().coord().x1().index()][info.getSpecialButton().coord().y2().index()+numberLineCount] = "KB_SPECIAL_OFF_L|"+info.getSpecialButton().width() + "," + info.getSpecialButton().height();

		} catch (Exception e) {
			if(info.getSpecialButton().coord().x1().index() == -1 && info.getSpecialButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SPECIAL_OFF_L", new KeyPadRect(info.getSpecialButton().coord().deltaX1(), (sy + my*(info.getSpecialButton().coord().y1().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y1().index()+numberLineCount)), (info.getSpecialButton().coord().deltaX1() + info.getSpecialButton().width()), (sy + my*(info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height())));
				kbdCoords.put("PRE_KB_SPECIAL_OFF_L", new KeyPadRect(info.getSpecialButton().coord().deltaX1() + ix, (sy + my*(info.getSpecialButton().coord().y1().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y1().index()+numberLineCount)), (info.getSpecialButton().coord().deltaX1() + info.getSpecialButton().width() + ix), (sy + my*(info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height())));
			}
			else if(info.getSpecialButton().coord().x1().index() != -1 && info.getSpecialButton().coord().y1().index() != -1  && info.getSpecialButton().coord().x1().index() < maxButtonCount && info.getSpecialButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SPECIAL_OFF_L", new KeyPadRect(info.getSpecialButton().coord().deltaX1(), info.getSpecialButton().coord().deltaY1(), info.getSpecialButton().coord().deltaX2(), info.getSpecialButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SPECIAL_OFF_L", new KeyPadRect(info.getSpecialButton().coord().deltaX1() + ix, info.getSpecialButton().coord().deltaY1(), info.getSpecialButton().coord().deltaX2() + ix, info.getSpecialButton().coord().deltaY2()));
			}
		}

		// Lower - space
		try {
			// Space key of the lower grid; its width and height travel in the cell name, so a wide
			// space bar takes a wide cell.
			positionInfoL[info.getSpaceButton().coord().x1().index()][info.getSpaceButton().coord().y2().index()+numberLineCount] = "KB_SPACE_L|"+info.getSpaceButton().width() + "," + info.getSpaceButton().height();

		} catch (Exception e) {
			if(info.getSpaceButton().coord().x1().index() == -1 && info.getSpaceButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SPACE_L", new KeyPadRect(info.getSpaceButton().coord().deltaX1(), (sy + my*(info.getSpaceButton().coord().y1().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y1().index()+numberLineCount)), (info.getSpaceButton().coord().deltaX1() + info.getSpaceButton().width()), (sy + my*(info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height())));
				kbdCoords.put("PRE_KB_SPACE_L", new KeyPadRect(info.getSpaceButton().coord().deltaX1() + ix, (sy + my*(info.getSpaceButton().coord().y1().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y1().index()+numberLineCount)), (info.getSpaceButton().coord().deltaX1() + info.getSpaceButton().width() + ix), (sy + my*(info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height())));
			}
			else if(info.getSpaceButton().coord().x1().index() != -1 && info.getSpaceButton().coord().y1().index() != -1  && info.getSpaceButton().coord().x1().index() < maxButtonCount && info.getSpaceButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SPACE_L", new KeyPadRect(info.getSpaceButton().coord().deltaX1(), info.getSpaceButton().coord().deltaY1(), info.getSpaceButton().coord().deltaX2(), info.getSpaceButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SPACE_L", new KeyPadRect(info.getSpaceButton().coord().deltaX1() + ix, info.getSpaceButton().coord().deltaY1(), info.getSpaceButton().coord().deltaX2() + ix, info.getSpaceButton().coord().deltaY2()));
			}
		}

		// Lower - delete
		try {
			// Delete key of the lower grid, same rules.
			positionInfoL[info.getDeleteButton().coord().x1().index()][info.getDeleteButton().coord().y2().index()+numberLineCount] = "KB_DELETE_L|"+info.getDeleteButton().width() + "," + info.getDeleteButton().height();

		} catch (Exception e) {
			if(info.getDeleteButton().coord().x1().index() == -1 && info.getDeleteButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_DELETE_L", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), (sy + my*(info.getDeleteButton().coord().y1().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y1().index()+numberLineCount)), (info.getDeleteButton().coord().deltaX1() + info.getDeleteButton().width()), (sy + my*(info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height())));
				kbdCoords.put("PRE_KB_DELETE_L", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, (sy + my*(info.getDeleteButton().coord().y1().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y1().index()+numberLineCount)), (info.getDeleteButton().coord().deltaX1() + info.getDeleteButton().width() + ix), (sy + my*(info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height())));
			}
			else if (info.getDeleteButton().coord().x1().index() != -1 && info.getDeleteButton().coord().y1().index() != -1  && info.getDeleteButton().coord().x1().index() < maxButtonCount && info.getDeleteButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_DELETE_L", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), info.getDeleteButton().coord().deltaY1(), info.getDeleteButton().coord().deltaX2(), info.getDeleteButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_DELETE_L", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, info.getDeleteButton().coord().deltaY1(), info.getDeleteButton().coord().deltaX2() + ix, info.getDeleteButton().coord().deltaY2()));
			}
		}

		// Lower - clear
		try {
			// Clear key of the lower grid, same rules.
			positionInfoL[info.getClearButton().coord().x1().index()][info.getClearButton().coord().y2().index()+numberLineCount] = "KB_CLEAR_L|"+info.getClearButton().width() + "," + info.getClearButton().height();
		} catch (Exception e) {
			if(info.getClearButton().coord().x1().index() == -1 && info.getClearButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_CLEAR_L", new KeyPadRect(info.getClearButton().coord().deltaX1(), (sy + my*(info.getClearButton().coord().y1().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y1().index()+numberLineCount)), (info.getClearButton().coord().deltaX1() + info.getClearButton().width()), (sy + my*(info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height())));
				kbdCoords.put("PRE_KB_CLEAR_L", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, (sy + my*(info.getClearButton().coord().y1().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y1().index()+numberLineCount)), (info.getClearButton().coord().deltaX1() + info.getClearButton().width() + ix), (sy + my*(info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height())));
			}
			else if (info.getClearButton().coord().x1().index() != -1 && info.getClearButton().coord().y1().index() != -1 && info.getClearButton().coord().x1().index() < maxButtonCount && info.getClearButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_CLEAR_L", new KeyPadRect(info.getClearButton().coord().deltaX1(), info.getClearButton().coord().deltaY1(), info.getClearButton().coord().deltaX2(), info.getClearButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_CLEAR_L", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, info.getClearButton().coord().deltaY1(), info.getClearButton().coord().deltaX2() + ix, info.getClearButton().coord().deltaY2()));
			}
		}

		// Lower - refresh
		try {
			// Refresh key of the lower grid, same rules.
			positionInfoL[info.getRefreshButton().coord().x1().index()][info.getRefreshButton().coord().y2().index()+numberLineCount] = "KB_REFRESH_L|"+info.getRefreshButton().width() + "," + info.getRefreshButton().height();
		} catch (Exception e) {
			if(info.getRefreshButton().coord().x1().index() == -1 && info.getRefreshButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_REFRESH_L", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), (sy + my*(info.getRefreshButton().coord().y1().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y1().index()+numberLineCount)), (info.getRefreshButton().coord().deltaX1() + info.getRefreshButton().width()), (sy + my*(info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height())));
				kbdCoords.put("PRE_KB_REFRESH_L", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, (sy + my*(info.getRefreshButton().coord().y1().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y1().index()+numberLineCount)), (info.getRefreshButton().coord().deltaX1() + info.getRefreshButton().width() + ix), (sy + my*(info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height())));
			}
			else if (info.getRefreshButton().coord().x1().index() != -1 && info.getRefreshButton().coord().y1().index() != -1 && info.getRefreshButton().coord().x1().index() < maxButtonCount && info.getRefreshButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_REFRESH_L", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), info.getRefreshButton().coord().deltaY1(), info.getRefreshButton().coord().deltaX2(), info.getRefreshButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_REFRESH_L", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, info.getRefreshButton().coord().deltaY1(), info.getRefreshButton().coord().deltaX2() + ix, info.getRefreshButton().coord().deltaY2()));
			}
		}

		// Lower - enter
		try {
			// Enter key of the lower grid, same rules; it ends the fixed keys of this grid.
			positionInfoL[info.getEnterButton().coord().x1().index()][info.getEnterButton().coord().y2().index()+numberLineCount] = "KB_ENTER_L|"+info.getEnterButton().width() + "," + info.getEnterButton().height();
		} catch (Exception e) {
			if(info.getEnterButton().coord().x1().index() == -1 && info.getEnterButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_ENTER_L", new KeyPadRect(info.getEnterButton().coord().deltaX1(), (sy + my*(info.getEnterButton().coord().y1().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y1().index()+numberLineCount)), (info.getEnterButton().coord().deltaX1() + info.getEnterButton().width()), (sy + my*(info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height())));
				kbdCoords.put("PRE_KB_ENTER_L", new KeyPadRect(info.getEnterButton().coord().deltaX1() + ix, (sy + my*(info.getEnterButton().coord().y1().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y1().index()+numberLineCount)), (info.getEnterButton().coord().deltaX1() + info.getEnterButton().width() + ix), (sy + my*(info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height())));
			}
			else if (info.getEnterButton().coord().x1().index() != -1 && info.getEnterButton().coord().y1().index() != -1 && info.getEnterButton().coord().x1().index() < maxButtonCount && info.getEnterButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_ENTER_L", new KeyPadRect(info.getEnterButton().coord().deltaX1(), info.getEnterButton().coord().deltaY1(), info.getEnterButton().coord().deltaX2(), info.getEnterButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_ENTER_L", new KeyPadRect(info.getEnterButton().coord().deltaX1() + ix, info.getEnterButton().coord().deltaY1(), info.getEnterButton().coord().deltaX2() + ix, info.getEnterButton().coord().deltaY2()));
			}
		}


		// Upper - Shift on
		try {
			// Upper grid: shift is stored in its on state as KB_SHIFT_ON_U, in the same cell the
			// lower grid uses.
			positionInfoU[info.getShiftButton().coord().x1().index()][info.getShiftButton().coord().y2().index()+numberLineCount] = "KB_SHIFT_ON_U|"+info.getShiftButton().width() + "," + info.getShiftButton().height();

		} catch (Exception e) {
			if(info.getShiftButton().coord().x1().index() == -1 && info.getShiftButton().coord().y1().index() != -1) {
				// Computed rectangles of the upper grid add iy to both edges, placing them in the
				// second band; the lower example with iy 300 gives top 445 and bottom 485.
				kbdCoords.put("KB_SHIFT_ON_U", new KeyPadRect(info.getShiftButton().coord().deltaX1(), (sy + my*(info.getShiftButton().coord().y1().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y1().index()+numberLineCount) + iy), (info.getShiftButton().coord().deltaX1() + info.getShiftButton().width()), (sy + my*(info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y2().index()+numberLineCount) + iy + info.getShiftButton().height())));
				kbdCoords.put("PRE_KB_SHIFT_ON_U", new KeyPadRect(info.getShiftButton().coord().deltaX1() + ix, (sy + my*(info.getShiftButton().coord().y1().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y1().index()+numberLineCount) + iy), (info.getShiftButton().coord().deltaX1() + info.getShiftButton().width()  + ix), (sy + my*(info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y2().index()+numberLineCount) + iy + info.getShiftButton().height())));
			}
			else if (info.getShiftButton().coord().x1().index() != -1 && info.getShiftButton().coord().y1().index() != -1  && info.getShiftButton().coord().x1().index() < maxButtonCount && info.getShiftButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SHIFT_ON_U", new KeyPadRect(info.getShiftButton().coord().deltaX1(), info.getShiftButton().coord().deltaY1(), info.getShiftButton().coord().deltaX2(), info.getShiftButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SHIFT_ON_U", new KeyPadRect(info.getShiftButton().coord().deltaX1() + ix, info.getShiftButton().coord().deltaY1() + iy, info.getShiftButton().coord().deltaX2() + ix, info.getShiftButton().coord().deltaY2() + iy));
			}
		}

		// Upper - Special off
		try {
			// The special key stays off in the upper grid.
			positionInfoU[info.getSpecialButton().coord().x1().index()][info.getSpecialButton().coord().y2().index()+numberLineCount] = "KB_SPECIAL_OFF_U|"+info.getSpecialButton().width() + "," + info.getSpecialButton().height();

		} catch (Exception e) {
			if(info.getSpecialButton().coord().x1().index() == -1 && info.getSpecialButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SPECIAL_OFF_U", new KeyPadRect(info.getSpecialButton().coord().deltaX1(), (sy + my*(info.getSpecialButton().coord().y1().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y1().index()+numberLineCount) + iy), (info.getSpecialButton().coord().deltaX1() + info.getSpecialButton().width()), (sy + my*(info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y2().index()+numberLineCount) + iy + info.getSpecialButton().height())));
				kbdCoords.put("PRE_KB_SPECIAL_OFF_U", new KeyPadRect(info.getSpecialButton().coord().deltaX1() + ix, (sy + my*(info.getSpecialButton().coord().y1().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y1().index()+numberLineCount) + iy), (info.getSpecialButton().coord().deltaX1() + info.getSpecialButton().width()  + ix), (sy + my*(info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y2().index()+numberLineCount) + iy + info.getSpecialButton().height())));
			}
			else if (info.getSpecialButton().coord().x1().index() != -1 && info.getSpecialButton().coord().y1().index() != -1  && info.getSpecialButton().coord().x1().index() < maxButtonCount && info.getSpecialButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SPECIAL_OFF_U", new KeyPadRect(info.getSpecialButton().coord().deltaX1(), info.getSpecialButton().coord().deltaY1(), info.getSpecialButton().coord().deltaX2(), info.getSpecialButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SPECIAL_OFF_U", new KeyPadRect(info.getSpecialButton().coord().deltaX1() + ix, info.getSpecialButton().coord().deltaY1() + iy, info.getSpecialButton().coord().deltaX2() + ix, info.getSpecialButton().coord().deltaY2() + iy));
			}
		}

		// Upper - space
		try {
			// Space key of the upper grid, computed form shifted by iy.
			positionInfoU[info.getSpaceButton().coord().x1().index()][info.getSpaceButton().coord().y2().index()+numberLineCount] = "KB_SPACE_U|"+info.getSpaceButton().width() + "," + info.getSpaceButton().height();

		} catch (Exception e) {
			if(info.getSpaceButton().coord().x1().index() == -1 && info.getSpaceButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SPACE_U", new KeyPadRect(info.getSpaceButton().coord().deltaX1(), (sy + my*(info.getSpaceButton().coord().y1().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y1().index()+numberLineCount) + iy), (info.getSpaceButton().coord().deltaX1() + info.getSpaceButton().width()), (sy + my*(info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y2().index()+numberLineCount) + iy + info.getSpaceButton().height())));
				kbdCoords.put("PRE_KB_SPACE_U", new KeyPadRect(info.getSpaceButton().coord().deltaX1() + ix, (sy + my*(info.getSpaceButton().coord().y1().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y1().index()+numberLineCount) + iy), (info.getSpaceButton().coord().deltaX1() + info.getSpaceButton().width()  + ix), (sy + my*(info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y2().index()+numberLineCount) + iy + info.getSpaceButton().height())));
			}
			else if(info.getSpaceButton().coord().x1().index() != -1 && info.getSpaceButton().coord().y1().index() != -1  && info.getSpaceButton().coord().x1().index() < maxButtonCount && info.getSpaceButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SPACE_U", new KeyPadRect(info.getSpaceButton().coord().deltaX1(), info.getSpaceButton().coord().deltaY1(), info.getSpaceButton().coord().deltaX2(), info.getSpaceButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SPACE_U", new KeyPadRect(info.getSpaceButton().coord().deltaX1() + ix, info.getSpaceButton().coord().deltaY1() + iy, info.getSpaceButton().coord().deltaX2() + ix, info.getSpaceButton().coord().deltaY2() + iy));
			}
		}

		// Upper - delete
		try {
			// Delete key of the upper grid, same rules.
			positionInfoU[info.getDeleteButton().coord().x1().index()][info.getDeleteButton().coord().y2().index()+numberLineCount] = "KB_DELETE_U|"+info.getDeleteButton().width() + "," + info.getDeleteButton().height();

		} catch (Exception e) {
			if(info.getDeleteButton().coord().x1().index() == -1 && info.getDeleteButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_DELETE_U", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), (sy + my*(info.getDeleteButton().coord().y1().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y1().index()+numberLineCount) + iy), (info.getDeleteButton().coord().deltaX1() + info.getDeleteButton().width()), (sy + my*(info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y2().index()+numberLineCount) + iy + info.getDeleteButton().height())));
				kbdCoords.put("PRE_KB_DELETE_U", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, (sy + my*(info.getDeleteButton().coord().y1().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y1().index()+numberLineCount) + iy), (info.getDeleteButton().coord().deltaX1() + info.getDeleteButton().width() + ix), (sy + my*(info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y2().index()+numberLineCount) + iy + info.getDeleteButton().height())));
			}
			else if(info.getDeleteButton().coord().x1().index() != -1 && info.getDeleteButton().coord().y1().index() != -1  && info.getDeleteButton().coord().x1().index() < maxButtonCount && info.getDeleteButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_DELETE_U", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), info.getDeleteButton().coord().deltaY1(), info.getDeleteButton().coord().deltaX2(), info.getDeleteButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_DELETE_U", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, info.getDeleteButton().coord().deltaY1() + iy, info.getDeleteButton().coord().deltaX2() + ix, info.getDeleteButton().coord().deltaY2() + iy));
			}
		}

		// Upper - clear
		try {
			// Clear key of the upper grid, same rules.
			positionInfoU[info.getClearButton().coord().x1().index()][info.getClearButton().coord().y2().index()+numberLineCount] = "KB_CLEAR_U|"+info.getClearButton().width() + "," + info.getClearButton().height();
		} catch (Exception e) {
			if(info.getClearButton().coord().x1().index() == -1 && info.getClearButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_CLEAR_U", new KeyPadRect(info.getClearButton().coord().deltaX1(), (sy + my*(info.getClearButton().coord().y1().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y1().index()+numberLineCount) + iy), (info.getClearButton().coord().deltaX1() + info.getClearButton().width()), (sy + my*(info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y2().index()+numberLineCount) + iy  + info.getClearButton().height())));
				kbdCoords.put("PRE_KB_CLEAR_U", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, (sy + my*(info.getClearButton().coord().y1().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y1().index()+numberLineCount) + iy), (info.getClearButton().coord().deltaX1() + info.getClearButton().width() + ix), (sy + my*(info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y2().index()+numberLineCount) + iy  + info.getClearButton().height())));
			}
			else if (info.getClearButton().coord().x1().index() != -1 && info.getClearButton().coord().y1().index() != -1  && info.getClearButton().coord().x1().index() < maxButtonCount && info.getClearButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_CLEAR_U", new KeyPadRect(info.getClearButton().coord().deltaX1(), info.getClearButton().coord().deltaY1(), info.getClearButton().coord().deltaX2(), info.getClearButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_CLEAR_U", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, info.getClearButton().coord().deltaY1() + iy, info.getClearButton().coord().deltaX2() + ix, info.getClearButton().coord().deltaY2() + iy));
			}
		}

		// Upper - refresh
		try {
			// Refresh key of the upper grid, same rules.
			positionInfoU[info.getRefreshButton().coord().x1().index()][info.getRefreshButton().coord().y2().index()+numberLineCount] = "KB_REFRESH_U|"+info.getRefreshButton().width() + "," + info.getRefreshButton().height();

		} catch (Exception e) {
			if(info.getRefreshButton().coord().x1().index() == -1 && info.getRefreshButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_REFRESH_U", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), (sy + my*(info.getRefreshButton().coord().y1().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y1().index()+numberLineCount) + iy), (info.getRefreshButton().coord().deltaX1() + info.getRefreshButton().width()), (sy + my*(info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y2().index()+numberLineCount) + iy + info.getRefreshButton().height())));
				kbdCoords.put("PRE_KB_REFRESH_U", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, (sy + my*(info.getRefreshButton().coord().y1().index()+numberLineCount) + info.getRefreshButton().height()* (info.getRefreshButton().coord().y1().index()+numberLineCount) + iy ), (info.getRefreshButton().coord().deltaX1() + info.getRefreshButton().width() + ix), (sy + my*(info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y2().index()+numberLineCount) + iy + info.getRefreshButton().height())));
			}
			else if(info.getRefreshButton().coord().x1().index() != -1 && info.getRefreshButton().coord().y1().index() != -1  && info.getRefreshButton().coord().x1().index() < maxButtonCount && info.getRefreshButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_REFRESH_U", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), info.getRefreshButton().coord().deltaY1(), info.getRefreshButton().coord().deltaX2(), info.getRefreshButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_REFRESH_U", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, info.getRefreshButton().coord().deltaY1() + iy, info.getRefreshButton().coord().deltaX2() + ix, info.getRefreshButton().coord().deltaY2() + iy));
			}
		}

		// Upper - enter
		try {
			// Enter key of the upper grid, same rules.
			positionInfoU[info.getEnterButton().coord().x1().index()][info.getEnterButton().coord().y2().index()+numberLineCount] = "KB_ENTER_U|"+info.getEnterButton().width() + "," + info.getEnterButton().height();

		} catch (Exception e) {
			if(info.getEnterButton().coord().x1().index() == -1 && info.getEnterButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_ENTER_U", new KeyPadRect(info.getEnterButton().coord().deltaX1(), (sy + my*(info.getEnterButton().coord().y1().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y1().index()+numberLineCount) + iy), (info.getEnterButton().coord().deltaX1() + info.getEnterButton().width()), (sy + my*(info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y2().index()+numberLineCount) + iy + info.getEnterButton().height())));
				kbdCoords.put("PRE_KB_ENTER_U", new KeyPadRect(info.getEnterButton().coord().deltaX1() + ix, (sy + my*(info.getEnterButton().coord().y1().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y1().index()+numberLineCount) + iy), (info.getEnterButton().coord().deltaX1() + info.getEnterButton().width() + ix), (sy + my*(info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y2().index()+numberLineCount) + iy + info.getEnterButton().height())));
			}
			else if (info.getEnterButton().coord().x1().index() != -1 && info.getEnterButton().coord().y1().index() != -1  && info.getEnterButton().coord().x1().index() < maxButtonCount && info.getEnterButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_ENTER_U", new KeyPadRect(info.getEnterButton().coord().deltaX1(), info.getEnterButton().coord().deltaY1(), info.getEnterButton().coord().deltaX2(), info.getEnterButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_ENTER_U", new KeyPadRect(info.getEnterButton().coord().deltaX1() + ix, info.getEnterButton().coord().deltaY1() + iy, info.getEnterButton().coord().deltaX2() + ix, info.getEnterButton().coord().deltaY2() + iy));
			}
		}

		// Special - Shift off
		try {
			// Special grid: shift is back off, and the special key below is stored on; computed
			// rectangles add two times iy.
			positionInfoS[info.getShiftButton().coord().x1().index()][info.getShiftButton().coord().y2().index()+numberLineCount] = "KB_SHIFT_OFF_S|"+info.getShiftButton().width() + "," + info.getShiftButton().height();

		} catch (Exception e) {
			if(info.getShiftButton().coord().x1().index() == -1 && info.getShiftButton().coord().y1().index() != -1) {
				// Lower-grid formula plus two image heights, putting the rectangle in the third
				// band.
				kbdCoords.put("KB_SHIFT_OFF_S", new KeyPadRect(info.getShiftButton().coord().deltaX1(), (sy + my*(info.getShiftButton().coord().y1().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y1().index()+numberLineCount) + iy*2), (info.getShiftButton().coord().deltaX1() + info.getShiftButton().width()), (sy + my*(info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y2().index()+numberLineCount) + iy*2 + info.getShiftButton().height())));
				kbdCoords.put("PRE_KB_SHIFT_OFF_S", new KeyPadRect(info.getShiftButton().coord().deltaX1() + ix, (sy + my*(info.getShiftButton().coord().y1().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y1().index()+numberLineCount) + iy*2), (info.getShiftButton().coord().deltaX1() + info.getShiftButton().width()  + ix), (sy + my*(info.getShiftButton().coord().y2().index()+numberLineCount) + info.getShiftButton().height() * (info.getShiftButton().coord().y2().index()+numberLineCount) + iy*2 + info.getShiftButton().height())));
			}
			else if (info.getShiftButton().coord().x1().index() != -1 && info.getShiftButton().coord().y1().index() != -1  && info.getShiftButton().coord().x1().index() < maxButtonCount && info.getShiftButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SHIFT_OFF_S", new KeyPadRect(info.getShiftButton().coord().deltaX1(), info.getShiftButton().coord().deltaY1(), info.getShiftButton().coord().deltaX2(), info.getShiftButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SHIFT_OFF_S", new KeyPadRect(info.getShiftButton().coord().deltaX1() + ix, info.getShiftButton().coord().deltaY1() + iy*2, info.getShiftButton().coord().deltaX2() + ix, info.getShiftButton().coord().deltaY2() + iy*2));
			}
		}

		// Special - Special on
		try {
			// Special key in its on state for the special grid.
			positionInfoS[info.getSpecialButton().coord().x1().index()][info.getSpecialButton().coord().y2().index()+numberLineCount] = "KB_SPECIAL_ON_S|"+info.getSpecialButton().width() + "," + info.getSpecialButton().height();

		} catch (Exception e) {
			if(info.getSpecialButton().coord().x1().index() == -1 && info.getSpecialButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SPECIAL_ON_S", new KeyPadRect(info.getSpecialButton().coord().deltaX1(), (sy + my*(info.getSpecialButton().coord().y1().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y1().index()+numberLineCount) + iy*2), (info.getSpecialButton().coord().deltaX1() + info.getSpecialButton().width()), (sy + my*(info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y2().index()+numberLineCount) + iy*2 + info.getSpecialButton().height())));
				kbdCoords.put("PRE_KB_SPECIAL_ON_S", new KeyPadRect(info.getSpecialButton().coord().deltaX1() + ix, (sy + my*(info.getSpecialButton().coord().y1().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y1().index()+numberLineCount) + iy*2), (info.getSpecialButton().coord().deltaX1() + info.getSpecialButton().width()  + ix), (sy + my*(info.getSpecialButton().coord().y2().index()+numberLineCount) + info.getSpecialButton().height() * (info.getSpecialButton().coord().y2().index()+numberLineCount) + iy*2 + info.getSpecialButton().height())));
			}
			else if (info.getSpecialButton().coord().x1().index() != -1 && info.getSpecialButton().coord().y1().index() != -1  && info.getSpecialButton().coord().x1().index() < maxButtonCount && info.getSpecialButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SPECIAL_ON_S", new KeyPadRect(info.getSpecialButton().coord().deltaX1(), info.getSpecialButton().coord().deltaY1(), info.getSpecialButton().coord().deltaX2(), info.getSpecialButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SPECIAL_ON_S", new KeyPadRect(info.getSpecialButton().coord().deltaX1() + ix, info.getSpecialButton().coord().deltaY1() + iy*2, info.getSpecialButton().coord().deltaX2() + ix, info.getSpecialButton().coord().deltaY2() + iy*2));
			}
		}

		// Special - space
		try {
			// Space key of the special grid, computed form shifted by two times iy.
			positionInfoS[info.getSpaceButton().coord().x1().index()][info.getSpaceButton().coord().y2().index()+numberLineCount] = "KB_SPACE_S|"+info.getSpaceButton().width() + "," + info.getSpaceButton().height();

		} catch (Exception e) {
			if(info.getSpaceButton().coord().x1().index() == -1 && info.getSpaceButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_SPACE_S", new KeyPadRect(info.getSpaceButton().coord().deltaX1(), (sy + my*(info.getSpaceButton().coord().y1().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y1().index()+numberLineCount) + iy*2), (info.getSpaceButton().coord().deltaX1() + info.getSpaceButton().width()), (sy + my*(info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y2().index()+numberLineCount) + iy*2 + info.getSpaceButton().height())));
				kbdCoords.put("PRE_KB_SPACE_S", new KeyPadRect(info.getSpaceButton().coord().deltaX1() + ix, (sy + my*(info.getSpaceButton().coord().y1().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y1().index()+numberLineCount) + iy*2), (info.getSpaceButton().coord().deltaX1() + info.getSpaceButton().width()  + ix), (sy + my*(info.getSpaceButton().coord().y2().index()+numberLineCount) + info.getSpaceButton().height() * (info.getSpaceButton().coord().y2().index()+numberLineCount) + iy*2 + info.getSpaceButton().height())));
			}
			else if (info.getSpaceButton().coord().x1().index() != -1 && info.getSpaceButton().coord().y1().index() != -1  && info.getSpaceButton().coord().x1().index() < maxButtonCount && info.getSpaceButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_SPACE_S", new KeyPadRect(info.getSpaceButton().coord().deltaX1(), info.getSpaceButton().coord().deltaY1(), info.getSpaceButton().coord().deltaX2(), info.getSpaceButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_SPACE_S", new KeyPadRect(info.getSpaceButton().coord().deltaX1() + ix, info.getSpaceButton().coord().deltaY1() + iy*2, info.getSpaceButton().coord().deltaX2() + ix, info.getSpaceButton().coord().deltaY2() + iy*2));
			}
		}

		// Special - delete
		try {
			// Delete key of the special grid, same rules.
			positionInfoS[info.getDeleteButton().coord().x1().index()][info.getDeleteButton().coord().y2().index()+numberLineCount] = "KB_DELETE_S|"+info.getDeleteButton().width() + "," + info.getDeleteButton().height();

		} catch (Exception e) {
			if(info.getDeleteButton().coord().x1().index() == -1 && info.getDeleteButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_DELETE_S", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), (sy + my*(info.getDeleteButton().coord().y1().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y1().index()+numberLineCount) + iy*2), (info.getDeleteButton().coord().deltaX1() + info.getDeleteButton().width()), (sy + my*(info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y2().index()+numberLineCount) + iy*2 + info.getDeleteButton().height())));
				kbdCoords.put("PRE_KB_DELETE_S", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, (sy + my*(info.getDeleteButton().coord().y1().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y1().index()+numberLineCount) + iy*2), (info.getDeleteButton().coord().deltaX1() + info.getDeleteButton().width() + ix), (sy + my*(info.getDeleteButton().coord().y2().index()+numberLineCount) + info.getDeleteButton().height() * (info.getDeleteButton().coord().y2().index()+numberLineCount) + iy*2 + info.getDeleteButton().height())));
			}
			else if (info.getDeleteButton().coord().x1().index() != -1 && info.getDeleteButton().coord().y1().index() != -1  && info.getDeleteButton().coord().x1().index() < maxButtonCount && info.getDeleteButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_DELETE_S", new KeyPadRect(info.getDeleteButton().coord().deltaX1(), info.getDeleteButton().coord().deltaY1(), info.getDeleteButton().coord().deltaX2(), info.getDeleteButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_DELETE_S", new KeyPadRect(info.getDeleteButton().coord().deltaX1() + ix, info.getDeleteButton().coord().deltaY1() + iy*2, info.getDeleteButton().coord().deltaX2() + ix, info.getDeleteButton().coord().deltaY2() + iy*2));
			}
		}

		// Special - clear
		try {
			// Clear key of the special grid, same rules.
			positionInfoS[info.getClearButton().coord().x1().index()][info.getClearButton().coord().y2().index()+numberLineCount] = "KB_CLEAR_S|"+info.getClearButton().width() + "," + info.getClearButton().height();
		} catch (Exception e) {
			if(info.getClearButton().coord().x1().index() == -1 && info.getClearButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_CLEAR_S", new KeyPadRect(info.getClearButton().coord().deltaX1(), (sy + my*(info.getClearButton().coord().y1().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y1().index()+numberLineCount) + iy*2), (info.getClearButton().coord().deltaX1() + info.getClearButton().width()), (sy + my*(info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y2().index()+numberLineCount) + iy*2  + info.getClearButton().height())));
				kbdCoords.put("PRE_KB_CLEAR_S", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, (sy + my*(info.getClearButton().coord().y1().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y1().index()+numberLineCount) + iy*2), (info.getClearButton().coord().deltaX1() + info.getClearButton().width() + ix), (sy + my*(info.getClearButton().coord().y2().index()+numberLineCount) + info.getClearButton().height() * (info.getClearButton().coord().y2().index()+numberLineCount) + iy*2  + info.getClearButton().height())));
			}
			else if(info.getClearButton().coord().x1().index() != -1 && info.getClearButton().coord().y1().index() != -1  && info.getClearButton().coord().x1().index() < maxButtonCount && info.getClearButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_CLEAR_S", new KeyPadRect(info.getClearButton().coord().deltaX1(), info.getClearButton().coord().deltaY1(), info.getClearButton().coord().deltaX2(), info.getClearButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_CLEAR_S", new KeyPadRect(info.getClearButton().coord().deltaX1() + ix, info.getClearButton().coord().deltaY1() + iy*2, info.getClearButton().coord().deltaX2() + ix, info.getClearButton().coord().deltaY2() + iy*2));
			}
		}

		// Special - refresh
		try {
			// Refresh key of the special grid, same rules.
			positionInfoS[info.getRefreshButton().coord().x1().index()][info.getRefreshButton().coord().y2().index()+numberLineCount] = "KB_REFRESH_S|"+info.getRefreshButton().width() + "," + info.getRefreshButton().height();

		} catch (Exception e) {
			if(info.getRefreshButton().coord().x1().index() == -1 && info.getRefreshButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_REFRESH_S", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), (sy + my*(info.getRefreshButton().coord().y1().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y1().index()+numberLineCount) + iy*2), (info.getRefreshButton().coord().deltaX1() + info.getRefreshButton().width()), (sy + my*(info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y2().index()+numberLineCount) + iy*2 + info.getRefreshButton().height())));
				kbdCoords.put("PRE_KB_REFRESH_S", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, (sy + my*(info.getRefreshButton().coord().y1().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y1().index()+numberLineCount) + iy*2), (info.getRefreshButton().coord().deltaX1() + info.getRefreshButton().width() + ix), (sy + my*(info.getRefreshButton().coord().y2().index()+numberLineCount) + info.getRefreshButton().height() * (info.getRefreshButton().coord().y2().index()+numberLineCount) + iy*2 + info.getRefreshButton().height())));
			}
			else if (info.getRefreshButton().coord().x1().index() != -1 && info.getRefreshButton().coord().y1().index() != -1  && info.getRefreshButton().coord().x1().index() < maxButtonCount && info.getRefreshButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_REFRESH_S", new KeyPadRect(info.getRefreshButton().coord().deltaX1(), info.getRefreshButton().coord().deltaY1(), info.getRefreshButton().coord().deltaX2(), info.getRefreshButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_REFRESH_S", new KeyPadRect(info.getRefreshButton().coord().deltaX1() + ix, info.getRefreshButton().coord().deltaY1() + iy*2, info.getRefreshButton().coord().deltaX2() + ix, info.getRefreshButton().coord().deltaY2() + iy*2));
			}
		}

		// Special - enter
		try {
			// Enter key of the special grid, same rules.
			positionInfoS[info.getEnterButton().coord().x1().index()][info.getEnterButton().coord().y2().index()+numberLineCount] = "KB_ENTER_S|"+info.getEnterButton().width() + "," + info.getEnterButton().height();

		} catch (Exception e) {
			if(info.getEnterButton().coord().x1().index() == -1 && info.getEnterButton().coord().y1().index() != -1) {
				kbdCoords.put("KB_ENTER_S", new KeyPadRect(info.getEnterButton().coord().deltaX1(), (sy + my*(info.getEnterButton().coord().y1().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y1().index()+numberLineCount) + iy*2), (info.getEnterButton().coord().deltaX1() + info.getEnterButton().width()), (sy + my*(info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y2().index()+numberLineCount) + iy*2 + info.getEnterButton().height())));
				kbdCoords.put("PRE_KB_ENTER_S", new KeyPadRect(info.getEnterButton().coord().deltaX1() + ix, (sy + my*(info.getEnterButton().coord().y1().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y1().index()+numberLineCount) + iy*2), (info.getEnterButton().coord().deltaX1() + info.getEnterButton().width() + ix), (sy + my*(info.getEnterButton().coord().y2().index()+numberLineCount) + info.getEnterButton().height() * (info.getEnterButton().coord().y2().index()+numberLineCount) + iy*2 + info.getEnterButton().height())));
			}
			else if (info.getEnterButton().coord().x1().index() != -1 && info.getEnterButton().coord().y1().index() != -1  && info.getEnterButton().coord().x1().index() < maxButtonCount && info.getEnterButton().coord().y1().index() < lineCount) {
				kbdCoords.put("KB_ENTER_S", new KeyPadRect(info.getEnterButton().coord().deltaX1(), info.getEnterButton().coord().deltaY1(), info.getEnterButton().coord().deltaX2(), info.getEnterButton().coord().deltaY2()));
				kbdCoords.put("PRE_KB_ENTER_S", new KeyPadRect(info.getEnterButton().coord().deltaX1() + ix, info.getEnterButton().coord().deltaY1() + iy*2, info.getEnterButton().coord().deltaX2() + ix, info.getEnterButton().coord().deltaY2() + iy*2));
			}
		}

		// close
		if(KeyPadConst.isCloseType(showType)) {
			// Close lies outside the grids in all three layouts: the same theme deltas moved down
			// by 0, iy and two times iy, with PRE_ twins moved right by ix.
			kbdCoords.put("KB_CLOSE_L", new KeyPadRect(info.getCloseButton().coord().deltaX1(), info.getCloseButton().coord().deltaY1(), info.getCloseButton().coord().deltaX2(), info.getCloseButton().coord().deltaY2()));
			kbdCoords.put("PRE_KB_CLOSE_L", new KeyPadRect(info.getCloseButton().coord().deltaX1() + ix, info.getCloseButton().coord().deltaY1(), info.getCloseButton().coord().deltaX2() + ix, info.getCloseButton().coord().deltaY2()));
			kbdCoords.put("KB_CLOSE_U", new KeyPadRect(info.getCloseButton().coord().deltaX1(), info.getCloseButton().coord().deltaY1() + iy, info.getCloseButton().coord().deltaX2(), info.getCloseButton().coord().deltaY2() + iy));
			kbdCoords.put("PRE_KB_CLOSE_U", new KeyPadRect(info.getCloseButton().coord().deltaX1() + ix, info.getCloseButton().coord().deltaY1() + iy, info.getCloseButton().coord().deltaX2() + ix, info.getCloseButton().coord().deltaY2() + iy));
			kbdCoords.put("KB_CLOSE_S", new KeyPadRect(info.getCloseButton().coord().deltaX1(), info.getCloseButton().coord().deltaY1() + iy*2, info.getCloseButton().coord().deltaX2(), info.getCloseButton().coord().deltaY2() + iy*2));
			kbdCoords.put("PRE_KB_CLOSE_S", new KeyPadRect(info.getCloseButton().coord().deltaX1() + ix, info.getCloseButton().coord().deltaY1() + iy*2, info.getCloseButton().coord().deltaX2() + ix, info.getCloseButton().coord().deltaY2() + iy*2));
		}

		// Extra theme buttons go into all three grids at row y2 without the number-row offset, so
		// a y2 of 0 lands on the first number row.
		Vector<KeyPadButton> extendButtons = info.getExtendButtons();
		if( extendButtons != null) {
			if(extendButtons.size() > 0) {
				Iterator<KeyPadButton > iter = extendButtons.iterator();
				while(iter.hasNext()) {
					KeyPadButton info1 = iter.next();
					try {
						positionInfoL[info1.coord().x1().index()][info1.coord().y2().index()] = "KB_"+info1.id()+"_L|"+info1.width() + "," + info1.height();
						positionInfoU[info1.coord().x1().index()][info1.coord().y2().index()] = "KB_"+info1.id()+"_U|"+info1.width() + "," + info1.height();
						positionInfoS[info1.coord().x1().index()][info1.coord().y2().index()] = "KB_"+info1.id()+"_S|"+info1.width() + "," + info1.height();
					}catch(Exception e) {
						// A failed store gives all six rectangles from the deltas, moved down by
						// 0, iy or two times iy, with the PRE_ names also moved right by ix.
						kbdCoords.put("KB_"+info1.id()+"_L", new KeyPadRect(info1.coord().deltaX1(), info1.coord().deltaY1(), info1.coord().deltaX2(), info1.coord().deltaY2()));
						kbdCoords.put("KB_"+info1.id()+"_U", new KeyPadRect(info1.coord().deltaX1(), info1.coord().deltaY1() + iy, info1.coord().deltaX2(), info1.coord().deltaY2() + iy));
						kbdCoords.put("KB_"+info1.id()+"_S", new KeyPadRect(info1.coord().deltaX1(), info1.coord().deltaY1() + iy*2, info1.coord().deltaX2(), info1.coord().deltaY2() + iy*2));
						kbdCoords.put("PRE_KB_"+info1.id()+"_L", new KeyPadRect(info1.coord().deltaX1() + ix, info1.coord().deltaY1(), info1.coord().deltaX2() + ix, info1.coord().deltaY2()));
						kbdCoords.put("PRE_KB_"+info1.id()+"_U", new KeyPadRect(info1.coord().deltaX1() + ix, info1.coord().deltaY1() + iy, info1.coord().deltaX2() + ix, info1.coord().deltaY2() + iy));
						kbdCoords.put("PRE_KB_"+info1.id()+"_S", new KeyPadRect(info1.coord().deltaX1() + ix, info1.coord().deltaY1() + iy*2, info1.coord().deltaX2() + ix, info1.coord().deltaY2() + iy*2));
					}
				}
			}
		}

		// tmp counts buttons placed in the current fill and is reset before each later fill; blank
		// keeps counting over all six fills, so KB_ALPHA_BLANK_n names stay distinct among grids
		// sharing one result map.
		int tmp = 0;
		int blank = 0;

		// Lower - number
		List<List<Integer>> indexesNumberL = (List<List<Integer>>)coordsInfo.get("NL");
		// Lower number rows: blanks from "NL", numbers named KB_NUMBER_<label>_L through
		// viewIndex1; rows use their plain index, as number rows come first in the grid.
		for(int i=0; i<numberLineCount; i++) {
			if(numberBlankCount[i] > 0 && numberButtonCount[i]/3 < numberBlankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else {
				int [] blankIndexies = toArray(indexesNumberL.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				for(int idx=0; idx < numberButtonCount[i] + blankIndexiesLength; idx++) {
					// Cells here can already hold extra buttons, which are stored without the row
					// offset; a blank due on such a cell pushes the rest of the row right, as on
					// the keypad.
					if(positionInfoL[idx][i] != null) {
						if(numberBlankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							for(int a=numberButtonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfoL[a][i] = positionInfoL[a - 1][i];
							}
							positionInfoL[idx][i] = "KB_ALPHA_BLANK_" + blank;
							blank++;
						}
					}else {
						if(numberBlankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfoL[idx][i] = "KB_ALPHA_BLANK_" + blank;
								blank++;
							}else {
								// At most ten number buttons per grid; later free cells stay null.
								if(tmp >= 10) continue;
								// Label found through viewIndex1: if its entry 0 is 4, the first
								// number cell is named after ariaLabels.get(4).
								String buttonIdx = ""+ariaLabels.get(toInt(viewIndex1.get(tmp)));
								positionInfoL[idx][i] = "KB_NUMBER_" + buttonIdx + "_L";
								tmp++;
							}
						}else {
							if(tmp >= 10) continue;
							String buttonIdx = ""+ariaLabels.get(toInt(viewIndex1.get(tmp)));
							positionInfoL[idx][i] = "KB_NUMBER_" + buttonIdx + "_L";
							tmp++;
						}
					}
				}
			}
		}

		// Lower - alphabet
		List<List<Integer>> indexesCharL = (List<List<Integer>>)coordsInfo.get("CL");
		// Lower letter rows follow KEY_LIST_ALPHABET, uppercased in the name: with rows of 10, 9
		// and 7 buttons and no blanks they read Q to P, A to L and Z to M, as KB_LOWER_Q and so
		// on.
		tmp = 0;
		for(int i=0; i<lineCount; i++) {
			if(blankCount[i] > 0 && buttonCount[i]/3 < blankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else {
				int [] blankIndexies = toArray(indexesCharL.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				for(int idx=0; idx < buttonCount[i] + blankIndexiesLength; idx++) {
					// Letter row i is grid row i plus numberLineCount; blank slots and shifts work
					// as in the number rows.
					if(positionInfoL[idx][i + numberLineCount] != null) {
						if(blankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							for(int a=buttonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfoL[a][i + numberLineCount] = positionInfoL[a - 1][i + numberLineCount];
							}
							positionInfoL[idx][i + numberLineCount] = "KB_ALPHA_BLANK_" + blank;
							blank++;
						}
					}else {
						if(blankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfoL[idx][i + numberLineCount] = "KB_ALPHA_BLANK_" + blank;
								blank++;
							}else {
								// Stops after the 26 letters; extra free cells stay null.
								if(tmp >= 26) continue;
								String character = KEY_LIST_ALPHABET[tmp].toUpperCase();
								positionInfoL[idx][i + numberLineCount] = "KB_LOWER_" + character;
								tmp++;
							}
						}else {
							if(tmp >= 26) continue;
							String character = KEY_LIST_ALPHABET[tmp].toUpperCase();
							positionInfoL[idx][i + numberLineCount] = "KB_LOWER_" + character;
							tmp++;
						}
					}
				}
			}
		}

		// Upper - number
		List<List<Integer>> indexesNumberU = (List<List<Integer>>)coordsInfo.get("NU");
		// Upper number rows use "NU" and viewIndex2, with suffix _U; tmp starts again at 0.
		tmp = 0;
		for(int i=0; i<numberLineCount; i++) {
			if(numberBlankCount[i] > 0 && numberButtonCount[i]/3 < numberBlankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {
					e.printStackTrace();
				}
			}
			else {
				int [] blankIndexies = toArray(indexesNumberU.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				for(int idx=0; idx < numberButtonCount[i] + blankIndexiesLength; idx++) {
					if(positionInfoU[idx][i] != null) {
						if(numberBlankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							for(int a=numberButtonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfoU[a][i] = positionInfoU[a - 1][i];
							}
							positionInfoU[idx][i] = "KB_ALPHA_BLANK_" + blank;
							blank++;
						}
					}else {
						if(numberBlankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfoU[idx][i] = "KB_ALPHA_BLANK_" + blank;
								blank++;
							}else {
								if(tmp >= 10) continue;
								String buttonIdx = ""+ariaLabels.get(toInt(viewIndex2.get(tmp)));
								positionInfoU[idx][i] = "KB_NUMBER_" + buttonIdx + "_U";
								tmp++;
							}
						}else {
							if(tmp >= 10) continue;
							String buttonIdx = ""+ariaLabels.get(toInt(viewIndex2.get(tmp)));
							positionInfoU[idx][i] = "KB_NUMBER_" + buttonIdx + "_U";
							tmp++;
						}
					}
				}
			}
		}

		// Upper - alphabet
		List<List<Integer>> indexesCharU = (List<List<Integer>>)coordsInfo.get("CU");
		// Upper letter rows use the same alphabet order with names KB_UPPER_<letter>.
		tmp = 0;
		for(int i=0; i<lineCount; i++) {
			if(blankCount[i] > 0 && buttonCount[i]/3 < blankCount[i]) {
				try {
					// Rejected rows are skipped here without printing anything.
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {}
			}
			else {
				int [] blankIndexies = toArray(indexesCharU.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				for(int idx=0; idx < buttonCount[i] + blankIndexiesLength; idx++) {
					if(positionInfoU[idx][i + numberLineCount] != null) {
						if(blankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							for(int a=buttonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfoU[a][i + numberLineCount] = positionInfoU[a - 1][i + numberLineCount];
							}
							positionInfoU[idx][i + numberLineCount] = "KB_ALPHA_BLANK_" + blank;
							blank++;
						}
					}else {
						if(blankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfoU[idx][i + numberLineCount] = "KB_ALPHA_BLANK_" + blank;
								blank++;
							}else {
								if(tmp >= 26) continue;
								String character = KEY_LIST_ALPHABET[tmp].toUpperCase();
								positionInfoU[idx][i + numberLineCount] = "KB_UPPER_" + character;
								tmp++;
							}
						}else {
							if(tmp >= 26) continue;
							String character = KEY_LIST_ALPHABET[tmp].toUpperCase();
							positionInfoU[idx][i + numberLineCount] = "KB_UPPER_" + character;
							tmp++;
						}
					}
				}
			}
		}

		// Special - number line
		List<List<Integer>> indexesNumberS = (List<List<Integer>>)coordsInfo.get("NS");
		// Special number row uses "NS" and viewIndex3; cells are named KB_SPECIAL_<label> without
		// a grid suffix.
		tmp = 0;
		for(int i=0; i<numberLineCount; i++) {
			if(numberBlankCount[i] > 0 && numberButtonCount[i]/3 < numberBlankCount[i]) {
				try {
					// Rejected rows are skipped silently here as well.
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {}
			}
			else {
				int [] blankIndexies = toArray(indexesNumberS.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				for(int idx=0; idx < numberButtonCount[i] + blankIndexiesLength; idx++) {
					if(positionInfoS[idx][i] != null) {
						if(numberBlankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							for(int a=numberButtonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfoS[a][i] = positionInfoS[a - 1][i];
							}
							positionInfoS[idx][i] = "KB_ALPHA_BLANK_" + blank;
							blank++;
						}
					}else {
						if(numberBlankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfoS[idx][i] = "KB_ALPHA_BLANK_" + blank;
								blank++;
							}else {
								if(tmp >= 10) continue;
								String buttonIdx = ""+ariaLabels.get(toInt(viewIndex3.get(tmp)));
								positionInfoS[idx][i] = "KB_SPECIAL_" + buttonIdx;
								tmp++;
							}
						}else {
							if(tmp >= 10) continue;
							String buttonIdx = ""+ariaLabels.get(toInt(viewIndex3.get(tmp)));
							positionInfoS[idx][i] = "KB_SPECIAL_" + buttonIdx;
							tmp++;
						}
					}
				}
			}
		}

		// Special - character lines
		List<List<Integer>> indexesCharS = (List<List<Integer>>)coordsInfo.get("CS");
		// Special letter rows reuse the alphabet order for naming: KB_SPECIAL_Q, KB_SPECIAL_W and
		// so on.
		tmp = 0;
		for(int i=0; i<lineCount; i++) {
			if(blankCount[i] > 0 && buttonCount[i]/3 < blankCount[i]) {
				try {
					throw new PluginFreeException("", "공백버튼의 개수가 너무 큽니다. 줄 단위 당 버튼의 개수를 1/3 이하로 설정하십시오. 보통 줄 당 1~2개가 적당합니다.");
				} catch (PluginFreeException e) {}
			}
			else {
				int [] blankIndexies = toArray(indexesCharS.get(i));
				int blankIndexiesLength = blankIndexies == null ? 0 : blankIndexies.length;
				if(blankIndexies != null) Arrays.sort(blankIndexies);

				for(int idx=0; idx < buttonCount[i] + blankIndexiesLength; idx++) {
					if(positionInfoS[idx][i + numberLineCount] != null) {
						if(blankCount[i] != 0 && arrayIn(blankIndexies, idx)) {
							for(int a=buttonCount[i] + blankIndexiesLength - 1; idx<a; a--) {
								positionInfoS[a][i + numberLineCount] = positionInfoS[a - 1][i + numberLineCount];
							}
							positionInfoS[idx][i + numberLineCount] = "KB_ALPHA_BLANK_" + blank;
							blank++;
						}
					}else {
						if(blankCount[i] != 0) {
							if(arrayIn(blankIndexies, idx)) {
								positionInfoS[idx][i + numberLineCount] = "KB_ALPHA_BLANK_" + blank;
								blank++;
							}else {
								if(tmp >= 26) continue;
								String character = KEY_LIST_ALPHABET[tmp].toUpperCase();
								positionInfoS[idx][i + numberLineCount] = "KB_SPECIAL_" + character;
								tmp++;
							}
						}else {
							if(tmp >= 26) continue;
							String character = KEY_LIST_ALPHABET[tmp].toUpperCase();
							positionInfoS[idx][i + numberLineCount] = "KB_SPECIAL_" + character;
							tmp++;
						}
					}
				}
			}
		}

		// Each grid gets its function buttons moved before the text line goes in; type 1 lets row
		// 0 swap up to twice and row i up to blankCount[i - 1] times.
		positionInfoL = validatePosition(1, positionInfoL, maxButtonCount + maxBlankCount, lineCount + numberLineCount + textLineCount, blankCount);
		positionInfoU = validatePosition(1, positionInfoU, maxButtonCount + maxBlankCount, lineCount + numberLineCount + textLineCount, blankCount);
		positionInfoS = validatePosition(1, positionInfoS, maxButtonCount + maxBlankCount, lineCount + numberLineCount + textLineCount, blankCount);

		// Lower grid text line: rows from the drawn position down move one row lower, then that
		// row is filled with TEXTLINE in every column.
		if(useTextLine) {
			List<Integer> indexesTextL = (List<Integer>)coordsInfo.get("TL");

			// LogoText - L
			textLinePosition = toInt(indexesTextL.get(0));
			// Copies row i - 1 into row i from the last row upward, so nothing is overwritten
			// before it is copied; the free last row receives the final row. With four rows in use
			// and position 1, rows 1, 2 and 3 move to 2, 3 and 4.
			for(int i=numberLineCount + lineCount; textLinePosition < i; i--) {
				for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
					positionInfoL[j][i] = positionInfoL[j][i - 1];
				}
			}

			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				// The layout loops and validatePosition compare with ==, which holds because every
				// TEXTLINE comes from this same string literal; a value built at run time would
				// not match.
				positionInfoL[j][textLinePosition] = "TEXTLINE";
			}

			// Logo rectangle at the text button's deltaX1 and width, its top at sy plus position
			// times (bh + my); sy 10, bh 40, my 5 and position 2 give a top of 100.
			kbdCoords.put("KB_LOGO_L", new KeyPadRect(info.getTextButton().coord().deltaX1(), (sy + textLinePosition*bh + textLinePosition*my), (info.getTextButton().coord().deltaX1() + info.getTextButton().width()), (sy + textLinePosition*bh + textLinePosition*my + info.getTextButton().height())));
			kbdCoords.put("PRE_KB_LOGO_L", new KeyPadRect(info.getTextButton().coord().deltaX1() + ix, (sy + textLinePosition*bh + textLinePosition*my), (info.getTextButton().coord().deltaX1() + ix + info.getTextButton().width()), (sy + textLinePosition*bh + textLinePosition*my + info.getTextButton().height())));
		}


		// Lower layout: number rows use the number margins and letter rows the keyboard margins; y
		// moves down by bh + my before every row but the first, so row k starts k times (bh + my)
		// below sy plus the margins.
		tmpTextLinePosition = 0;
		for(int i=0; i<lineCount + numberLineCount + textLineCount; i++) {
			if(i < numberLineCount) {
				x = sx + numberMarginLeft[i-tmpTextLinePosition];
				y = y + numberMarginTop[i-tmpTextLinePosition];
				if(i>0) y += bh + my;
			}
			else {
				// Margin arrays cover only the theme's letter rows; an index outside them, as on a
				// text row drawn last, leaves x at sx and y without a top margin.
				try {
					x = sx + marginLeft[i-numberLineCount-tmpTextLinePosition];
					y = y + marginTop[i-numberLineCount-tmpTextLinePosition];
				} catch (Exception e) {
					x = sx;
				}
				y += bh + my;
			}

			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				String cutImage = positionInfoL[j][i];

				// Null cells take no space; the TEXTLINE row places nothing and sets the margin
				// offset for the rows after it.
				if(cutImage == null) continue;
				else if(cutImage == "TEXTLINE") tmpTextLinePosition = 1;
				else if(cutImage.startsWith("KB_NUMBER") || cutImage.startsWith("KB_ALPHA_BLANK") || cutImage.startsWith("KB_LOWER")) {
					// Numbers, blanks and lowercase letters use the default sizes; any other cell
					// must be a NAME|width,height function cell.
					if(cutImage.startsWith("KB_ALPHA_BLANK")) {
						kbdCoords.put(cutImage, new KeyPadRect(x, y, x + blw, y + blh));
						kbdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + blw, y + blh));
						x += mx + blw;
					}else {
						kbdCoords.put(cutImage, new KeyPadRect(x, y, x + bw, y + bh));
						kbdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + bw, y + bh));
						x += mx + bw;
					}
				}else {
					// A cell without the bar part would throw here, so every function name placed
					// in this grid carries its size.
					String[] cutImageArray = cutImage.split("[|]");
					int cutImageWidth = Integer.parseInt(cutImageArray[1].split(",")[0]);
					int cutImageHeight = Integer.parseInt(cutImageArray[1].split(",")[1]);
					kbdCoords.put(cutImageArray[0], new KeyPadRect(x, y, x + cutImageWidth, y + cutImageHeight));
					kbdCoords.put("PRE_" +cutImageArray[0], new KeyPadRect(x + ix, y, x + ix + cutImageWidth, y + cutImageHeight));
					x += mx + cutImageWidth;
				}
			}
		}


		// Upper grid text line: same insertion with its own drawn row from "TU".
		if(useTextLine) {
			List<Integer> indexesTextU = (List<Integer>)coordsInfo.get("TU");

			// LogoText - U
			textLinePosition = toInt(indexesTextU.get(0));
			for(int i=numberLineCount + lineCount; textLinePosition < i; i--) {
				for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
					positionInfoU[j][i] = positionInfoU[j][i - 1];
				}
			}

			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				positionInfoU[j][textLinePosition] = "TEXTLINE";
			}

			// Upper logo uses the lower formula moved down by iy.
			kbdCoords.put("KB_LOGO_U", new KeyPadRect(info.getTextButton().coord().deltaX1(), (sy + iy + textLinePosition*bh + textLinePosition*my), (info.getTextButton().coord().deltaX1() + info.getTextButton().width()), (sy + iy + textLinePosition*bh + textLinePosition*my + info.getTextButton().height())));
			kbdCoords.put("PRE_KB_LOGO_U", new KeyPadRect(info.getTextButton().coord().deltaX1() + ix, (sy + iy + textLinePosition*bh + textLinePosition*my), (info.getTextButton().coord().deltaX1() + ix + info.getTextButton().width()), (sy + iy + textLinePosition*bh + textLinePosition*my + info.getTextButton().height())));
		}

		// Upper layout starts one image height below sy, with the margin offset cleared.
		x = sx;
		y = sy + iy;
		tmpTextLinePosition = 0;

		for(int i=0; i<lineCount + numberLineCount + textLineCount; i++) {
			if(i < numberLineCount) {
				x = sx + numberMarginLeft[i-tmpTextLinePosition];
				y = y + numberMarginTop[i - tmpTextLinePosition];
				if(i>0) y += bh + my;
			}
			else {
				try {
					x = sx + marginLeft[i-numberLineCount - tmpTextLinePosition];
					y = y + marginTop[i-numberLineCount - tmpTextLinePosition];
				} catch (Exception e) {
					x = sx;
				}
				y += bh + my;
			}
			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				String cutImage = positionInfoU[j][i];

				// Upper letters are KB_UPPER_ cells; the upper grid's KB_SPECIAL_OFF_U is a
				// function cell and goes through the size parser.
				if(cutImage == null) continue;
				else if(cutImage == "TEXTLINE") tmpTextLinePosition = 1;
				else if(cutImage.startsWith("KB_NUMBER") || cutImage.startsWith("KB_ALPHA_BLANK") || cutImage.startsWith("KB_UPPER")) {
					if(cutImage.startsWith("KB_ALPHA_BLANK")) {
						kbdCoords.put(cutImage, new KeyPadRect(x, y, x + blw, y + blh));
						kbdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + blw, y + blh));
						x += mx + blw;
					}else {
						kbdCoords.put(cutImage, new KeyPadRect(x, y, x + bw, y + bh));
						kbdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + bw, y + bh));
						x += mx + bw;
					}
				}else {
					String[] cutImageArray = cutImage.split("[|]");
					int cutImageWidth = Integer.parseInt(cutImageArray[1].split(",")[0]);
					int cutImageHeight = Integer.parseInt(cutImageArray[1].split(",")[1]);
					kbdCoords.put(cutImageArray[0], new KeyPadRect(x, y, x + cutImageWidth, y + cutImageHeight));
					kbdCoords.put("PRE_" +cutImageArray[0], new KeyPadRect(x + ix, y, x + ix + cutImageWidth, y + cutImageHeight));
					x += mx + cutImageWidth;
				}
			}
		}


		// Special grid text line, with its row drawn separately under "TS".
		if(useTextLine) {
			List<Integer> indexesTextS = (List<Integer>)coordsInfo.get("TS");

			// LogoText - S
			textLinePosition = toInt(indexesTextS.get(0));
			for(int i=numberLineCount + lineCount; textLinePosition < i; i--) {
				for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
					positionInfoS[j][i] = positionInfoS[j][i - 1];
				}
			}

			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				positionInfoS[j][textLinePosition] = "TEXTLINE";
			}

			// Special logo uses the lower formula moved down by two times iy.
			kbdCoords.put("KB_LOGO_S", new KeyPadRect(info.getTextButton().coord().deltaX1(), (sy + iy*2 + textLinePosition*bh + textLinePosition*my), (info.getTextButton().coord().deltaX1() + info.getTextButton().width()), (sy + iy*2 + textLinePosition*bh + textLinePosition*my + info.getTextButton().height())));
			kbdCoords.put("PRE_KB_LOGO_S", new KeyPadRect(info.getTextButton().coord().deltaX1() + ix, (sy + iy*2 + textLinePosition*bh + textLinePosition*my), (info.getTextButton().coord().deltaX1() + ix + info.getTextButton().width()), (sy + iy*2 + textLinePosition*bh + textLinePosition*my + info.getTextButton().height())));
		}

		// Special layout starts two image heights below sy, with the margin offset cleared.
		x = sx;
		y = sy + iy + iy;
		tmpTextLinePosition = 0;

		for(int i=0; i<lineCount + numberLineCount + textLineCount; i++) {
			if(i < numberLineCount) {
				x = sx + numberMarginLeft[i - tmpTextLinePosition];
				y = y + numberMarginTop[i - tmpTextLinePosition];
				if(i>0) y += bh + my;
			}
			else {
				try {
					x = sx + marginLeft[i-numberLineCount - tmpTextLinePosition];
					y = y + marginTop[i-numberLineCount - tmpTextLinePosition];
				} catch (Exception e) {
					x = sx;
				}
				y += bh + my;
			}
			for(int j=0; j<maxButtonCount + maxBlankCount; j++) {
				String cutImage = positionInfoS[j][i];

				if(cutImage == null) continue;
				else if(cutImage == "TEXTLINE") tmpTextLinePosition = 1;
				// KB_SPECIAL_ON_S 는 "이름|너비,높이" 형식의 기능 버튼이므로 제외
				else if(cutImage.startsWith("KB_NUMBER") || cutImage.startsWith("KB_ALPHA_BLANK") || (cutImage.startsWith("KB_SPECIAL") && !cutImage.startsWith("KB_SPECIAL_ON_S"))) {
					// Blank cells of the special grid also use the blank size.
					if(cutImage.startsWith("KB_ALPHA_BLANK")) {
						kbdCoords.put(cutImage, new KeyPadRect(x, y, x + blw, y + blh));
						kbdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + blw, y + blh));
						x += mx + blw;
					}else {
						kbdCoords.put(cutImage, new KeyPadRect(x, y, x + bw, y + bh));
						kbdCoords.put("PRE_" +cutImage, new KeyPadRect(x + ix, y, x + ix + bw, y + bh));
						x += mx + bw;
					}
				}else {
					// In this grid it handles shift, the special key in its on state, space and
					// the other function cells.
					String[] cutImageArray = cutImage.split("[|]");
					int cutImageWidth = Integer.parseInt(cutImageArray[1].split(",")[0]);
					int cutImageHeight = Integer.parseInt(cutImageArray[1].split(",")[1]);
					kbdCoords.put(cutImageArray[0], new KeyPadRect(x, y, x + cutImageWidth, y + cutImageHeight));
					kbdCoords.put("PRE_" +cutImageArray[0], new KeyPadRect(x + ix, y, x + ix + cutImageWidth, y + cutImageHeight));
					x += mx + cutImageWidth;
				}
			}
		}

		return kbdCoords;
	}

	/**
	 * Draws size row slots in [0, total) with no two picks equal or adjacent; size zero gives
	 * null, which callers read as a row without blanks. In "inner" mode a draw of 0 moves to 1,
	 * keeping blanks off a row's first slot.
	 */
	private static int [] makeRandomArray(String mode, int total, int size) {
		if(size == 0) return null;
		int [] randomArray = new int[size];

		int idx = 0;
		// Floor of a double in [0, 1) times total gives 0 to total - 1; 0.73 with total 10 gives
		// 7.
		int next1 = (int)Math.floor(RANDOM.nextDouble() * total);
		if("inner".equals(mode)) {
			if(next1 == 0) next1++;
			if(next1 == total) next1--;
		}
		randomArray[0] = next1;

		// Further draws repeat until size values pass validation. Each accepted value blocks at
		// most three values, itself and its neighbours, and callers keep size at most total/3, so
		// open values always remain and the loop ends.
		if(size > 1) {
			idx = 1;
			while(idx < size) {
				int next2 = (int)Math.floor(RANDOM.nextDouble() * total);
				if("inner".equals(mode)) {
					if(next2 == 0) next2++;
					if(next2 == total) next2--;
				}

				// Written before the check; validation reads only the slots below idx, so a
				// rejected draw is overwritten on the next pass.
				randomArray[idx] = next2;
				if(validation(total, randomArray, idx, next2)) {
					randomArray[idx] = next2;
					idx++;
				}
			}
		}

		return randomArray;
	}

	/**
	 * Returns false when the candidate clashes with any earlier pick in randomArray[0..current):
	 * equal to it or one away, or one of the two edge tests below. Earlier picks 3 and 7 reject 2,
	 * 3, 4, 6, 7 and 8 and accept 0, 1, 5 and 9.
	 */
	private static boolean validation(int total, int[] randomArray, int current, int index) {
		boolean ret = true;

		for(int i=0; i<current; i++) {
			int a = randomArray[i];

			// Edge test at the low end: a pick of 0 also rules out 0 and 1.
			if(a == 0 && (index == 0 || index == 1)) {
				ret = false;
				break;
			}

			// Edge test at the high end: a pick of total rules out total and total - 1.
			if(a == total && (index == total || index == total - 1)) {
				ret = false;
				break;
			}

			if(a == index || a + 1 == index || a - 1 == index) {
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Linear search; a null array holds nothing, which is how rows without blanks pass through the
	 * fill loops.
	 */
	private static boolean arrayIn(int [] arr, int value) {
		if(arr == null) return false;
		for(int i=0; i<arr.length; i++) {
			if(arr[i] == value) return true;
		}
		return false;
	}

	/**
	 * Copies the grid into a new one of the same size while moving function buttons right: in each
	 * row, a non-null cell outside column 0 that is not a blank, number, letter, special or
	 * TEXTLINE cell swaps with its right neighbour until the row's swap allowance is spent. A
	 * moved button is met again in the next column, so it can travel several columns; with one
	 * swap, D, F, D becomes D, D, F. The input array changes in place as well.
	 */
	private static String[][] validatePosition(int type, String [][] button, int x, int y, int[] blankCount) {
		String [][] positionInfo = new String[x][y];

		for(int i=0; i<y; i++) {
			int blankIndex = 0;
			int blankCnt = 0;
			for(int j=0; j<x; j++) {
				if(button[j][i] != null) {

					// Keyboard grids: row 0 may swap twice and row i uses blankCount[i - 1];
					// TEXTLINE cells set the allowance to zero.
					if(type == 1) {
						if(button[j][i] != "TEXTLINE") {
							if(i == 0) blankCnt = 2;
							else blankCnt = blankCount[i - 1];
						}
						else {
							blankCnt = 0;
						}
					}
					else {
						// Keypad grid: a row may swap as many times as it has blanks.
						blankCnt = blankCount[i];
					}
					// Names are matched by substring, so a function name containing SPECIAL, such
					// as KB_SPECIAL_OFF_L, never moves either.
					if(j == 0 || button[j][i].indexOf("BLANK") >= 0 || button[j][i].indexOf("NUMBER") >= 0
							|| button[j][i].indexOf("LOWER") >= 0 || button[j][i].indexOf("UPPER") >= 0
							|| button[j][i].indexOf("SPECIAL") >= 0 || button[j][i] == "TEXTLINE"
							|| blankIndex >= blankCnt) {
					}
					else {
						int a = j;
						// A button in the last column has no right neighbour and stays; no swap is
						// counted then.
						if(a + 1 < x) {
							String curr = button[j][i], next = button[j+1][i];
							button[j+1][i] = curr;
							button[j][i] = next;
							blankIndex++;
						}
					}

					// Copies the cell as it stands after any swap: the former right neighbour, the
					// unmoved button, or null when the neighbour was empty.
					positionInfo[j][i] = button[j][i];
				}
			}
		}

		return positionInfo;
	}

	/**
	 * Writes each row of the matrix to standard output as "index => [a][b]...", followed by an
	 * empty line.
	 */
	private static void print(int [][] arr) {
		for(int i=0; i<arr.length; i++) {
			print(i, arr[i]);
		}

		System.out.println("");
	}

	/**
	 * One row in the same format, ending with a line break.
	 */
	private static void print(int idx, int [] arr) {
		System.out.print(idx + " => ");
		for(int i=0; i<arr.length; i++) {
			System.out.print("[" + arr[i] + "]");
		}
		System.out.println("");
	}

}
