/*
 * Builds a KeyPadTheme from a theme directory's theme.properties. load reads the properties, and
 * the private constructor checks that both sprite base names are present. parseProperties then
 * fills the key pad and keyboard layout settings and loads their sprite images, and
 * parseImageCoords cuts those sprites into named button images. The two stages share the theme and
 * properties fields and must run in that order, because the coordinate stage reads the layout info
 * and images that the first stage stored. Small helpers turn comma lists, points, rectangles, JSON
 * tab orders and x(n)/y(n) source coordinates into model objects, yielding null when a key is
 * absent.
 */
package com.belnelor.keypad.modules;

import com.belnelor.common.json.JSONParser;
import com.belnelor.common.json.ParseException;
import com.belnelor.keypad.KeyPadException;
import com.belnelor.keypad.model.KeyPadButton;
import com.belnelor.keypad.model.KeyPadPoint;
import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.keypad.model.KeyPadSourceCoord;
import com.belnelor.keypad.model.KeyPadSourceRect;
import com.belnelor.keypad.model.KeyPadTheme;
import com.belnelor.keypad.model.ThemeKeyboardInfo;
import com.belnelor.keypad.model.ThemeKeypadInfo;
import com.belnelor.pluginfree.util.StringUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 테마 로딩하기
 * 
 */
public class KeyPadThemeLoader
{
	/**
	 * Theme under construction; the parse stages fill it in place and theme() hands it out.
	 */
	private KeyPadTheme theme = null;
	/**
	 * Raw theme.properties values; every parse helper reads from here, so this must be set before
	 * any of them runs.
	 */
	private Properties properties = null;
	protected static final int REDUCE_COLOR = 256;

	/**
	 * Fails with KeyPadException when either sprite base name is missing, before any parsing or
	 * image loading happens; load catches that exception and returns null.
	 */
	private KeyPadThemeLoader(String resourcesPath, Properties properties) throws KeyPadException
	{
		this.theme = new KeyPadTheme();
		this.properties = properties;

		String kpResourcesPath = parseString("kp.path");

		if (kpResourcesPath == null || "".equals(kpResourcesPath))
		{
			System.out.println("숫자형 키패드 이미지의 경로값(kp.path)이 없습니다.");
			throw new KeyPadException("RESOURCES_PATH_ERROR", "숫자형 키패드 이미지의 경로값(kp.path)이 없습니다.");
		}

		String kbResourcesPath = parseString("kb.path");

		if (kbResourcesPath == null || "".equals(kbResourcesPath))
		{
			System.out.println("키보드형 키패드 이미지의 경로값(kb.path)이 없습니다.");
			throw new KeyPadException("RESOURCES_PATH_ERROR", "키보드형 키패드 이미지의 경로값(kb.path)이 없습니다.");
		}

		// The directory path is used to resolve the sprite files; the version gate inside may
		// leave the theme's layout info unset.
		parseProperties(new File(resourcesPath));

		// Must follow parseProperties, because the coordinate stage reads the key pad and keyboard
		// info and the images set there.
		parseImageCoords();
	}

