package com.belnelor.pluginfree.transfer;

import com.belnelor.pluginfree.PluginFreeException;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>전송구간 데이터 보안을 위한 키 추출, 키 설정, 데이터 암호화/복호화 기능을 가진다.</p>
 *
 */
public interface Transfer {

  /**
   * 기본 설정값이다.
   */
  public final static int DEFAULT = 0;

  /**
   * KCP_QUICK_PAY 설정값이다.
   */
  public final static int KCP_QUICK_PAY = 1;

  /**
   * HANA_SAVINGS 설정값이다.
   */
  public final static int HANA_SAVINGS = 2;

  /**
   * <p>KFTC 클라이언트를 위한 설정값이다. HANA_SAVINGS와 같은 값을 가진다.</p>
   */
  public final static int KFTC = 2;

  /**
   * <p>암호화키값을 셋팅하기 위한 클라이언트의 초기화를 진행한다.</p>
   *
   * @param key
   *          <li>전송(송신 : 암호화)모드 : 암호화를 위한 공개키
   *          <li>수신(수신 : 복호화)모드 : 암호키를 복호화하기 위한 개인키
   *
   * @exception PluginFreeException - Transfer 작업도중 발생하는 모든 예외를 처리한다.
   */
  public void init(Object key) throws PluginFreeException;

  /**
   * <p>전송모드(송신)에서 RSA 암호화된 키 리턴하고 수신모드(수신)에서는 예외값 발생</p>
   *
   * @return 전송모드(송신)에서는 키를 RSA타입으로 암호화한 문자열(16진수 문자열로 반환)
   *         수신모드(수신)에서는 예외값 발생
   *
   * @exception PluginFreeException - Transfer 작업도중 발생하는 모든 예외를 처리한다.
   */
  public String getKey() throws PluginFreeException;

  /**
   * <p>RSA로 암호화된 키를 전달받아서 RSA타입으로 복호화를 한 클라이언트 키를 셋팅하는 것으로 구성된다. 전송모드(송신)에서는 예외값 발생하고 수신모드(수신)에서는 암호화키를 RSA 타입으로 복호화를 한 클라이언트(Client) 키를 셋팅하는 것으로 구성</p>
   *
   * @param cipherKey RSA 타입으로 암호화된 키값(전송모드가 아닌경우, RSA 타입으로 암호화된 키를 전달받아 RSA타입으로 복호화 후 클라이언트 키를 설정함)
   *
   * @exception PluginFreeException - Transfer 작업도중 발생하는 모든 예외를 처리한다.
   */
  public void setKey(String cipherKey) throws PluginFreeException;

  /**
   * <p>전송모드(송신)에서는 설정된 키를 이용하여 암호화를 한 데이터를 리턴하고 수신모드(수신)에서는 전송된 데이터를 복호화한 데이터를 리턴</p>
   *
   * @param source 전송모드(송신)일때는 암호화할 대상, 수신모드(수신)일때는 복호화할 대상
   *               전송모드(송신)일때, request가 설정되어 있으면 source 이름의 파라미터 값으로 대체할 수 있다.
   * @return 전송모드(송신)에서는 암호화한 데이터(16진수 문자열로 반환), 수신모드(수신)에서는 복호화한 데이터(그대로 반환)
   *
   * @exception PluginFreeException - Transfer 작업도중 발생하는 모든 예외를 처리한다.
   */
  public String get(String source) throws PluginFreeException;

  /**
   * <p>전송모드(송신)에서 파라미터 데이터를 가져올 HttpServletRequest 객체를 설정한다.</p>
   *
   * @param request 파라미터를 가져올 HttpServletRequest 객체
   */
  public void setRequest(HttpServletRequest request);
}
