/*
 * Holds one theme's keypad layout and images as plain fields, with default values for mode, column
 * counts and blank mode. ImageSynthesizer reads the image sizes and images from it. The v2 path
 * reads the file image and its file size; the other paths read imageSize, the size of one
 * background panel. There is no validation or derived state apart from width() and height(), which
 * read imageSize. Most getters hand back the stored object itself, so changes to a returned array
 * or vector change this info.
 */
package com.belnelor.keypad.model;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 키패드 테마의 키패드 정보를 담는 객체
 */
public class ThemeKeypadInfo {
	/**
	 * Defaults to "half" until setMode replaces it.
	 */
	private String mode = "half";

	/**
	 * The default has four rows of columns, 3+3+3+1 = 10 slots. It is kept apart from lineCount,
	 * so setting one does not update the other.
	 */
	private int[] columnCount = { 3, 3, 3, 1 };
	private int lineCount = 5;
	/**
	 * These per-row arrays stay null until their setters run. Callers must set them before
	 * indexing into them.
	 */
	private int[] buttonCount = null;
	private int[] blankCount = null;
	private int[] marginLeft = null;
	private int[] marginTop = null;
	/**
	 * The v2 path of ImageSynthesizer uses imageFileSize's width and height as the canvas size
	 * before it draws the whole image or preview image.
	 */
	private KeyPadPoint imageFileSize = null;
	private KeyPadPoint imageFileMargin = null;

	/**
	 * This is the size of one background panel. The v3 and default paths double its x for the
	 * canvas width, so a 300x200 panel gives a 600x200 keypad canvas.
	 */
	private KeyPadPoint imageSize = null;
	private KeyPadPoint buttonSize = null;

	private KeyPadPoint margin = null;
	private KeyPadPoint startXY = null;
	private KeyPadRect moveArea = null;
	private KeyPadPoint blankSize = null;

	private KeyPadButton deleteButton = null;
	private KeyPadButton clearButton = null;
	private KeyPadButton refreshButton = null;
	private KeyPadButton closeButton = null;
	/**
	 * Created eagerly, unlike the other object fields, so callers can iterate it without a null
	 * check. addExtendButton appends to it.
	 */
	private Vector<KeyPadButton> extendButtons = new Vector<KeyPadButton>();

	private Image image = null;

	/**
	 * Defaults to "outer" until setBlankMode replaces it.
	 */
	private String blankMode = "outer";

	private Image previewImage = null;

	/**
	 * Null until setTabIdx runs. Each element is a String array, stored as given.
	 */
	private ArrayList<String[]> tabIdx = null;
	
	/**
	 * Text rendering is off by default, and the text position, size and style fields below stay
	 * null until set.
	 */
	private boolean useText = false;
	private int[] textDivPosition = null;
	private int[] textDivSize = null;
	private String textDivStyle = null;
	private String spanFontSize = null;
	private String spanStyle = null;
	
	/*계산된 width 과 height*/
	public int width() {
		// Both width() and height() dereference imageSize, so setImageSize must be called first or
		// they throw a NullPointerException.
		return imageSize.x();
	}

	public int height() {
		return imageSize.y();
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Returns the live array. Writing into it changes this info's column counts without calling
	 * setColumnCount.
	 */
	public int[] getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int[] columnCount) {
		this.columnCount = columnCount;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public int[] getButtonCount() {
		return buttonCount;
	}

	public void setButtonCount(int[] buttonCount) {
		this.buttonCount = buttonCount;
	}

	public int[] getBlankCount() {
		return blankCount;
	}

	public void setBlankCount(int[] blankCount) {
		this.blankCount = blankCount;
	}

	public int[] getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int[] marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int[] getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int[] marginTop) {
		this.marginTop = marginTop;
	}

	public KeyPadPoint getImageFileSize() {
		return imageFileSize;
	}

	public void setImageFileSize(KeyPadPoint imageFileSize) {
		this.imageFileSize = imageFileSize;
	}

