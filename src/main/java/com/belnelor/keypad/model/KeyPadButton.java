package com.belnelor.keypad.model;

/**
 * Holder for one keypad button. Fields are set only by the constructor and may be null.
 */
public class KeyPadButton {

	// 버튼 ID
	private String id = null;

	// rect {x, y, width, height}
	private KeyPadRect size = null;

	// coord {startx, endx, starty, endy}
	private KeyPadSourceRect coord = null; 
	
	// 버튼 값
	private String value = null;
	
	/**
	 * Create new KeyPadButton Object
	 * 
	 * @param id			ID
	 * @param size			width and height
	 * @param coord			coord in source
	 */
	public KeyPadButton(String id, KeyPadRect size, KeyPadSourceRect coord, String value)
	{
		this.id = id;
		this.size = size;
		this.coord = coord;
		this.value = value;
	}
	
	/**
	 * return ID
	 * 
	 * @return id
	 */
	public String id()
	{
		return this.id;
	}

	/**
	 * return Rect (x, y, width, height)
	 * 
	 * @return rect
	 */
	public KeyPadRect size()
	{
		return this.size;
	}

	/**
	 * return SourceRect (startx, endx, starty, endy)
	 * 
	 * @return soruce rect
	 */
	public KeyPadSourceRect coord()
	{
		return this.coord;
	}
	
	/**
	 * return button value
	 * 
	 * @return short string value
	 */
	public String value() {
		return this.value;
	}
	
	/**
	 * return button width
	 * 
	 * @return int width
	 */
	public int width()
	{
		// A button without a size reports 0 rather than throwing, and height does the same.
		if(this.size != null)
		{
			return this.size.width();
		}
		return 0;
	}
	
	/**
	 * return button height
	 * 
	 * @return int height
	 */	
	public int height()
	{
		if(this.size != null)
		{
			return this.size.height();
		}
		return 0;
	}
}
