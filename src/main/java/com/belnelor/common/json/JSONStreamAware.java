package com.belnelor.common.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Beans that support customized output of JSON text to a writer shall implement this interface.
 * 
 */
public interface JSONStreamAware {
	/**
	 * write JSON string to out.
	 * @throws IOException 
	 */
	void writeJSONString(Writer out) throws IOException;
}