	public KeyPadPoint getImageFileMargin() {
		return imageFileMargin;
	}

	public void setImageFileMargin(KeyPadPoint imageFileMargin) {
		this.imageFileMargin = imageFileMargin;
	}

	public KeyPadPoint getImageSize() {
		return imageSize;
	}

	public void setImageSize(KeyPadPoint imageSize) {
		this.imageSize = imageSize;
	}

	public KeyPadPoint getButtonSize() {
		return buttonSize;
	}

	public void setButtonSize(KeyPadPoint buttonSize) {
		this.buttonSize = buttonSize;
	}

	public KeyPadPoint getMargin() {
		return margin;
	}

	public void setMargin(KeyPadPoint margin) {
		this.margin = margin;
	}

	public KeyPadPoint getStartXY() {
		return startXY;
	}

	public void setStartXY(KeyPadPoint startXY) {
		this.startXY = startXY;
	}

	public KeyPadRect getMoveArea() {
		return moveArea;
	}

	public void setMoveArea(KeyPadRect moveArea) {
		this.moveArea = moveArea;
	}

	public KeyPadButton getDeleteButton() {
		return deleteButton;
	}

	public void setDeleteButton(KeyPadButton deleteButton) {
		this.deleteButton = deleteButton;
	}

	public KeyPadButton getClearButton() {
		return clearButton;
	}

	public void setClearButton(KeyPadButton clearButton) {
		this.clearButton = clearButton;
	}

	public KeyPadButton getRefreshButton() {
		return refreshButton;
	}

	public void setRefreshButton(KeyPadButton refreshButton) {
		this.refreshButton = refreshButton;
	}

	public KeyPadButton getCloseButton() {
		return closeButton;
	}

	public void setCloseButton(KeyPadButton closeButton) {
		this.closeButton = closeButton;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Vector<KeyPadButton> getExtendButtons() {
		// 추가 버튼이 없어도 벡터는 생성되어 있다.
		return extendButtons;
	}

	/**
	 * Builds a KeyPadButton from the four arguments and appends it. Repeated ids are not rejected,
	 * so the vector can hold duplicates.
	 */
	public void addExtendButton(String id, KeyPadRect size,
			KeyPadSourceRect rect, String value) {
		extendButtons.add(new KeyPadButton(id, size, rect, value));
	}

	/**
	 * Stores the value that getBlankSize returns. Nothing else in this class reads it.
	 */
	public void setBlankeSize(KeyPadPoint blankSize) {
		this.blankSize = blankSize;
	}

	public KeyPadPoint getBlankSize() {
		return blankSize;
	}

	public void setBlankMode(String blankMode) {
		this.blankMode = blankMode;
	}

	public String getBlankMode() {
		return blankMode;
	}

	public Image getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(Image previewImage) {
		this.previewImage = previewImage;
	}

	public ArrayList<String[]> getTabIdx() {
		return tabIdx;
	}

	public void setTabIdx(ArrayList<String[]> tabIdx) {
		this.tabIdx = tabIdx;
	}
	
	public boolean isUseText() {
		return useText;
	}

	public void setUseText(boolean useText) {
		this.useText = useText;
	}

	public int[] getTextDivPosition() {
		return textDivPosition;
	}

	public void setTextDivPosition(int[] textDivPosition) {
		this.textDivPosition = textDivPosition;
	}

	public int[] getTextDivSize() {
		return textDivSize;
	}

	public void setTextDivSize(int[] textDivSize) {
		this.textDivSize = textDivSize;
	}

	public String getTextDivStyle() {
		return textDivStyle;
	}

	public void setTextDivStyle(String textDivStyle) {
		this.textDivStyle = textDivStyle;
	}
	public String getSpanFontSize() {
		return spanFontSize;
	}

	public void setSpanFontSize(String spanFontSize) {
		this.spanFontSize = spanFontSize;
	}

	public String getSpanStyle() {
		return spanStyle;
	}

	public void setSpanStyle(String sapnStyle) {
		this.spanStyle = sapnStyle;
	}
}
