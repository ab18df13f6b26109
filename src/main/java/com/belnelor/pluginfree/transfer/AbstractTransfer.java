package com.belnelor.pluginfree.transfer;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Transfer 구현의 공통 부분: 파라미터를 가져올 HttpServletRequest를 보관한다.</p>
 */
public abstract class AbstractTransfer implements Transfer {

  protected HttpServletRequest request = null;

  public AbstractTransfer() {
  }

  public void setRequest(HttpServletRequest request) {
    this.request = request;
  }
}