	/**
	 * 테마 디렉토리 여부
	 * 
	 * @param file
	 * @return true/false
	 */
	public static boolean isThemeDirectory(File file)
	{
		// A directory counts as a theme only when it holds a regular file named theme.properties;
		// a subdirectory with that name gives false.
		File child = new File(file, "theme.properties");

		if (child.exists() && child.isFile())
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns null rather than throwing in every failure case: no properties file, unreadable
	 * file, missing theme.id, an exception from the constructor, or a theme whose name is blank.
	 * Causes are printed to standard output.
	 */
	public static KeyPadTheme load(File path)
	{
		KeyPadTheme theme = null;

		File file = new File(path, "theme.properties");

		if (file.exists() && file.isFile())
		{
			FileInputStream stream = null;
			Properties properties = new Properties();

			try
			{
				stream = new FileInputStream(file.getAbsolutePath());
				// Properties.load(InputStream) reads the bytes as ISO 8859-1, which is why
				// parseButtonText later re-decodes values tagged _UTF8.
				properties.load(stream);

				String themeid = properties.getProperty("theme.id");

				// Without an id the file is reported and skipped, and no loader is built.
				if (themeid == null || "".equals(themeid))
				{
					System.out.println("테마의 식별값(theme.id)항목을 찾을 수 없습니다.");
				}
				else
				{
					// The constructor runs inside the outer try, so a KeyPadException it throws
					// lands in the outer catch and is reported as an invalid settings file.
					KeyPadThemeLoader loader = new KeyPadThemeLoader(path.getAbsolutePath(), properties);

					try
					{
						KeyPadTheme tmp = loader.theme();

						// A theme is kept only when it has a name; in this class only the
						// theme.version 2.0/3.0 path calls setName.
						if (tmp != null && !StringUtil.isBlank(tmp.getName()))
						{
							theme = tmp;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						System.out
								.println("테마 설정(" + themeid + ")을 로딩하는 과정에서 오류가 발생하였습니다. 설정파일을 확인하십시오.");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("파일(" + path.getName() + "/" + file.getName() + ")은 정상적인 테마 설정 파일이 아닙니다.");
			}
			finally
			{
				// Closed in finally so the stream is released whether loading succeeded or failed;
				// an error on close is ignored.
				try
				{
					if (stream != null)
					{
						stream.close();
					}
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return theme;
	}

	/**
	 * 데이터 추출
	 * 
	 * @return KeyPadTheme
	 */
	public KeyPadTheme theme()
	{
		// Returns the same instance that was filled during construction.
		return theme;
	}

	/**
	 * Only theme.version 2.0 or 3.0 triggers parsing; any other value, including an absent one,
	 * leaves the theme without id, name or layout info.
	 */
	private void parseProperties(File path)
	{
		String tv = parseString("theme.version");

		if ("2.0".equals(tv) || "3.0".equals(tv))
		{
			parsePropertiesV3(path);
		}
	}

	/**
	 * Reads all settings into the theme in three blocks: general flags and colours, the numeric
	 * key pad (ThemeKeypadInfo), and the keyboard (ThemeKeyboardInfo) with its nested number row.
	 * Each block loads its sprite image last. Sprite file names are the kp.path/kb.path base names
	 * plus resources.extension, resolved against the theme directory.
	 */
	private void parsePropertiesV3(File path)
	{
		// The extension defaults to gif, so kp.path=keypad resolves to keypad.gif.
		String rese = parseString("resources.extension", "gif");

		theme.setId(parseString("theme.id"));
		theme.setThemeVersion(parseString("theme.version"));
		theme.setName(parseString("theme.name"));

		theme.setFocusColor(parseString("theme.on.color"));
		theme.setDefaultColor(parseString("theme.out.color"));
		theme.setFocusTextColor(parseString("theme.on.text.color", "#000000"));
		theme.setDefaultTextColor(parseString("theme.out.text.color", ""));
		theme.setPreviewBorder(parseString("preview.border"));

		// Flags are true only for the exact lowercase text true, so TRUE or yes read as false;
		// use.text.line alone defaults to true.
		theme.setEnableTextLine("true".equals(parseString("use.text.line", "true")));
		theme.setEnableShift("true".equals(parseString("use.shift", "false")));
		theme.setEnableCapsLock("true".equals(parseString("use.capslock", "false")));
		theme.setEnableTabIndex("true".equals(parseString("use.tabindex", "false")));

		theme.setEnableButtonText("true".equals(parseString("use.button.text", "false")));
		// Per-language label maps are built only when button text is enabled; otherwise
		// setButtonText is never called.
		if (theme.isEnableButtonText())
		{
			// Outer keys are the language codes KO, EN, JP and CH. Each inner map holds the same
			// thirteen button names, read from <lang>.button.text.<name>; a missing property
			// stores null under that name.
			Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
			Map<String, String> ko = new HashMap<String, String>();
			ko.put("delete", parseButtonText(parseString("ko.button.text.delete")));
			ko.put("clear", parseButtonText(parseString("ko.button.text.clear")));
			ko.put("close", parseButtonText(parseString("ko.button.text.close")));
			ko.put("hide", parseButtonText(parseString("ko.button.text.hide")));
			ko.put("confirm", parseButtonText(parseString("ko.button.text.confirm")));
			ko.put("refresh", parseButtonText(parseString("ko.button.text.refresh")));
			ko.put("button", parseButtonText(parseString("ko.button.text.button")));
			ko.put("lower", parseButtonText(parseString("ko.button.text.lower")));
			ko.put("upper", parseButtonText(parseString("ko.button.text.upper")));
			ko.put("special", parseButtonText(parseString("ko.button.text.special")));
			ko.put("shift", parseButtonText(parseString("ko.button.text.shift")));
			ko.put("space", parseButtonText(parseString("ko.button.text.space")));
			ko.put("link", parseButtonText(parseString("ko.button.text.link")));
			map.put("KO", ko);

			Map<String, String> en = new HashMap<String, String>();
			en.put("delete", parseButtonText(parseString("en.button.text.delete")));
			en.put("clear", parseButtonText(parseString("en.button.text.clear")));
			en.put("close", parseButtonText(parseString("en.button.text.close")));
			en.put("hide", parseButtonText(parseString("en.button.text.hide")));
			en.put("confirm", parseButtonText(parseString("en.button.text.confirm")));
			en.put("refresh", parseButtonText(parseString("en.button.text.refresh")));
			en.put("button", parseButtonText(parseString("en.button.text.button")));
			en.put("lower", parseButtonText(parseString("en.button.text.lower")));
			en.put("upper", parseButtonText(parseString("en.button.text.upper")));
			en.put("special", parseButtonText(parseString("en.button.text.special")));
			en.put("shift", parseButtonText(parseString("en.button.text.shift")));
			en.put("space", parseButtonText(parseString("en.button.text.space")));
			en.put("link", parseButtonText(parseString("en.button.text.link")));
			map.put("EN", en);

			Map<String, String> jp = new HashMap<String, String>();
			jp.put("delete", parseButtonText(parseString("jp.button.text.delete")));
			jp.put("clear", parseButtonText(parseString("jp.button.text.clear")));
			jp.put("close", parseButtonText(parseString("jp.button.text.close")));
			jp.put("hide", parseButtonText(parseString("jp.button.text.hide")));
			jp.put("confirm", parseButtonText(parseString("jp.button.text.confirm")));
			jp.put("refresh", parseButtonText(parseString("jp.button.text.refresh")));
			jp.put("button", parseButtonText(parseString("jp.button.text.button")));
			jp.put("lower", parseButtonText(parseString("jp.button.text.lower")));
			jp.put("upper", parseButtonText(parseString("jp.button.text.upper")));
			jp.put("special", parseButtonText(parseString("jp.button.text.special")));
			jp.put("shift", parseButtonText(parseString("jp.button.text.shift")));
			jp.put("space", parseButtonText(parseString("jp.button.text.space")));
			jp.put("link", parseButtonText(parseString("jp.button.text.link")));
			map.put("JP", jp);

			Map<String, String> ch = new HashMap<String, String>();
			ch.put("delete", parseButtonText(parseString("ch.button.text.delete")));
			ch.put("clear", parseButtonText(parseString("ch.button.text.clear")));
			ch.put("close", parseButtonText(parseString("ch.button.text.close")));
			ch.put("hide", parseButtonText(parseString("ch.button.text.hide")));
			ch.put("confirm", parseButtonText(parseString("ch.button.text.confirm")));
			ch.put("refresh", parseButtonText(parseString("ch.button.text.refresh")));
			ch.put("button", parseButtonText(parseString("ch.button.text.button")));
			ch.put("lower", parseButtonText(parseString("ch.button.text.lower")));
			ch.put("upper", parseButtonText(parseString("ch.button.text.upper")));
			ch.put("special", parseButtonText(parseString("ch.button.text.special")));
			ch.put("shift", parseButtonText(parseString("ch.button.text.shift")));
			ch.put("space", parseButtonText(parseString("ch.button.text.space")));
			ch.put("link", parseButtonText(parseString("ch.button.text.link")));
			map.put("CH", ch);

			theme.setButtonText(map);
		}

		// Key pad geometry: comma lists become int arrays, two-number values become points, and
		// two- or four-number values become rectangles. A missing or malformed value stores null.
		ThemeKeypadInfo kpd = new ThemeKeypadInfo();

		kpd.setMode(parseString("kp.mode"));
		kpd.setColumnCount(parseIntArray("kp.column.count"));
		kpd.setLineCount(parseInt("kp.line.count"));
		kpd.setButtonCount(parseIntArray("kp.button.count"));
		// The blank mode falls back to outer when unset.
		kpd.setBlankMode(parseString("kp.blank.mode", "outer"));
		kpd.setBlankCount(parseIntArray("kp.blank.count"));
		kpd.setMarginLeft(parseIntArray("kp.margin.left"));
		kpd.setMarginTop(parseIntArray("kp.margin.top"));
		kpd.setBlankeSize(parsePoint("kp.button.blank.size"));
		kpd.setImageFileSize(parsePoint("kp.image.file.size"));
		kpd.setImageFileMargin(parsePoint("kp.image.file.margin"));
		kpd.setImageSize(parsePoint("kp.image.size"));
		kpd.setButtonSize(parsePoint("kp.button.size"));
		kpd.setMargin(parsePoint("kp.margin"));
		kpd.setStartXY(parsePoint("kp.start.xy"));
		kpd.setMoveArea(parseRect("kp.move.area"));

		// Fixed buttons carry an empty id and value. Their destination rect comes from the .size
		// key, and their source rect from the x(n)/y(n) expression under the bare key.
		kpd.setDeleteButton(new KeyPadButton("", parseRect("kp.button.delete.size"), parseSourceRect("kp.button.delete"), ""));

		kpd.setClearButton(new KeyPadButton("", parseRect("kp.button.clear.size"), parseSourceRect("kp.button.clear"), ""));

		kpd.setRefreshButton(new KeyPadButton("", parseRect("kp.button.refresh.size"), parseSourceRect("kp.button.refresh"),
				""));

		kpd.setCloseButton(new KeyPadButton("", parseRect("kp.button.close.size"), parseSourceRect("kp.button.close"), ""));

		// Tab order is stored as [index, value] pairs sorted by numeric index, or null when the
		// JSON is absent or cannot be parsed.
		kpd.setTabIdx(parseJson("kp.tabidx"));

		kpd.setUseText("true".equals(parseString("kp.text.use", "false")));
		kpd.setTextDivPosition(parseIntArray("kp.text.div.position"));
		kpd.setTextDivSize(parseIntArray("kp.text.div.size"));
		kpd.setTextDivStyle(parseString("kp.text.div.style"));
		// The font size stays a string and defaults to 40.
		kpd.setSpanFontSize(parseString("kp.text.span.fontsize", "40"));
		kpd.setSpanStyle(parseString("kp.text.span.style"));

		// Extended buttons are numbered from 1: with kp.extend.count=2 the loop reads
		// kp.extend.1.* and kp.extend.2.*. A count of zero or less skips the block.
		int kpei = parseInt("kp.extend.count");

		if (kpei > 0)
		{
			for (int i = 0; i < kpei; i++)
			{
				String nm = parseString("kp.extend." + (i + 1) + ".id");
				KeyPadRect rt = parseRect("kp.extend." + (i + 1) + ".size");
				KeyPadSourceRect sr = parseSourceRect("kp.extend." + (i + 1) + ".button");
				String vl = parseString("kp.extend." + (i + 1) + ".value");

				// An entry is dropped silently when its id is blank, or when its size or source
				// rect is missing or has neither two nor four numbers. Its value may be null.
				if (StringUtil.isBlank(nm) || sr == null || rt == null)
				{
					// skip
				}
				else
				{
					kpd.addExtendButton(nm, rt, sr, vl);
				}
			}
		}

		// The coordinate stage crops from this image; if the file is missing, loadImage only warns
		// and stores null.
		kpd.setImage(loadImage(path, parseString("kp.path") + "." + rese));

		// The preview sprite is optional; when it is absent, the coordinate stage cuts the preview
		// images from the main sprite instead.
		if (parseString("kp.path.preview") != null && !StringUtil.isBlank(parseString("kp.path.preview")))
		{
			kpd.setPreviewImage(loadImage(path, parseString("kp.path.preview") + "." + rese));
		}

		theme.setKeyPadInfo(kpd);

		// The keyboard block mirrors the key pad block and adds the enter, space, text, lower,
		// upper, special and shift buttons.
		ThemeKeyboardInfo kbd = new ThemeKeyboardInfo();

		kbd.setMode(parseString("kb.mode"));
		kbd.setColumnCount(parseIntArray("kb.column.count"));
		kbd.setLineCount(parseInt("kb.line.count"));
		kbd.setButtonCount(parseIntArray("kb.button.count"));
		kbd.setBlankMode(parseString("kb.blank.mode", "outer"));
		kbd.setBlankCount(parseIntArray("kb.blank.count"));
		kbd.setMarginLeft(parseIntArray("kb.margin.left"));
		kbd.setMarginTop(parseIntArray("kb.margin.top"));
		kbd.setBlankeSize(parsePoint("kb.button.blank.size"));
		kbd.setImageFileSize(parsePoint("kb.image.file.size"));
		kbd.setImageFileMargin(parsePoint("kb.image.file.margin"));
		kbd.setImageSize(parsePoint("kb.image.size"));
		kbd.setButtonSize(parsePoint("kb.button.size"));
		kbd.setMargin(parsePoint("kb.margin"));
		kbd.setStartXY(parsePoint("kb.start.xy"));
		kbd.setMoveArea(parseRect("kb.move.area"));
		kbd.setTabIdx(parseJson("kb.tabidx"));

		// Keyboard fixed buttons follow the same scheme as the key pad ones: .size gives the
		// destination rect and the bare key gives the source expression.
		kbd.setDeleteButton(new KeyPadButton("", parseRect("kb.button.delete.size"), parseSourceRect("kb.button.delete"), ""));
		kbd.setClearButton(new KeyPadButton("", parseRect("kb.button.clear.size"), parseSourceRect("kb.button.clear"), ""));
		kbd.setRefreshButton(new KeyPadButton("", parseRect("kb.button.refresh.size"), parseSourceRect("kb.button.refresh"), ""));
		kbd.setCloseButton(new KeyPadButton("", parseRect("kb.button.close.size"), parseSourceRect("kb.button.close"), ""));
		kbd.setEnterButton(new KeyPadButton("", parseRect("kb.button.enter.size"), parseSourceRect("kb.button.enter"), ""));
		kbd.setSpaceButton(new KeyPadButton("", parseRect("kb.button.space.size"), parseSourceRect("kb.button.space"), ""));
		kbd.setTextButton(new KeyPadButton("", parseRect("kb.button.text.size"), parseSourceRect("kb.button.text"), ""));
		kbd.setLowerButton(new KeyPadButton("", parseRect("kb.button.lower.size"), parseSourceRect("kb.button.lower"), ""));
		kbd.setUpperButton(new KeyPadButton("", parseRect("kb.button.upper.size"), parseSourceRect("kb.button.upper"), ""));
		kbd.setSpecialButton(new KeyPadButton("", parseRect("kb.button.special.size"), parseSourceRect("kb.button.special"),
				""));
		kbd.setShiftButton(new KeyPadButton("", parseRect("kb.button.shift.size"), parseSourceRect("kb.button.shift"), ""));

		int kbei = parseInt("kb.extend.count");

		if (kbei > 0)
		{
			for (int i = 0; i < kbei; i++)
			{
				String nm = parseString("kb.extend." + (i + 1) + ".id");
				KeyPadRect rt = parseRect("kb.extend." + (i + 1) + ".size");
				KeyPadSourceRect sr = parseSourceRect("kb.extend." + (i + 1) + ".button");
				String vl = parseString("kb.extend." + (i + 1) + ".value");

				if (StringUtil.isBlank(nm) || sr == null || rt == null)
				{
					// skip
				}
				else
				{
					kbd.addExtendButton(nm, rt, sr, vl);
				}
			}
		}

		kbd.setUseText("true".equals(parseString("kb.text.use", "false")));
		kbd.setTextDivPosition(parseIntArray("kb.text.div.position"));
		kbd.setTextDivSize(parseIntArray("kb.text.div.size"));
		kbd.setTextDivStyle(parseString("kb.text.div.style"));
		kbd.setSpanFontSize(parseString("kb.text.span.fontsize", "40"));
		kbd.setSpanStyle(parseString("kb.text.span.style"));

		// number buttons
		ThemeKeypadInfo num = new ThemeKeypadInfo();
		// The keyboard's digit row reuses ThemeKeypadInfo with kb.number.* keys; only geometry
		// fields are set, with no mode, image or buttons.
		num.setColumnCount(parseIntArray("kb.number.column.count"));
		num.setLineCount(parseInt("kb.number.line.count"));
		num.setButtonCount(parseIntArray("kb.number.button.count"));
		num.setBlankMode(parseString("kb.number.blank.mode", "outer"));
		num.setBlankCount(parseIntArray("kb.number.blank.count"));
		num.setMarginLeft(parseIntArray("kb.number.margin.left"));
		num.setMarginTop(parseIntArray("kb.number.margin.top"));
		num.setBlankeSize(parsePoint("kb.number.button.blank.size"));
		num.setButtonSize(parsePoint("kb.number.button.size"));
		num.setStartXY(parsePoint("kb.number.start.xy"));
		num.setMargin(parsePoint("kb.number.margin"));

		kbd.setNumberInfo(num);

		kbd.setImage(loadImage(path, parseString("kb.path") + "." + rese));

		if (parseString("kb.path.preview") != null && !StringUtil.isBlank(parseString("kb.path.preview")))
		{
			kbd.setPreviewImage(loadImage(path, parseString("kb.path.preview") + "." + rese));
		}

		theme.setKeyboardInfo(kbd);
	}

	private void parseImageCoords()
	{
		// Only resources.version 3.0 or 4.0 builds the cut images; with any other value the theme
		// gets no image coordinates or cut images.
		String rev = parseString("resources.version");

		if ("3.0".equals(rev) || "4.0".equals(rev))
		{
			parseImageCoordsV4();
		}
	}

	/**
	 * Treats each sprite as a stacked sheet: the full background at the top left, then rows of
	 * button images below it, separated by file margins. For every button it records the source
	 * rect in imageMap and two cropped images in cutImageMap: the plain key from the main sprite
	 * and a PRE_-prefixed key from the preview sprite. Both maps are stored on the theme only at
	 * the end.
	 */
	private void parseImageCoordsV4()
	{
		Map<String, KeyPadRect> imageMap = new HashMap<String, KeyPadRect>();
		Map<String, Image> cutImageMap = new HashMap<String, Image>();

		KeyPadRect info = null;

		// The digit order on the sheet is 1 to 9, then 0; the index, not the digit, sets the x
		// offset.
		String[] entries = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };

		ThemeKeypadInfo kp = theme.getKeyPadInfo();
		Image image = kp.getImage();
		// Without a preview sprite the PRE_ images are cropped from the main sprite, so both keys
		// still exist.
		Image preimage = (kp.getPreviewImage() == null ? kp.getImage() : kp.getPreviewImage());

		// The background rect spans from the origin to the key pad size, so every later row starts
		// below kp.height().
		imageMap.put("KP_BACKGROUND", new KeyPadRect(0, 0, kp.width(), kp.height()));
		cutImageMap.put("KP_BACKGROUND", cutImage(image, kp.width(), kp.height(), 0, 0));
		cutImageMap.put("PRE_KP_BACKGROUND", cutImage(preimage, kp.width(), kp.height(), 0, 0));

		for (int i = 0; i < entries.length; i++)
		{
			String key = entries[i];

			int w = kp.getButtonSize().width();
			int h = kp.getButtonSize().height();
			// With a 60x50 button, a 5x5 file margin and a key pad 200 high, digit 3 (i = 2) sits
			// at x = 2*(60+5) = 130 and y = 200+5 = 205, giving the rect (130,205,190,255).
			int x = i * (w + kp.getImageFileMargin().width());
			int y = kp.height() + kp.getImageFileMargin().height();

			imageMap.put("KP_NUMBER_" + key, new KeyPadRect(x, y, x + w, y + h));
			// Offsets are negated because cutImage draws the whole sprite shifted by them, which
			// brings the source point (x, y) to the crop's origin.
			cutImageMap.put("KP_NUMBER_" + key, cutImage(image, w, h, -x, -y));
			cutImageMap.put("PRE_KP_NUMBER_" + key, cutImage(preimage, w, h, -x, -y));
		}

		int w = kp.getBlankSize().width();
		int h = kp.getBlankSize().height();
		// The blank tile follows the ten digits in the same row; with the numbers above, x = 10*65
		// = 650.
		int x = entries.length * (kp.getButtonSize().width() + kp.getImageFileMargin().width());
		int y = kp.height() + kp.getImageFileMargin().height();

		imageMap.put("KP_NUMBER_BLANK", new KeyPadRect(x, y, x + kp.getBlankSize().width(), y + kp.getBlankSize().height()));
		cutImageMap.put("KP_NUMBER_BLANK", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KP_NUMBER_BLANK", cutImage(preimage, w, h, -x, -y));

		// The function row lies below the digit row, at key pad height + button height + two
		// margins, for example 200+50+10 = 260.
		int yd = (kp.height() + kp.getButtonSize().height() + 2 * kp.getImageFileMargin().height());

		KeyPadButton delete = kp.getDeleteButton();
		KeyPadButton clear = kp.getClearButton();
		KeyPadButton refresh = kp.getRefreshButton();
		KeyPadButton close = kp.getCloseButton();

		w = delete.width();
		h = delete.height();
		// Delete starts at x = 0; each later button starts after the widths of the buttons before
		// it plus one margin per gap.
		x = 0 * delete.width() + 0 * kp.getImageFileMargin().x();
		y = yd;

		imageMap.put("KP_DELETE", new KeyPadRect(x, y, delete.width(), y + delete.height()));
		cutImageMap.put("KP_DELETE", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KP_DELETE", cutImage(preimage, w, h, -x, -y));

		w = clear.width();
		h = clear.height();
		// With delete, clear and refresh each 80 wide and a margin of 5, clear starts at 85,
		// refresh at 170 and close at 255.
		x = delete.width() + 1 * kp.getImageFileMargin().width();
		y = yd;

		imageMap.put("KP_CLEAR", new KeyPadRect(x, y, delete.width() + clear.width() + 1 * kp.getImageFileMargin().width(), y
				+ clear.height()));
		cutImageMap.put("KP_CLEAR", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KP_CLEAR", cutImage(preimage, w, h, -x, -y));

		w = refresh.width();
		h = refresh.height();
		x = delete.width() + clear.width() + 2 * kp.getImageFileMargin().width();
		y = yd;

		imageMap.put("KP_REFRESH", new KeyPadRect(x, y, delete.width() + clear.width() + refresh.width() + 2
				* kp.getImageFileMargin().width(), y + refresh.height()));
		cutImageMap.put("KP_REFRESH", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KP_REFRESH", cutImage(preimage, w, h, -x, -y));

		w = close.width();
		h = close.height();
		x = delete.width() + clear.width() + refresh.width() + 3 * kp.getImageFileMargin().width();
		y = yd;

		imageMap.put("KP_CLOSE", new KeyPadRect(x, y, delete.width() + clear.width() + refresh.width() + close.width() + 3
				* kp.getImageFileMargin().width(), y + close.height()));
		cutImageMap.put("KP_CLOSE", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KP_CLOSE", cutImage(preimage, w, h, -x, -y));

		// Extended buttons are not placed by row. Each one is cropped at the x, y and size given
		// by its own kp.extend.N.size rect and keyed KP_ plus its id, so an id such as DELETE
		// replaces the fixed KP_DELETE entry.
		Vector<KeyPadButton> buttons = kp.getExtendButtons();

		if (buttons != null && buttons.size() > 0)
		{
			Iterator<KeyPadButton> iter = buttons.iterator();

			while (iter.hasNext())
			{
				KeyPadButton button = iter.next();
				KeyPadRect rect = button.size();

				imageMap.put("KP_" + button.id(),
						new KeyPadRect(rect.x(), rect.y(), rect.x() + rect.width(), rect.y() + rect.height()));
				cutImageMap.put("KP_" + button.id(),
						cutImage(image, rect.width(), rect.height(), -rect.x(), -rect.y()));
				cutImageMap.put("PRE_KP_" + button.id(), cutImage(preimage, rect.width(), rect.height(), -rect.x(), -rect.y()));
			}

		}

		// clear data
		image = null;
		preimage = null;

		// The keyboard sheet follows the same pattern on its own sprite. Most row and key gaps
		// below are read from the key pad's file margin (kp); the x gaps of the logo, space, enter
		// and function rows use the keyboard's own margin.
		ThemeKeyboardInfo kb = theme.getKeyboardInfo();
		image = kb.getImage();
		preimage = kb.getPreviewImage() == null ? kb.getImage() : kb.getPreviewImage();

		imageMap.put("KB_BACKGROUND", new KeyPadRect(0, 0, kb.width(), kb.height()));
		cutImageMap.put("KB_BACKGROUND", cutImage(image, kb.width(), kb.height(), 0, 0));
		cutImageMap.put("PRE_KB_BACKGROUND", cutImage(preimage, kb.width(), kb.height(), 0, 0));

		for (int i = 0; i < entries.length; i++)
		{
			String key = entries[i];

			w = kb.getNumberInfo().getButtonSize().width();
			h = kb.getNumberInfo().getButtonSize().height();
			x = i * (w + kp.getImageFileMargin().width());
			// Keyboard digits sit one margin below the keyboard background and are sized by the
			// nested number info, not by the letter buttons.
			y = kb.height() + kp.getImageFileMargin().y();

			imageMap.put("KB_NUMBER_" + key, new KeyPadRect(x, y, x + w, y + h));
			cutImageMap.put("KB_NUMBER_" + key, cutImage(image, w, h, -x, -y));
			cutImageMap.put("PRE_KB_NUMBER_" + key, cutImage(preimage, w, h, -x, -y));
		}

		w = kb.getNumberInfo().getBlankSize().width();
		h = kb.getNumberInfo().getBlankSize().height();
		x = entries.length * (kb.getNumberInfo().getButtonSize().width() + kp.getImageFileMargin().width());
		y = kb.height() + kp.getImageFileMargin().height();

		imageMap.put("KB_NUMBER_BLANK",
				new KeyPadRect(x, y, x + kb.getNumberInfo().getBlankSize().width(), y + kb.getNumberInfo().getBlankSize().height()));
		cutImageMap.put("KB_NUMBER_BLANK", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KB_NUMBER_BLANK", cutImage(preimage, w, h, -x, -y));

		entries = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
				"t", "u", "v", "w", "x", "y", "z" };

		for (int i = 0; i < entries.length; i++)
		{
			String key = entries[i];

			w = kb.getButtonSize().width();
			h = kb.getButtonSize().height();
			x = i * (w + kp.getImageFileMargin().width());

			// Lowercase letters form the row after the digit row. Uppercase letters sit one key
			// height and one margin lower in the same columns, so letter index i gives both rects,
			// keyed by the uppercased letter, for example KB_LOWER_A and KB_UPPER_A.
			y = kb.height() + kb.getNumberInfo().getButtonSize().height() + 2 * kp.getImageFileMargin().height();

			imageMap.put("KB_LOWER_" + key.toUpperCase(), new KeyPadRect(x, y, x + w, y + h));
			cutImageMap.put("KB_LOWER_" + key.toUpperCase(), cutImage(image, w, h, -x, -y));
			cutImageMap.put("PRE_KB_LOWER_" + key.toUpperCase(), cutImage(preimage, w, h, -x, -y));

			y = kb.height() + kb.getNumberInfo().getButtonSize().height() + 1 * kb.getButtonSize().height() + 3
					* kp.getImageFileMargin().height();

			imageMap.put("KB_UPPER_" + key.toUpperCase(), new KeyPadRect(x, y, x + w, y + h));
			cutImageMap.put("KB_UPPER_" + key.toUpperCase(), cutImage(image, w, h, -x, -y));
			cutImageMap.put("PRE_KB_UPPER_" + key.toUpperCase(), cutImage(preimage, w, h, -x, -y));
		}

		w = kb.getBlankSize().width();
		h = kb.getBlankSize().height();
		// The alphabet blank follows the 26 letters on the lowercase row.
		x = entries.length * (kb.getButtonSize().width() + kp.getImageFileMargin().width());
		y = kb.height() + kb.getNumberInfo().getButtonSize().height() + 2 * kp.getImageFileMargin().height();

		imageMap.put("KB_ALPHA_BLANK",
				new KeyPadRect(x, y, x + kb.getBlankSize().width(), y + kb.getBlankSize().height()));
		cutImageMap.put("KB_ALPHA_BLANK", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KB_ALPHA_BLANK", cutImage(preimage, w, h, -x, -y));

		// The special-character row is the fourth row below the keyboard background. Its 32 tiles
		// are keyed by these labels in sheet order, so a label names a slot: 1 through 0 take the
		// first ten slots.
		entries = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "x", "q", "e", "t", "z", "w", "r", "y",
				"o", "p", "u", "i", "a", "d", "s", "f", "g", "h", "n", "j", "k", "m" };

		for (int i = 0; i < entries.length; i++)
		{
			String key = entries[i];

			w = kb.getButtonSize().width();
			h = kb.getButtonSize().height();
			x = i * (w + kp.getImageFileMargin().width());

			y = kb.height() + kb.getNumberInfo().getButtonSize().height() + 2 * kb.getButtonSize().height() + 4
					* kp.getImageFileMargin().y();

			imageMap.put("KB_SPECIAL_" + key.toUpperCase(), new KeyPadRect(x, y, x + w, y + h));
			cutImageMap.put("KB_SPECIAL_" + key.toUpperCase(), cutImage(image, w, h, -x, -y));
			cutImageMap.put("PRE_KB_SPECIAL_" + key.toUpperCase(), cutImage(preimage, w, h, -x, -y));

			// The letters c, v, b and l are not in the label list. These aliases store copies of
			// the slots of 1, 2, 3 and 4 under them, so every letter gets a KB_SPECIAL_ key.
			switch (i)
			{
			case 0:
			{
				imageMap.put("KB_SPECIAL_C", new KeyPadRect(x, y, x + w, y + h));
				cutImageMap.put("KB_SPECIAL_C", cutImage(image, w, h, -x, -y));
				cutImageMap.put("PRE_KB_SPECIAL_C", cutImage(preimage, w, h, -x, -y));
				break;
			}
			case 1:
			{
				imageMap.put("KB_SPECIAL_V", new KeyPadRect(x, y, x + w, y + h));
				cutImageMap.put("KB_SPECIAL_V", cutImage(image, w, h, -x, -y));
				cutImageMap.put("PRE_KB_SPECIAL_V", cutImage(preimage, w, h, -x, -y));
				break;
			}
			case 2:
			{
				imageMap.put("KB_SPECIAL_B", new KeyPadRect(x, y, x + w, y + h));
				cutImageMap.put("KB_SPECIAL_B", cutImage(image, w, h, -x, -y));
				cutImageMap.put("PRE_KB_SPECIAL_B", cutImage(preimage, w, h, -x, -y));
				break;
			}
			case 3:
			{
				imageMap.put("KB_SPECIAL_L", new KeyPadRect(x, y, x + w, y + h));
				cutImageMap.put("KB_SPECIAL_L", cutImage(image, w, h, -x, -y));
				cutImageMap.put("PRE_KB_SPECIAL_L", cutImage(preimage, w, h, -x, -y));
				break;
			}
			}
		}

		// The bottom row holds the logo at x = 0, then space and enter, each one keyboard margin
		// apart. All three start at y = keyboard height + number height + three key heights + five
		// margins, and the assignment inside the constructor call sets y for the crops that
		// follow.
		info = new KeyPadRect(0, y = (kb.height() + kb.getNumberInfo().getButtonSize().height() + 3
				* kb.getButtonSize().height() + 5 * kp.getImageFileMargin().height()), 0 + kb.getTextButton().width(), y
				+ kb.getTextButton().height());

		imageMap.put("KB_LOGO", info);
		cutImageMap.put("KB_LOGO",
				cutImage(image, kb.getTextButton().width(), kb.getTextButton().height(), 0, -y));
		cutImageMap.put("PRE_KB_LOGO",
				cutImage(preimage, kb.getTextButton().width(), kb.getTextButton().height(), 0, -y));

		// Space starts after the logo width plus one keyboard margin.
		info = new KeyPadRect(kb.getTextButton().width() + kb.getImageFileMargin().width(), y = kb.height()
				+ kb.getNumberInfo().getButtonSize().height() + 3 * kb.getButtonSize().height() + 5
				* kp.getImageFileMargin().height(), kb.getTextButton().width() + kb.getSpaceButton().width()
				+ kb.getImageFileMargin().width(), y + kb.getSpaceButton().height());

		imageMap.put("KB_SPACE", info);
		cutImageMap.put(
				"KB_SPACE",
				cutImage(image, kb.getSpaceButton().width(), kb.getSpaceButton().height(),
						-(kb.getTextButton().width() + kb.getImageFileMargin().width()), -y));
		cutImageMap.put("PRE_KB_SPACE",
				cutImage(preimage, kb.getSpaceButton().width(), kb.getSpaceButton().height(),
						-(kb.getTextButton().width() + kb.getImageFileMargin().width()), -y));

		// Enter starts after the logo and space widths plus two keyboard margins.
		info = new KeyPadRect(kb.getTextButton().width() + kb.getSpaceButton().width() + 2 * kb.getImageFileMargin().width(), y = kb.height()
				+ kb.getNumberInfo().getButtonSize().height() + 3 * kb.getButtonSize().height() + 5
				* kp.getImageFileMargin().height(), kb.getTextButton().width() + kb.getSpaceButton().width()
				+ kb.getEnterButton().width() + 2 * kb.getImageFileMargin().width(), y
				+ kb.getEnterButton().height());

		imageMap.put("KB_ENTER", info);
		cutImageMap.put(
				"KB_ENTER",
				cutImage(image, kb.getEnterButton().width(), kb.getEnterButton().height(),
						-(kb.getTextButton().width() + kb.getSpaceButton().width() + 2 * kb.getImageFileMargin().width()), -y));
		cutImageMap.put("PRE_KB_ENTER",
				cutImage(preimage, kb.getEnterButton().width(), kb.getEnterButton().height(),
						-(kb.getTextButton().width() + kb.getSpaceButton().width() + 2 * kb.getImageFileMargin().width()), -y));

		// The keyboard function row starts below the tallest of logo, space and enter, with six
		// margins counted from the top of the sheet.
		yd = (kb.height() + kb.getNumberInfo().getButtonSize().height() + 3
				* kb.getButtonSize().height() + Math.max(Math.max(kb.getTextButton().height(), kb.getSpaceButton().height()), kb.getEnterButton().height()) + 6 * kp
				.getImageFileMargin().height());

		delete = kb.getDeleteButton();
		clear = kb.getClearButton();
		refresh = kb.getRefreshButton();
		close = kb.getCloseButton();

		w = delete.width();
		h = delete.height();
		// Same left-to-right order and spacing as the key pad's function row, but using the
		// keyboard's own margin.
		x = 0 * delete.width();
		y = yd;

		imageMap.put("KB_DELETE", new KeyPadRect(x, y, delete.width(), y + delete.height()));
		cutImageMap.put("KB_DELETE", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KB_DELETE", cutImage(preimage, w, h, -x, -y));

		w = clear.width();
		h = clear.height();
		x = delete.width() + 1 * kb.getImageFileMargin().width();
		y = yd;

		imageMap.put("KB_CLEAR", new KeyPadRect(x, y, delete.width() + clear.width() + 1 * kb.getImageFileMargin().width(), y
				+ clear.height()));
		cutImageMap.put("KB_CLEAR", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KB_CLEAR", cutImage(preimage, w, h, -x, -y));

		w = refresh.width();
		h = refresh.height();
		x = delete.width() + clear.width() + 2 * kb.getImageFileMargin().width();
		y = yd;

		imageMap.put("KB_REFRESH", new KeyPadRect(x, y, delete.width() + clear.width() + refresh.width() + 2
				* kb.getImageFileMargin().width(), y + refresh.height()));
		cutImageMap.put("KB_REFRESH", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KB_REFRESH", cutImage(preimage, w, h, -x, -y));

		w = close.width();
		h = close.height();
		x = delete.width() + clear.width() + refresh.width() + 3 * kb.getImageFileMargin().width();
		y = yd;

		imageMap.put("KB_CLOSE", new KeyPadRect(x, y, delete.width() + clear.width() + refresh.width() + close.width() + 3
				* kb.getImageFileMargin().width(), y + close.height()));
		cutImageMap.put("KB_CLOSE", cutImage(image, w, h, -x, -y));
		cutImageMap.put("PRE_KB_CLOSE", cutImage(preimage, w, h, -x, -y));

		// The next row starts below the tallest of delete, clear and close, plus one margin.
		yd = (yd + Math.max(Math.max(kb.getDeleteButton().height(), kb.getClearButton().height()), kb.getCloseButton().height()) + 1 * kp
				.getImageFileMargin().height());

		KeyPadButton lower = kb.getLowerButton();
		KeyPadButton upper = kb.getUpperButton();
		KeyPadButton special = kb.getSpecialButton();

		// The mode toggles lie in one row as nine tiles: lower, upper and special off, then the
		// same three on, then disabled. With lower and upper 40 wide, special 50 and a margin of
		// 5, off starts at 0, 45 and 90, on at 145, 190 and 235, and disabled at 290, 335 and 380.
		int lffx = 0 * lower.width() + 0 * upper.width() + 0 * special.width() + 0 * kp.getImageFileMargin().width();
		int uffx = 1 * lower.width() + 0 * upper.width() + 0 * special.width() + 1 * kp.getImageFileMargin().width();
		int sffx = 1 * lower.width() + 1 * upper.width() + 0 * special.width() + 2 * kp.getImageFileMargin().width();

		int lfffx = 1 * lower.width() + 1 * upper.width() + 1 * special.width() + 3 * kp.getImageFileMargin().width();
		int ufffx = 2 * lower.width() + 1 * upper.width() + 1 * special.width() + 4 * kp.getImageFileMargin().width();
		int sfffx = 2 * lower.width() + 2 * upper.width() + 1 * special.width() + 5 * kp.getImageFileMargin().width();

		int lffdx = 2 * lower.width() + 2 * upper.width() + 2 * special.width() + 6 * kp.getImageFileMargin().width();
		int uffdx = 3 * lower.width() + 2 * upper.width() + 2 * special.width() + 7 * kp.getImageFileMargin().width();
		int sffdx = 3 * lower.width() + 3 * upper.width() + 2 * special.width() + 8 * kp.getImageFileMargin().width();

		imageMap.put("KB_LOWER_OFF", new KeyPadRect(lffx, yd, lffx + lower.width(), yd + lower.height()));
		cutImageMap.put("KB_LOWER_OFF", cutImage(image, lower.width(), lower.height(), -lffx, -yd));
		cutImageMap.put("PRE_KB_LOWER_OFF", cutImage(preimage, lower.width(), lower.height(), -lffx, -yd));

		imageMap.put("KB_UPPER_OFF", new KeyPadRect(uffx, yd, uffx + upper.width(), yd + upper.height()));
		cutImageMap.put("KB_UPPER_OFF", cutImage(image, upper.width(), upper.height(), -uffx, -yd));
		cutImageMap.put("PRE_KB_UPPER_OFF", cutImage(preimage, upper.width(), upper.height(), -uffx, -yd));

		imageMap.put("KB_SPECIAL_OFF", new KeyPadRect(sffx, yd, sffx + special.width(), yd + special.height()));
		cutImageMap.put("KB_SPECIAL_OFF", cutImage(image, special.width(), special.height(), -sffx, -yd));
		cutImageMap.put("PRE_KB_SPECIAL_OFF", cutImage(preimage, special.width(), special.height(), -sffx, -yd));

		imageMap.put("KB_LOWER_ON", new KeyPadRect(lfffx, yd, lfffx + lower.width(), yd + lower.height()));
		cutImageMap.put("KB_LOWER_ON", cutImage(image, lower.width(), lower.height(), -lfffx, -yd));
		cutImageMap.put("PRE_KB_LOWER_ON", cutImage(preimage, lower.width(), lower.height(), -lfffx, -yd));

		imageMap.put("KB_UPPER_ON", new KeyPadRect(ufffx, yd, ufffx + upper.width(), yd + upper.height()));
		cutImageMap.put("KB_UPPER_ON", cutImage(image, upper.width(), upper.height(), -ufffx, -yd));
		cutImageMap.put("PRE_KB_UPPER_ON", cutImage(preimage, upper.width(), upper.height(), -ufffx, -yd));

		imageMap.put("KB_SPECIAL_ON", new KeyPadRect(sfffx, yd, sfffx + special.width(), yd + special.height()));
		cutImageMap.put("KB_SPECIAL_ON", cutImage(image, special.width(), special.height(), -sfffx, -yd));
		cutImageMap.put("PRE_KB_SPECIAL_ON", cutImage(preimage, special.width(), special.height(), -sfffx, -yd));

		imageMap.put("KB_LOWER_DISABLED", new KeyPadRect(lffdx, yd, lffdx + lower.width(), yd + lower.height()));
		cutImageMap.put("KB_LOWER_DISABLED", cutImage(image, lower.width(), lower.height(), -lffdx, -yd));
		cutImageMap.put("PRE_KB_LOWER_DISABLED", cutImage(preimage, lower.width(), lower.height(), -lffdx, -yd));

		imageMap.put("KB_UPPER_DISABLED", new KeyPadRect(uffdx, yd, uffdx + upper.width(), yd + upper.height()));
		cutImageMap.put("KB_UPPER_DISABLED", cutImage(image, upper.width(), upper.height(), -uffdx, -yd));
		cutImageMap.put("PRE_KB_UPPER_DISABLED", cutImage(preimage, upper.width(), upper.height(), -uffdx, -yd));

		imageMap.put("KB_SPECIAL_DISABLED", new KeyPadRect(sffdx, yd, sffdx + special.width(), yd + special.height()));
		cutImageMap.put("KB_SPECIAL_DISABLED", cutImage(image, special.width(), special.height(), -sffdx, -yd));
		cutImageMap.put("PRE_KB_SPECIAL_DISABLED", cutImage(preimage, special.width(), special.height(), -sffdx, -yd));

		// The shift row follows below the tallest toggle plus one margin.
		yd = yd + Math.max(Math.max(kb.getLowerButton().height(), kb.getUpperButton().height()), kb.getSpecialButton().height()) + 1
				* kp.getImageFileMargin().height();

		KeyPadButton shift = kb.getShiftButton();

		// The shift states off, on and disabled sit side by side; with shift 70 wide and a margin
		// of 5 they start at 0, 75 and 150.
		int offx = 0 * shift.width() + 0 * kp.getImageFileMargin().width();
		int onfx = 1 * shift.width() + 1 * kp.getImageFileMargin().width();
		int dsfx = 2 * shift.width() + 2 * kp.getImageFileMargin().width();

		imageMap.put("KB_SHIFT_OFF", new KeyPadRect(offx, yd, offx + shift.width(), yd + shift.height()));
		cutImageMap.put("KB_SHIFT_OFF", cutImage(image, shift.width(), shift.height(), -offx, -yd));
		cutImageMap.put("PRE_KB_SHIFT_OFF", cutImage(preimage, shift.width(), shift.height(), -offx, -yd));

		imageMap.put("KB_SHIFT_ON", new KeyPadRect(onfx, yd, onfx + shift.width(), yd + shift.height()));
		cutImageMap.put("KB_SHIFT_ON", cutImage(image, shift.width(), shift.height(), -onfx, -yd));
		cutImageMap.put("PRE_KB_SHIFT_ON", cutImage(preimage, shift.width(), shift.height(), -onfx, -yd));

		imageMap.put("KB_SHIFT_DISABLED", new KeyPadRect(dsfx, yd, dsfx + shift.width(), yd + shift.height()));
		cutImageMap.put("KB_SHIFT_DISABLED", cutImage(image, shift.width(), shift.height(), -dsfx, -yd));
		cutImageMap.put("PRE_KB_SHIFT_DISABLED", cutImage(preimage, shift.width(), shift.height(), -dsfx, -yd));

		// Keyboard extended buttons are cropped from their own kb.extend.N.size rects and keyed
		// KB_ plus the id.
		Vector<KeyPadButton> kbuttons = kb.getExtendButtons();

		if (kbuttons != null && kbuttons.size() > 0)
		{
			Iterator<KeyPadButton> iter = kbuttons.iterator();

			while (iter.hasNext())
			{
				KeyPadButton button = iter.next();
				KeyPadRect rect = button.size();

				imageMap.put("KB_" + button.id(),
						new KeyPadRect(rect.x(), rect.y(), rect.x() + rect.width(), rect.y() + rect.height()));
				cutImageMap.put("KB_" + button.id(),
						cutImage(image, rect.width(), rect.height(), -rect.x(), -rect.y()));
				cutImageMap.put("PRE_KB_" + button.id(), cutImage(preimage, rect.width(), rect.height(), -rect.x(), -rect.y()));
			}

		}

		// Set only after every crop succeeds, so an exception above leaves the theme without
		// either map.
		theme.setImageCoords(imageMap);
		theme.setCutImages(cutImageMap);
	}

	private String parseString(String key)
	{
		// Absent keys give null.
		return parseString(key, null);
	}

	/**
	 * A missing key or the literal text null yields def. An empty string is returned as is, which
	 * is why callers that need a value also test for empty.
	 */
	private String parseString(String key, String def)
	{
		String ret = properties.getProperty(key);

		if (ret == null || "null".equals(ret))
		{
			ret = def;
		}

		return ret;
	}

	private int parseInt(String key)
	{
		// Missing-value handling is left to StringUtil.parseInt, which receives null when the key
		// is absent.
		return StringUtil.parseInt(parseString(key));
	}

	/**
	 * Splits on commas and trims each part, so " 10, 20 ,30" gives [10, 20, 30]. A missing key
	 * gives null rather than an empty array.
	 */
	private int[] parseIntArray(String key)
	{
		String value = parseString(key);

		if (value == null)
		{
			return null;
		}

		String[] sary = value.trim().split(",");
		int[] ary = new int[sary.length];

		for (int i = 0; i < sary.length; i++)
		{
			ary[i] = StringUtil.parseInt(sary[i].trim());
		}

		return ary;
	}

	/**
	 * Two numbers give a size anchored at the origin, so "80,40" becomes (0,0,80,40); four numbers
	 * give both corners as written. Any other count, or a missing key, gives null.
	 */
	private KeyPadRect parseRect(String key)
	{
		String value = parseString(key);

		if (value == null)
		{
			return null;
		}

		String[] values = value.split(",");

		if (values.length == 2)
		{
			int x1 = 0;
			int y1 = 0;
			int x2 = StringUtil.parseInt(values[0].trim());
			int y2 = StringUtil.parseInt(values[1].trim());

			return new KeyPadRect(x1, y1, x2, y2);
		}
		else if (values.length == 4)
		{
			int x1 = StringUtil.parseInt(values[0].trim());
			int y1 = StringUtil.parseInt(values[1].trim());
			int x2 = StringUtil.parseInt(values[2].trim());
			int y2 = StringUtil.parseInt(values[3].trim());

			return new KeyPadRect(x1, y1, x2, y2);
		}

		return null;
	}

	/**
	 * Accepts exactly two numbers, as in "60,50"; anything else gives null.
	 */
	private KeyPadPoint parsePoint(String key)
	{
		String value = parseString(key);

		if (value == null)
		{
			return null;
		}

		String[] values = value.split(",");

		if (values.length == 2)
		{
			int x1 = StringUtil.parseInt(values[0].trim());
			int y1 = StringUtil.parseInt(values[1].trim());

			return new KeyPadPoint(x1, y1);
		}

		return null;
	}

	/**
	 * Reads the raw property, so the literal text null is not mapped away here. Parses a JSON
	 * object with integer keys and returns [key, value] pairs in ascending numeric order:
	 * {"10":"a","2":"b"} gives [[2,b],[10,a]]. A parse error gives null.
	 */
	private ArrayList<String[]> parseJson(String key)
	{
		String ret = properties.getProperty(key);

		if (StringUtil.isBlank(ret))
		{
			return null;
		}

		Map<String, String> tmpdata = null;

		try
		{
			tmpdata = (Map<String, String>) new JSONParser().parse(ret);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		if (tmpdata == null || tmpdata instanceof Map == false)
		{
			return null;
		}

		Map<Integer, String> data = null;
		ArrayList<String[]> result = null;

		try
		{
			data = new HashMap<Integer, String>();

			for (String tmpKey : tmpdata.keySet())
			{
				// A key that is not an integer throws here. The catch below prints it, and because
				// result is created only after this loop, the method returns null.
				data.put(Integer.parseInt(tmpKey), tmpdata.get(tmpKey));
			}

			if (data == null || data instanceof Map == false)
			{
				return null;
			}

			// TreeMap orders the Integer keys numerically, so 10 comes after 2, not before it as
			// in string order.
			TreeMap<Integer, String> tm = new TreeMap<Integer, String>(data);

			Iterator<Integer> iteratorKey = tm.keySet().iterator();

			result = new ArrayList<String[]>();

			while (iteratorKey.hasNext())
			{
				int tabKey = iteratorKey.next();
				String[] arr = new String[] { String.valueOf(tabKey), tm.get(tabKey) };
				result.add(arr);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Resolves the file inside the theme directory; a missing file prints a warning and returns
	 * null instead of failing.
	 */
	private Image loadImage(File path, String file)
	{
		Image icon = null;

		File rfile = new File(path, file);

		if (rfile.exists())
		{
			ImageLoader loader = new ImageLoader(rfile.getAbsolutePath());

			icon = loader.getImage();

		}
		else
		{
			System.out.println("belneLor Plugin Free Service, Warning! The Image(" + file + " in "
					+ path.getAbsolutePath() + ") is not exists.");
		}

		return icon;
	}

	/**
	 * Two comma parts build a source rect from two coordinates, four parts from four; any other
	 * count, or a missing key, gives null. Each part is parsed by parseCoord.
	 */
	private KeyPadSourceRect parseSourceRect(String key)
	{
		if (key == null)
		{
			return null;
		}

		String value = parseString(key);

		if (value == null)
		{
			return null;
		}

		String[] values = value.split(",");

		if (values.length == 2)
		{
			KeyPadSourceCoord x1 = parseCoord(values[0].trim());
			KeyPadSourceCoord y1 = parseCoord(values[1].trim());

			return new KeyPadSourceRect(x1, y1);
		}
		else if (values.length == 4)
		{
			KeyPadSourceCoord x1 = parseCoord(values[0].trim());
			KeyPadSourceCoord y1 = parseCoord(values[1].trim());
			KeyPadSourceCoord x2 = parseCoord(values[2].trim());
			KeyPadSourceCoord y2 = parseCoord(values[3].trim());

			return new KeyPadSourceRect(x1, y1, x2, y2);
		}

		return null;
	}

	/**
	 * Splits a coordinate such as x(3)+5 into an index and a signed offset: the x(n) or y(n)
	 * prefix supplies the index 3 and is removed, and the rest, +5, supplies 5. Without a prefix
	 * the index stays -1, so a plain 120 gives (-1, 120). Whether the prefix letter is x or y does
	 * not change the result.
	 */
	private KeyPadSourceCoord parseCoord(String value)
	{
		KeyPadSourceCoord result = null;

		Matcher indexMatcher = Pattern.compile("(x|y)\\(\\d*\\)").matcher(value);

		String val = null;
		String delta = null;

		int indexValue = -1;
		int deltaValue = 0;

		if (indexMatcher.find())
		{
			val = indexMatcher.group();

			// Only the first digit run inside the parentheses is taken as the index.
			Matcher numberMatcher = Pattern.compile("[\\d]+").matcher(val.trim());

			if (numberMatcher.find())
			{
				delta = numberMatcher.group();
			}

			indexValue = StringUtil.parseInt(delta);

			// The prefix is removed so that its digits are not counted again as offset numbers.
			value = value.replaceAll("(x|y)\\(\\d*\\)", "");
		}

		String op = null;

		// The first + or - found chooses the sign rule, so x(2)-4 leaves -4 and yields offset -4.
		// With no sign, the text is read as a positive number.
		Matcher opMatcher = Pattern.compile("(\\+|\\-)").matcher(value);

		if (opMatcher.find())
		{
			op = opMatcher.group();

			deltaValue = parseNumber(op, value);

			result = new KeyPadSourceCoord(indexValue, deltaValue);
		}
		else
		{
			deltaValue = parseNumber("+", value);

			result = new KeyPadSourceCoord(indexValue, deltaValue);
		}

		return result;
	}

	/**
	 * Collects the digit runs in value. One run gets the sign of op, two runs are added or
	 * subtracted according to op, and none gives 0: "-4" gives -4, "10+5" gives 15 and "10-5"
	 * gives 5.
	 */
	private int parseNumber(String op, String value)
	{
		int ret = 0;

		String[] numbers = null;

		int idx = 0;

		Iterable<MatchResult> iter = StringUtil.allMatches(Pattern.compile("[\\d]+"), value);

		numbers = new String[2];

		for (MatchResult match : iter)
		{
			numbers[idx] = match.group();
			idx++;
		}

		if (idx == 1)
		{
			int val1 = StringUtil.parseInt(numbers[0]);

			if ("-".equals(op))
			{
				ret = -1 * val1;
			}
			else
			{
				ret = val1;
			}
		}
		else if (idx == 2)
		{
			if ("+".equals(op))
			{
				ret = StringUtil.parseInt(numbers[0]) + StringUtil.parseInt(numbers[1]);
			}
			else
			// op == '-'
			{
				ret = StringUtil.parseInt(numbers[0]) - StringUtil.parseInt(numbers[1]);
			}
		}
		else
		{
			ret = 0;
		}

		return ret;
	}

	/**
	 * Returns a new transparent ARGB image of width x height with the sprite drawn at (x, y).
	 * Passing negated source offsets puts the sprite pixel at (-x, -y) at the origin and clips
	 * everything outside the crop. A width or height of zero or less makes the BufferedImage
	 * constructor throw IllegalArgumentException.
	 */
	private Image cutImage(Image image, int width, int height, int x, int y)
	{
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bi.createGraphics();
		graphics.drawImage(image, x, y, null);
		return bi;
	}

	/**
	 * Values ending in _UTF8 were read by Properties as ISO 8859-1, one char per byte. Removing
	 * the five-character suffix and re-decoding those bytes as UTF-8 restores the intended text.
	 * Other values and null are returned unchanged, as is the input when the encoding exception
	 * occurs.
	 */
	private String parseButtonText(String key)
	{
		String ret = "";
		try
		{
			if (key == null || !key.endsWith("_UTF8"))
			{
				return key;
			}
			
			String tmp = key.substring(0, key.length() - 5);
			
			ret = new String(tmp.getBytes("8859_1"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return key;
		}
		
		return ret;
	}
}
