/*
 * Builds a coded text of client environment details for a request. encode wraps the request as a
 * PluginFreeRequest, runs PluginFree.verifyFds, and reads a PluginFreeDTO from PluginFree.get.
 * Each DTO value is ARIA-encrypted with a key made from the caller's hex key, then hex-encoded.
 * The results are joined with "^" after a "0||" prefix. A PluginFreeException is rethrown to the
 * caller, and any other failure gives a "1||" text with empty fields.
 */
package com.belnelor.pluginfree.extension;

import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeDTO;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.modules.PluginFreeRequest;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.InvalidKeyException;
import java.util.Map;

import javax.crypto.ShortBufferException;
import javax.servlet.http.HttpServletRequest;

/**
 * Service Module Sample
 *
 */
public class DongbuHappyEncoder {

	/**
	 * ara key 생성기
	 */
	public static String makeKey() {
		// encode hex-decodes its key argument, so a value from here only works there if it is hex
		// text.
		return CipherUtil.getSecureRandom(32);
	}

	/**
	 * 소스 코드 실행시 파라메터에 클라이언트 환경 정보를 추가하는 메서드
	 * (JSON 문자열로 전달된 파라메터를 사용하는 경우)
	 */
	public static String encode(HttpServletRequest request, String json, String key) throws PluginFreeException {
		try {
			// The JSON pairs are wrapped into the request so the other overload reads them as
			// parameters.
			Map<String, String> map = RequestUtil.parseJson(json);
			HttpServletRequest req = new PluginFreeRequest(request, map);
			return encode(req, key);
		} catch(PluginFreeException e) {
			throw e;
		} catch (Exception e){
			// Only non-PluginFree failures, such as JSON that will not parse, land here, and this
			// overload then returns null instead of the "1||" text.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 소스 코드 실행시 파라메터에 클라이언트 환경 정보를 추가하는 메서드
	 */
	public static String encode(HttpServletRequest req, String key) throws PluginFreeException {
		HttpServletRequest request = null;
		// A request that is already a PluginFreeRequest, such as the one from the JSON overload,
		// is used as is and not wrapped twice.
		if (req instanceof PluginFreeRequest) request = req;
		else request = new PluginFreeRequest(req);

		StringBuilder builder = new StringBuilder();


		try {
			PluginFree.verifyFds(request);

			PluginFree pf = new PluginFree(request);
			PluginFreeDTO dto = pf.get();

			// A key that is not valid hex throws here, and the generic catch below turns that into
			// the "1||" result.
			byte[] keybytes = CipherUtil.makekey(StringUtil.hexDecode(key));
			
			// The field order below is fixed, and "^" separates the slots, so a reader finds each
			// value by its position.
			builder.append("0||");
			builder.append(encrypt(keybytes, dto.getOsTypeCd())).append("^");
			builder.append(encrypt(keybytes, dto.getOsVsnCd())).append("^");
			builder.append(encrypt(keybytes, dto.getOsLocale())).append("^");
			builder.append(encrypt(keybytes, dto.getBwVsnCd())).append("^");
			builder.append(encrypt(keybytes, dto.getHddSrial())).append("^");
			builder.append(encrypt(keybytes, dto.getKeyboardType())).append("^");
			builder.append(encrypt(keybytes, dto.getOsFirewallCd())).append("^");
			builder.append(encrypt(keybytes, dto.getOsRayn())).append("^");
			builder.append(encrypt(keybytes, dto.getIpRmt())).append("^");
			
			builder.append(encrypt(keybytes, dto.getStsKey())).append("^");
			
			builder.append(encrypt(keybytes, dto.getPrxyYn())).append("^");
			builder.append(encrypt(keybytes, dto.getIpPrxyLcal())).append("^");
			builder.append(encrypt(keybytes, dto.getIpPrxy())).append("^");
			builder.append(encrypt(keybytes, dto.getIpVpn())).append("^");
			builder.append(encrypt(keybytes, dto.getIpVpnLcal())).append("^");
			// Three values share one encrypted slot, joined by "|" in the order eth0, eth1, eth2.
			builder.append(encrypt(keybytes, StringUtil.n2b(dto.getIpEth0())+"|"+StringUtil.n2b(dto.getIpEth1())+"|"+StringUtil.n2b(dto.getIpEth2()))).append("^");
			builder.append(encrypt(keybytes, StringUtil.n2b(dto.getMacEth0())+"|"+StringUtil.n2b(dto.getMacEth1())+"|"+StringUtil.n2b(dto.getMacEth2()))).append("^");
			builder.append(encrypt(keybytes, StringUtil.n2b(dto.getUsbSrial1())+"|"+StringUtil.n2b(dto.getUsbSrial2())+"|"+StringUtil.n2b(dto.getUsbSrial3()))).append("^");
			builder.append(encrypt(keybytes, StringUtil.n2b(dto.getUsbNpkiYn1())+"|"+StringUtil.n2b(dto.getUsbNpkiYn2())+"|"+StringUtil.n2b(dto.getUsbNpkiYn3()))).append("^");
			builder.append(encrypt(keybytes, dto.getIpNat()));
		} catch(PluginFreeException e) {
			throw e;
		} catch (Exception e) {
			// Any partly built success text is thrown away, so the caller never gets a mix of
			// "0||" fields and an error.
			builder = new StringBuilder();
			builder.append("1||^^^^^^^^^^^^^^^^^^^");
			e.printStackTrace();
		}

		return builder.toString();
	}

	private static String encrypt(byte[] keybytes, String data) throws InvalidKeyException, ShortBufferException, Exception {
		// A blank value becomes an empty slot, so the separators still line up.
		if (StringUtil.isBlank(data)) return "";
		// UTF-16LE gives two bytes per character, low byte first, so "A" becomes the bytes 41 00.
		byte[] dataBytes = data.getBytes("UTF-16LE");
		// Each ciphertext byte becomes two hex characters in the slot.
		return StringUtil.hexEncode(ARIAWrapper.encrypt(keybytes, dataBytes));
	}

	public static void main(String[] args) {
		HttpServletRequest request = null;
	}
}
