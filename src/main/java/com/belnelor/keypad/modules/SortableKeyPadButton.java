/*
 * Describes one keypad button with its screen rectangle, hover rectangle, type and optional kind,
 * label and action. It orders by position so a sorted list reads top to bottom, left to right, and
 * it prints as a JSON-style object line.
 */
package com.belnelor.keypad.modules;

import com.belnelor.keypad.model.KeyPadRect;
import com.belnelor.pluginfree.util.StringUtil;

/**
 * <pre>
 * 	KeyPad의 버튼 객체를 정의한다.
 *  버튼의 정렬을 위해 Comparable 인터페이스를 적용한다.
 * </pre>
 */
class SortableKeyPadButton implements Comparable<SortableKeyPadButton>
{
	private KeyPadRect		rect   = null;
	private String			type   = null;
	private String			kind   = null;
	private String			label  = null;
	private KeyPadRect		preRect = null;	// 마우스 오버시 보여줄 영역의 좌표
	private String			action = null;
	
	public SortableKeyPadButton(KeyPadRect rect, String type, String label, KeyPadRect preRect, String action)
	{
		this(rect, type, label, null, preRect, action);
	}
	
	/**
	 * Null rectangles become zero rectangles, so compareTo and toString can always read both.
	 */
	public SortableKeyPadButton(KeyPadRect rect, String type, String label, String kind, KeyPadRect preRect, String action)
	{
		this.rect  = (rect != null ? rect : new KeyPadRect(0,0,0,0));
		this.type = type;
		this.kind = kind;
		this.label = label;
		this.preRect = (preRect != null ? preRect : new KeyPadRect(0,0,0,0));
		this.action = action;
	}

	/**
	 * Compares y1 first and x1 only when y1 is equal; buttons at the same top-left corner compare
	 * as 0, so (x 10, y 5) sorts before (x 3, y 8).
	 */
	public int compareTo(SortableKeyPadButton o)
	{
		if(rect.y1() > o.rect.y1()) {
			return 1;
		} else if(rect.y1() == o.rect.y1() && rect.x1() > o.rect.x1()) {
			return 1;
		} else if(rect.y1() == o.rect.y1() && rect.x1() < o.rect.x1()) {
			return -1;
		} else if(rect.y1() < o.rect.y1()) {
			return -1;
		}
		return 0;
	}
	
	@Override
	public String toString()
	{
		// type is always written, even when null; label, kind and action only when not blank.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"type\" : \"" + type + "\"");
		if(!StringUtil.isBlank(label)) {
			builder.append(", \"label\" : \"" + label + "\"");
		}
		if(!StringUtil.isBlank(kind)) {
			builder.append(", \"kind\" : \"" + kind + "\"");
		}
		builder.append(", \"coord\" : " + rect.toCoordJson());
		// preCoord가 없는 버튼은 (0,0,0,0) 좌표로 출력됨
		builder.append(", \"preCoord\" : " + preRect.toCoordJson());
		if(!StringUtil.isBlank(action)) {
			builder.append(", \"action\" : \"" + action + "\"");
		}
		builder.append("}\n");
		return builder.toString();
	}
}
