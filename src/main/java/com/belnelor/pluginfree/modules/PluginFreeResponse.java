package com.belnelor.pluginfree.modules;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 웹 응답을 버퍼에 담아 SafeWeb 처리 후 내보내는 응답 클래스
 */
public class PluginFreeResponse extends PluginFreeResponseWrapper {

	public PluginFreeResponse(HttpServletResponse response, String uri, String url) throws IOException {
		super(response, uri, url);
	}
}
