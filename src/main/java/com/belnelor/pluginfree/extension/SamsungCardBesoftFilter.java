/*
 * A servlet filter that sets a default request character encoding and wraps HTTP requests in
 * SamsungCardBesoftRequest, a PluginFreeRequestWrapper whose session comes from
 * PluginFreeSessionFactory. When at least one non-empty parameter starts with _E2E_SAFEON_ but not
 * _E2E_SAFEON_KEY_, the wrapper also gets an Openkeyboard built from the request and response. Its
 * constructor then pairs each _E2E_SAFEON_x value with its _E2E_SAFEON_KEY_x value, passes the
 * pair to Openkeyboard.decrypt and stores non-blank results under the bare name x. getParameter
 * and getParameterValues read that map first and fall back to the wrapped request. The init
 * parameters RequestEncoding and DebugMode set the encoding and the console tracing.
 */
package com.belnelor.pluginfree.extension;

import besoft.openkeyboard.Openkeyboard;

import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.modules.PluginFreeRequestWrapper;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SamsungCardBesoftFilter implements Filter {

	/** 문자셋 */
	private String encoding;
			
	/**
	 * Runs before doFilter is used; a missing or empty RequestEncoding becomes the sentinel NONE,
	 * which doFilter reads as leave the encoding alone, and any exception is swallowed so the
	 * defaults stay.
	 */
	public void init(FilterConfig filterConfig) {
		System.out.println("belneLor Plugin Free Service, Init Filter(SamsungCardBesoftFilter). ");
		try {
			if ( filterConfig != null ) {
				
				encoding = filterConfig.getInitParameter("RequestEncoding");
				if ( encoding == null || "".equals(encoding) ) {
					encoding = "NONE";
				}
				isDebug = "true".equalsIgnoreCase(filterConfig.getInitParameter("DebugMode"));
			}
		} catch( Exception ignored ) {}
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		boolean forwarded = false;
		try {
			if ( !"NONE".equals(encoding) ) {
				// An encoding the client already declared is kept; the configured one is applied
				// only when none is set, and it has to be set before any parameter is read for it
				// to take effect.
				if ( request.getCharacterEncoding() == null ) {
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter CharacterEncoding 001 :: [" + encoding + "]");
					}
					request.setCharacterEncoding(encoding);
				} else {
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter CharacterEncoding 002 :: [" + request.getCharacterEncoding() + "]");
					}						
				}
			}
		
			if ( request instanceof HttpServletRequest ) {
				
				boolean hasSafeOnE2E = false;
				
				// The parameters are scanned only to decide whether an Openkeyboard is needed; no
				// values are changed here.
				Enumeration names = ((HttpServletRequest)request).getParameterNames();
				// find safe-on e2e
				String name = null;
				String value = null;
				while( names.hasMoreElements() ) {
					name = (String)names.nextElement();
					value = request.getParameter(name);
					// Key parameters are skipped first because _E2E_SAFEON_KEY_x also starts with
					// _E2E_SAFEON_ and would otherwise count as encrypted data.
					if( name.startsWith("_E2E_SAFEON_KEY_") ) {
						continue;
					} else if( name.startsWith("_E2E_SAFEON_") ) {
						
						// An empty encrypted field, such as _E2E_SAFEON_pin with no value, does
						// not trigger decryption setup.
						if( value == null || "".equals(value) ) {
							continue;
						}
						
						hasSafeOnE2E = true;
						
						if ( isDebug ) {
							System.out.println("belneLor Plugin Free Service, SamsungCardBesoftFilter ::: _E2E_SAFEON_] :: [" + name + "] - [" + ((HttpServletRequest)request).getParameter(name) + "]");
						}
						
						// One match is enough, so the scan stops here.
						break;
					}
				}
				
				if ( hasSafeOnE2E ) {
					if ( isDebug ) {
						System.out.println("belneLor Plugin Free Service, SamsungCardBesoftFilter ::: Openkeyboard] :: [" + request.getClass().getName() + "]");
					}
									
					// The two-argument constructor builds the decrypted-value map using this
					// keyboard.
					ServletRequest wrapped = new SamsungCardBesoftRequest(
							(HttpServletRequest)request,
							new Openkeyboard(
									(HttpServletRequest)request,
									(HttpServletResponse)response));
					forwarded = true;
					chain.doFilter(wrapped, response);
					return;
				} else {
					// Without encrypted fields the wrapper still supplies the PluginFree session,
					// but parameters pass through unchanged because params stays null.
					ServletRequest wrapped = new SamsungCardBesoftRequest((HttpServletRequest)request);
					forwarded = true;
					chain.doFilter(wrapped, response);
					return;
				}
			} else {
				// Non-HTTP requests go down the chain as they are.
				forwarded = true;
				chain.doFilter(request, response);
				return;
			} 
		} catch(Exception ignored) {
			// forwarded separates an error raised by the chain from one raised while preparing the
			// wrapper; only an error from the chain goes to RequestUtil.passOn.
			if ( forwarded ) {
				RequestUtil.passOn(ignored);
			}
			// Either way the chain is then called with the unwrapped request and response.
			chain.doFilter(request, response);
			return;
		}
	}

	public void destroy() {
		System.out.println("belneLor Plugin Free Service, Destroy Filter(SamsungCardBesoftFilter).");
	}

	/** 디버깅 모드 */
	private boolean isDebug = false;
	
	// inner class
	
	public class SamsungCardBesoftRequest extends PluginFreeRequestWrapper {
		
		/** 파라메터 복호화 값 */
		HashMap params = null;
		
		/**
		 * 실제 생성자
		 * @param request
		 */
		public SamsungCardBesoftRequest(HttpServletRequest request) {
			// params stays null here, so both parameter getters delegate to the superclass.
			super(request,PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)));
		}
		
		/**
		 * 실제 생성자
		 * @param request
		 * @param keyboard
		 */
		public SamsungCardBesoftRequest(HttpServletRequest request, Object keyboard) {
			super(request,PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request)));
			// Any keyboard that is not an Openkeyboard leaves params null, which disables
			// decryption.
			if ( !(keyboard instanceof Openkeyboard) ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 101");
				}					
				return;
			}

			// Used as a set of bare names, so x, _E2E_SAFEON_x and _E2E_SAFEON_KEY_x collapse into
			// one entry.
			Map<String, String> parameterNames = new HashMap<String, String>();
			String name = null;
			
			Enumeration names = request.getParameterNames();
			while( names.hasMoreElements() ) {
				name = (String)names.nextElement();
				// The key check in the second clause matters because the 12-character prefix
				// _E2E_SAFEON_ is also the start of the 16-character prefix _E2E_SAFEON_KEY_.
				if( name.startsWith("_E2E_SAFEON_") && !name.startsWith("_E2E_SAFEON_KEY_") ) {
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter POS 102 [" + name + "]=>[" + name.substring(12) + "]");
					}
					// Example: _E2E_SAFEON_cardNo becomes cardNo.
					name = name.substring(12);
				} else if( name.startsWith("_E2E_SAFEON_KEY_") ) {
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter POS 103 [" + name + "]=>[" + name.substring(16) + "]");
					}
					// Example: _E2E_SAFEON_KEY_cardNo also becomes cardNo.
					name = name.substring(16);
				} else {
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter POS 104 [" + name + "]");
					}
				}
				parameterNames.put(name, name);
			}
			
			// Reached only when the request has no parameters at all; params then stays null.
			if ( parameterNames.size() <= 0 ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 105");
				}
				return;
			}
			
			params = new HashMap();
			
			Iterator<String> iter = parameterNames.keySet().iterator();
			while( iter.hasNext() ) {
				
				name = iter.next();
				
				try {
					
					// Starts from the wrapped request's own values for the bare name, which can be
					// null when only the prefixed forms were sent; a null entry later makes the
					// getters fall back to the superclass.
					params.put(name, super.getParameterValues(name));
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter POS 105 [" + name + "][" + makePrintable(super.getParameter(name)) + "]");
					}
					// For cardNo this reads _E2E_SAFEON_cardNo and _E2E_SAFEON_KEY_cardNo from the
					// original request.
					String value1 = request.getParameter("_E2E_SAFEON_" + name);
					String value2 = request.getParameter("_E2E_SAFEON_KEY_" + name);
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter POS 107 [" + name + "][" + value1 + "][" + value2 + "]");
					}
					// Decryption needs both halves; if either is blank, the plain value stored
					// above stays.
					if( !StringUtil.isBlank(value1) && !StringUtil.isBlank(value2) ) {
						String result = ((Openkeyboard)keyboard).decrypt(value1, value2);
						if (isDebug) {
							System.out.println("SamsungCardBesoftFilter POS 109 [" + name + "][" + value1 + "][" + value2 + "]");
						}
						// A blank decrypt result is ignored so it cannot replace a submitted plain
						// value.
						if ( !StringUtil.isBlank(result) ) {
							if (isDebug) {
								System.out.println("SamsungCardBesoftFilter POS 110 [" + name + "]");
							}
							// The decrypted text replaces all submitted values with a one-element
							// array.
							params.put(name, new String[] { result });
						}
					} else {
						if (isDebug) {
							System.out.println("SamsungCardBesoftFilter POS 108 [" + name + "][" + value1 + "][" + value2 + "]");
						}
					}
										
				} catch( Exception ein ) {
					// A failure for one name is swallowed so the remaining names are still
					// processed; any entry put before the failure stays.
					if ( isDebug ) {
						ein.printStackTrace();
					}
					if (isDebug) {
						System.out.println("SamsungCardBesoftFilter POS 111 [" + name + "][" + makePrintable(super.getParameter(name)) + "]");
					}
				}					
			}
		}
	
		/**
		 * request.getParameter(java.lang.String) 메소드
		 * @param name String
		 * @return String
		 */
		@Override
		public String getParameter(String name) {
			
			if (isDebug) {
				System.out.println("SamsungCardBesoftFilter POS 201 [" + name + "][" + makePrintable(super.getParameter(name)) + "]");
			}
			
			// A null params means no decryption was set up, so values come straight from the
			// wrapped request.
			if ( params == null ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 202 [" + name + "][" + makePrintable(super.getParameter(name)) + "]");
				}
				return super.getParameter(name);
			}
			
			// Names not collected at construction, or collected with no values, also fall back.
			if( !params.containsKey(name) || params.get(name) == null ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 203 [" + name + "][" + makePrintable(super.getParameter(name)) + "]");
				}
				return super.getParameter(name);
			}
		
			if ( ((String[])params.get(name)).length == 0 ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 204 [" + name + "][" + makePrintable(super.getParameter(name)) + "]");
				}
				return super.getParameter(name);
			}
							
			String result = null;
			// Goes through the overriding getParameterValues, so the first stored element is
			// returned, for example the decrypted text for cardNo.
			String[] paramArray = getParameterValues(name);
			
			if (isDebug) {
				System.out.println("SamsungCardBesoftFilter POS 205 [" + name + "]");
			}
					
			if( paramArray != null && paramArray.length > 0 ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 206 [" + name + "]");
				}
				result = paramArray[0];
			}
			
			return result;
		}
	
		/**
		 * request.getParameterValues(java.lang.String) 메소드
		 * @param name String
		 * @return String[]
		 */
		@Override
		public String[] getParameterValues(String name) {
			// Fetched up front so every fallback branch returns the same superclass result.
			String[] superValues = super.getParameterValues(name);
			
			if ( params == null ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 301 [" + name + "][" + makePrintable(superValues) + "]");
				}
				return superValues;
			}
			
			if( params.get(name) == null) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 302 [" + name + "][" + makePrintable(superValues) + "]");
				}
				return superValues;
			}
			
			if ( ((String[])params.get(name)).length == 0 ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 303 [" + name + "][" + makePrintable(superValues) + "]");
				}
				return superValues;
			}
		
			String[] result = {""};
			String[] temp = (String[])params.get(name);
			if( temp != null ) {
				if (isDebug) {
					System.out.println("SamsungCardBesoftFilter POS 304 [" + name + "]");
				}
				// Returns a copy so callers cannot change the array stored in params.
				result = new String[temp.length];
				System.arraycopy(temp, 0, result, 0, temp.length);
			}
			if (isDebug) {
				System.out.println("SamsungCardBesoftFilter POS 305 [" + name + "]");
			}
			return result;
		}
	
		/**
		 * 출력 용이성 제고 메소드
		 * @param str String
		 * @return String
		 */		
		private String makePrintable(String str) {
			// Trims values for debug output: a 40-character string prints its first 30 characters
			// followed by three dots.
			if ( str != null && str.length() > 30 ) {
				return str.substring(0,30) + "...";
			}
			return str;
		}
		
		/**
		 * 출력 용이성 제고 메소드
		 * @param arr String array
		 * @return String
		 */
		private String makePrintable(String[] arr) {
			// Formats arrays as [0] : [a], [1] : [b], with fixed texts for null and empty arrays.
			if ( arr == null ) {
				return "Array is null";
			} else if( arr.length == 0 ) {
				return "Array size is zero";
			} else {
				StringBuilder builder = new StringBuilder();
				for( int i = 0; i < arr.length; i++ ) {
					if( i > 0 ) {
						builder.append(", ");
					}
					builder.append("[" + i + "] : [" + makePrintable(arr[i]) + "]");
				}
				return builder.toString();
			}
		}
	}
}
