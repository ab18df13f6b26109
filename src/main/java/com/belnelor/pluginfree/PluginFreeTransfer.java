package com.belnelor.pluginfree;

import com.belnelor.pluginfree.transfer.DefaultTransferImpl;
import com.belnelor.pluginfree.transfer.KftcTransferImpl;
import com.belnelor.pluginfree.transfer.Transfer;

/**
 * <p>전송구간 데이터 보안 모듈을 만든다.</p>
 */
public class PluginFreeTransfer {

	/**
	 * @param type Transfer.DEFAULT, Transfer.KCP_QUICK_PAY (the default module), or
	 *             Transfer.HANA_SAVINGS / Transfer.KFTC (SEED)
	 * @param key  the public key to send with, or the private key to receive with
	 * @return the module, initialised with the key
	 */
	public static Transfer getInstance(int type, Object key) throws PluginFreeException {
		Transfer transfer = null;
		if (type == Transfer.DEFAULT || type == Transfer.KCP_QUICK_PAY) {
			transfer = new DefaultTransferImpl();
		} else if (type == Transfer.KFTC) {
			transfer = new KftcTransferImpl();
		} else {
			throw new PluginFreeException("OBJECT_ERROR", "Unknown transfer type : " + type);
		}
		transfer.init(key);
		return transfer;
	}
}
