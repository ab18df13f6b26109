package com.belnelor.pluginfree;

import java.util.ArrayList;
import java.util.List;

/**
 * 무설치수집 라이브러리로 에러코드값 확인 속성
 * 코드와 메시지를 모두 입력하면 size()갯수는 1이상 
 */
public class PluginFreeException extends Exception {
	private static final long serialVersionUID = 1906836615604706608L;
	List<String> codes = null;
	List<String> messages;
	
	/**
	 * Create Instance
	 */
	public PluginFreeException() {
		// Passing null codes and messages leaves both lists empty, so size() is 0 and getCode and
		// getMessage return null.
		this(null, null);
	}
	
	/**
	 * 생성자
	 * @param code
	 * @param message
	 */
	public PluginFreeException(String code, String message) {
		codes = new ArrayList<String>();
		messages = new ArrayList<String>();
		
		// Both values must be non-null and non-empty; if either fails the check, neither is
		// stored.
		if(code != null && !("").equals(code) && message != null && !("").equals(message)) {
			codes.add(code);
			messages.add(message);
		}
	}
	
	/**
	 * 발생된 예외의 고유 에러코드
	 * @return Error code
	 */
	public String getCode() {
		return (codes != null && codes.size() > 0) ? codes.get(0) : null;
	}
	
	/**
	 * 발생된 예외의 메시지
	 * @return Error message
	 */
	@Override
	public String getMessage() {
		// Overridden because no message is passed to Exception; this returns the first collected
		// message.
		return (messages != null && messages.size() > 0) ? messages.get(0) : null;
	}
	
	/**
	 * 다수의 예외를 담아 한꺼번에 넘길수 있다.
	 * @param code : 발생된 에러의 고유 에러코드
	 * @param message : 발생된 에러의 메시지
	 */
	public void add(String code, String message) {
		if(code != null && !("").equals(code) && message != null && !("").equals(message)) {
			codes.add(code);
			messages.add(message);
		}
	}

	
	/**
	 * 전체 오류 메시지 출력 
	 * @return Error messages
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if(this.messages != null && this.messages.size() > 0) {
			int total = this.messages.size();
			for(int idx = 0 ; idx < total ; idx++) {
				// Indexing codes by the message index relies on both lists having the same length.
				sb.append(this.codes.get(idx)+", "+this.messages.get(idx)+"\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 예외 갯수 출력 
	 * @return exception size
	 */
	public int size() {
		if(this.messages != null) {
			return this.messages.size();
		} else {
			return 0;
		}
	}
	
}
