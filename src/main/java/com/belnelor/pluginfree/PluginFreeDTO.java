/*
 * Holds device information collected from a client terminal as a serializable bean: network
 * addresses, proxy, VPN and remote endpoints with their country codes, OS and browser codes,
 * hardware serials, certificate entries and collection metadata. Nearly every field is a plain
 * getter/setter pair with no checks, so null and empty values pass through unchanged. The only
 * derived state is forgeryMac, which the three per-interface forgery setters recompute as the OR
 * of all three flags. toJson renders the fields into one hand-built JSON object string through
 * StringUtil.toJsonValue. toString renders a sectioned, multi-line text report of the raw values,
 * and neither method changes any field.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;

/**
 * Mutable and unsynchronized, so an instance shared across threads needs outside coordination.
 * Array fields are held by reference, so the caller that passes an array in can still change it
 * afterwards.
 */
public class PluginFreeDTO implements Serializable {

	/**
	 * An explicit serialVersionUID keeps the JVM from computing one from the class shape. Already
	 * serialized instances stay readable after compatible edits, such as adding a field, but
	 * removing or retyping fields can still break deserialization.
	 */
	private static final long serialVersionUID = -5183271084787677931L;
	
	/**
	 * Written first in toJson, with no leading comma. toString never prints it.
	 */
	private String borun;
	
	/**
	 * The per-field comments give each value's meaning. Every string here is stored exactly as
	 * set, with no format check on IPs, MACs or country codes.
	 */
	private String ipNat; 				// 단말정보수집 네트워크 정보 > NAT IP
	private String natErrCd; 			// 단말정보수집 네트워크 정보 > NAT IP 획득 에러
	private String natCntryCd;			// 단말정보수집 네트워크 정보 > NAT IP 국가 코드
	private String ipEth0; 				// 단말정보수집 네트워크 정보 > ETH0 IP
	private String ipEth1; 				// 단말정보수집 네트워크 정보 > ETH1 IP
	private String ipEth2; 				// 단말정보수집 네트워크 정보 > ETH2 IP
	private String gipEth0; 			// 단말정보수집 네트워크 정보 > ETH0 Gateway IP
	private String gipEth1; 			// 단말정보수집 네트워크 정보 > ETH1 Gateway IP
	private String gipEth2; 			// 단말정보수집 네트워크 정보 > ETH2 Gateway IP
	private String macEth0; 			// 단말정보수집 네트워크 정보 > ETH0 MAC
	private String macEth1; 			// 단말정보수집 네트워크 정보 > ETH1 MAC
	private String macEth2; 			// 단말정보수집 네트워크 정보 > ETH2 MAC
	private String macLogicalEth0; 		// 단말정보수집 네트워크 정보 > ETH0 Logical MAC
	private String macLogicalEth1; 		// 단말정보수집 네트워크 정보 > ETH1 Logical MAC
	private String macLogicalEth2; 		// 단말정보수집 네트워크 정보 > ETH2 Logical MAC
	private String gMacEth0; 			// 단말정보수집 네트워크 정보 > ETH0 Gateway IP MAC
	private String gMacEth1; 			// 단말정보수집 네트워크 정보 > ETH1 Gateway IP MAC
	private String gMacEth2; 			// 단말정보수집 네트워크 정보 > ETH2 Gateway IP MAC
	/**
	 * The per-interface flags default to false, so an interface that was never reported counts as
	 * not forged in the aggregate below.
	 */
	private boolean forgeryMacEth0 = false;	// 단말정보수집 네트워크 정보 > ETH0 MAC 위변조 여부
	private boolean forgeryMacEth1 = false;	// 단말정보수집 네트워크 정보 > ETH1 MAC 위변조 여부
	private boolean forgeryMacEth2 = false;	// 단말정보수집 네트워크 정보 > ETH2 MAC 위변조 여부
	/**
	 * Has no setter of its own. It changes only inside setForgeryMacEth0, setForgeryMacEth1 and
	 * setForgeryMacEth2, which keep it equal to the OR of the three flags.
	 */
	private boolean forgeryMac = false;	// 단말정보수집 네트워크 정보 > 최종 MAC 위변조 여부
	
	private String prxyYn; 				// 단말정보수집 네트워크 정보 > Proxy 사용 여부
	private String ipPrxyLcal;			// 단말정보수집 네트워크 정보 > Proxy 로컬설정 IP
	private String ipPrxy; 				// 단말정보수집 네트워크 정보 > Proxy IP
	private String cntryPrxyLcal; 		// 단말정보수집 네트워크 정보 > Proxy 로컬설정IP국가코드
	private String cntryPrxy; 			// 단말정보수집 네트워크 정보 > Proxy IP국가코드
	private String vpnYn; 				// 단말정보수집 네트워크 정보 > VPN 사용 여부
	private String ipVpn; 				// 단말정보수집 네트워크 정보 > VPN IP
	private String ipVpnLcal; 			// 단말정보수집 네트워크 정보 > VPN 로컬설정IP
	private String cntryVpn;			// 단말정보수집 네트워크 정보 > VPN IP국가코드
	private String cntryVpnLcal; 		// 단말정보수집 네트워크 정보 > VPN 로컬설정IP국가코드
	private String ipRmt; 				// 단말정보수집 네트워크 정보 > 원격지IP
	private String cntryRmt; 			// 단말정보수집 네트워크 정보 > 원격지IP국가코드
	
	@Deprecated
	private String osCd;
	private String osLocale;
	private String osGuid;
	private String osRayn;
	@Deprecated
	private String osSpvsn;
	private String osVsnCd;
	private String osFirewallCd;
	private String osTypeCd;
	@Deprecated
	private String osPatchsts;
	/**
	 * Printed with the OS details in toString. In toJson it is written right after osPatchsts.
	 */
	private String bootUuid; 			// Boot UUID
	
	@Deprecated
	private String ieVsn;
	@Deprecated
	private String ieDetvsn;
	@Deprecated
	private String iePrdctid;
	
	private String hddMdel;
	private String hddSrial;
	/**
	 * Holds every disk serial, next to the single hddSrial above. It is stored by reference, and
	 * toJson writes it as a JSON array only when it is non-null and non-empty.
	 */
	private String[] hddSrialAll;
	
	private String usbSrial1;
	private String usbNpkiYn1;
	private String usbSrial2;
	private String usbNpkiYn2;
	private String usbSrial3;
	private String usbNpkiYn3;
	
	private String mbSrial;
	private String mbMnft;
	private String mbPrdct;
	private String cpuPrcesnm;
	private String cpuIdnfr;
	private String cpuId;
	
	private String keyboardType;
	@Deprecated
	private String stsDhack;
	@Deprecated
	private String stsKey;
	private String bwVsnCd;
	private String ipEtc;
	private boolean remoteDesktop = false;
	private String efdsVersion;
	@Deprecated
	private String efdsYn;
	private String logYn;
	/**
	 * A primitive int, so an unset value reads as 0. toJson writes it as an unquoted JSON number.
	 */
	private int elapsedTime;
	private String totalHash; 
	/**
	 * A plain string paired with totalHash. Nothing in this class compares the two.
	 */
	private String totalHashYn;
	private String executeYn;
	private String httpReferer;
	private String remark;
	/**
	 * Starts as "00", so it is emitted even when no caller sets it. Nothing ties it to the
	 * remoteDesktop boolean above, so callers must keep the two consistent themselves.
	 */
	private String remoteDesktopCode = "00";
	
	/**
	 * Like remoteDesktop, the boolean and its code are set independently. toJson writes the
	 * boolean unquoted and the code quoted.
	 */
	private boolean virtualOs = false;
	private String virtualOsCode = "00";
	/**
	 * Emitted in toJson as a quoted string value, not as nested JSON, even if it holds structured
	 * text.
	 */
	private String additionalData;
	/**
	 * Stored by reference like hddSrialAll. toJson writes it as the last key of the object, and
	 * only when it is non-null and non-empty.
	 */
	private String[] diskDeviceIds;
	
	/**
	 * The explicit null matches the default. Every reader of this array checks for null and length
	 * before using it.
	 */
	private String[] certInfo = null;	// 단말정보수집 인증서 정보

	public String getBorun() {
		return borun;
	}

	public void setBorun(String borun) {
		this.borun = borun;
	}
	
	public String getBootUuid() {
		return this.bootUuid;
	}
	
	public void setBootUuid(String bootUuid) {
		this.bootUuid = bootUuid;
	}
	
	public String getEfdsVersion() {
		return efdsVersion;
	}

	public void setEfdsVersion(String efdsVersion) {
		this.efdsVersion = efdsVersion;
	}

	@Deprecated
	public String getEfdsYn() {
		return efdsYn;
	}
	
	@Deprecated
	public void setEfdsYn(String efdsYn) {
		this.efdsYn = efdsYn;
	}
	
	@Deprecated
	public String getOsPatchsts() {
		return osPatchsts;
	}

	@Deprecated
	public void setOsPatchsts(String osPatchsts) {
		this.osPatchsts = osPatchsts;
	}

	public String getOsTypeCd() {
		return osTypeCd;
	}

	public void setOsTypeCd(String osTypeCd) {
		this.osTypeCd = osTypeCd;
	}

	public String getOsVsnCd() {
		return osVsnCd;
	}

	public void setOsVsnCd(String osVsnCd) {
		this.osVsnCd = osVsnCd;
	}
	
	/**
	 * <p>설명 : 브라우저 버전코드</p>
	 */
	public String getBwVsnCd() {
		return bwVsnCd;
	}

	/**
	 * <p>설명 : 브라우저 버전코드</p>
	 */
	public void setBwVsnCd(String bwVsn) {
		// The parameter name differs from the field, but the value is stored unchanged.
		this.bwVsnCd = bwVsn;
	}

	/**
	 * <p>설명 : NAT IP</p>
	 */
	public String getIpNat() {
		return ipNat;
	}

	/**
	 * <p>설명 : [단말정보수집 네트워크 정보 > NAT IP] </p>
	 * @param ipNat <p>NAT IP</p>
	 */
	public void setIpNat(String ipNat) {
		this.ipNat = ipNat;
	}
	
	public String getNatErrCd() {
		return natErrCd;
	}

	public void setNatErrCd(String natErrCd) {
		this.natErrCd = natErrCd;
	}

	public String getIpEth0() {
		return ipEth0;
	}

	public void setIpEth0(String ipEth0) {
		this.ipEth0 = ipEth0;
	}

	public String getIpEth1() {
		return ipEth1;
	}

	public void setIpEth1(String ipEth1) {
		this.ipEth1 = ipEth1;
	}

	public String getIpEth2() {
		return ipEth2;
	}

	public void setIpEth2(String ipEth2) {
		this.ipEth2 = ipEth2;
	}

	public String getGipEth0() {
		return gipEth0;
	}

	public void setGipEth0(String gipEth0) {
		this.gipEth0 = gipEth0;
	}

	public String getGipEth1() {
		return gipEth1;
	}

	public void setGipEth1(String gipEth1) {
		this.gipEth1 = gipEth1;
	}

	public String getGipEth2() {
		return gipEth2;
	}

	public void setGipEth2(String gipEth2) {
		this.gipEth2 = gipEth2;
	}

	public String getMacEth0() {
		return macEth0;
	}

	public void setMacEth0(String macEth0) {
		this.macEth0 = macEth0;
	}

	public String getMacEth1() {
		return macEth1;
	}

	public void setMacEth1(String macEth1) {
		this.macEth1 = macEth1;
	}

	public String getMacEth2() {
		return macEth2;
	}

	public void setMacEth2(String macEth2) {
		this.macEth2 = macEth2;
	}

	public String getMacLogicalEth0() {
		return macLogicalEth0;
	}

	public void setMacLogicalEth0(String macLogicalEth0) {
		this.macLogicalEth0 = macLogicalEth0;
	}

	public String getMacLogicalEth1() {
		return macLogicalEth1;
	}

	public void setMacLogicalEth1(String macLogicalEth1) {
		this.macLogicalEth1 = macLogicalEth1;
	}

	public String getMacLogicalEth2() {
		return macLogicalEth2;
	}

	public void setMacLogicalEth2(String macLogicalEth2) {
		this.macLogicalEth2 = macLogicalEth2;
	}

	public String getPrxyYn() {
		return prxyYn;
	}

	public void setPrxyYn(String prxyYn) {
		this.prxyYn = prxyYn;
	}

	public String getIpPrxyLcal() {
		return ipPrxyLcal;
	}

	public void setIpPrxyLcal(String ipPrxyLcal) {
		this.ipPrxyLcal = ipPrxyLcal;
	}

	public String getIpPrxy() {
		return ipPrxy;
	}

	public void setIpPrxy(String ipPrxy) {
		this.ipPrxy = ipPrxy;
	}

	public String getVpnYn() {
		return vpnYn;
	}

	public void setVpnYn(String vpnYn) {
		this.vpnYn = vpnYn;
	}

	public String getIpVpn() {
		return ipVpn;
	}

	public void setIpVpn(String ipVpn) {
		this.ipVpn = ipVpn;
	}

	public String getIpVpnLcal() {
		return ipVpnLcal;
	}

	public void setIpVpnLcal(String ipVpnLcal) {
		this.ipVpnLcal = ipVpnLcal;
	}
	
	/**
	 * <p>설명 : 원격지 IP</p>
	 */
	public String getIpRmt() {
		return ipRmt;
	}

	public void setIpRmt(String ipRmt) {
		this.ipRmt = ipRmt;
	}

	@Deprecated
	public String getOsCd() {
		return osCd;
	}

	@Deprecated
	public void setOsCd(String osCd) {
		this.osCd = osCd;
	}

	/**
	 * <p>설명 : 언어팩 code</p>
	 */
	public String getOsLocale() {
		return osLocale;
	}

	/**
	 * <p>설명 : 언어팩 code</p>
	 */
	public void setOsLocale(String osLangCd) {
		// The parameter is named osLangCd, yet it is assigned directly to osLocale.
		this.osLocale = osLangCd;
	}

	public String getOsGuid() {
		return osGuid;
	}

	public void setOsGuid(String osGuid) {
		this.osGuid = osGuid;
	}

	public String getOsRayn() {
		return osRayn;
	}

	public void setOsRayn(String osRayn) {
		this.osRayn = osRayn;
	}

	@Deprecated
	public String getOsSpvsn() {
		return osSpvsn;
	}

	@Deprecated
	public void setOsSpvsn(String osSpvsn) {
		this.osSpvsn = osSpvsn;
	}

	public String getOsFirewallCd() {
		return osFirewallCd;
	}

	public void setOsFirewallCd(String osFirewallCd) {
		this.osFirewallCd = osFirewallCd;
	}

	@Deprecated
	public String getIeVsn() {
		return ieVsn;
	}

	@Deprecated
	public void setIeVsn(String ieVsn) {
		this.ieVsn = ieVsn;
	}

	@Deprecated
	public String getIeDetvsn() {
		return ieDetvsn;
	}

	@Deprecated
	public void setIeDetvsn(String ieDetvsn) {
		this.ieDetvsn = ieDetvsn;
	}

	@Deprecated
	public String getIePrdctid() {
		return iePrdctid;
	}

	@Deprecated
	public void setIePrdctid(String iePrdctid) {
		this.iePrdctid = iePrdctid;
	}

	public String getHddMdel() {
		return hddMdel;
	}

	public void setHddMdel(String hddMdel) {
		this.hddMdel = hddMdel;
	}

	public String getHddSrial() {
		return hddSrial;
	}

	public void setHddSrial(String hddSrial) {
		this.hddSrial = hddSrial;
	}

	public String getUsbSrial1() {
		return usbSrial1;
	}

	public void setUsbSrial1(String usbSrial1) {
		this.usbSrial1 = usbSrial1;
	}

	public String getUsbNpkiYn1() {
		return usbNpkiYn1;
	}

	public void setUsbNpkiYn1(String usbNpkiYn1) {
		this.usbNpkiYn1 = usbNpkiYn1;
	}

	public String getUsbSrial2() {
		return usbSrial2;
	}

	public void setUsbSrial2(String usbSrial2) {
		this.usbSrial2 = usbSrial2;
	}

	public String getUsbNpkiYn2() {
		return usbNpkiYn2;
	}

	public void setUsbNpkiYn2(String usbNpkiYn2) {
		this.usbNpkiYn2 = usbNpkiYn2;
	}

	public String getUsbSrial3() {
		return usbSrial3;
	}

	public void setUsbSrial3(String usbSrial3) {
		this.usbSrial3 = usbSrial3;
	}

	public String getUsbNpkiYn3() {
		return usbNpkiYn3;
	}

	public void setUsbNpkiYn3(String usbNpkiYn3) {
		this.usbNpkiYn3 = usbNpkiYn3;
	}

	public String getMbSrial() {
		return mbSrial;
	}

	public void setMbSrial(String mbSrial) {
		this.mbSrial = mbSrial;
	}

	public String getMbMnft() {
		return mbMnft;
	}

	public void setMbMnft(String mbMnft) {
		this.mbMnft = mbMnft;
	}

	public String getMbPrdct() {
		return mbPrdct;
	}

	public void setMbPrdct(String mbPrdct) {
		this.mbPrdct = mbPrdct;
	}

	public String getCpuPrcesnm() {
		return cpuPrcesnm;
	}

	public void setCpuPrcesnm(String cpuPrcesnm) {
		this.cpuPrcesnm = cpuPrcesnm;
	}

	public String getCpuIdnfr() {
		return cpuIdnfr;
	}

	public void setCpuIdnfr(String cpuIdnfr) {
		this.cpuIdnfr = cpuIdnfr;
	}

	public String getCpuId() {
		return cpuId;
	}

	public void setCpuId(String cpuId) {
		this.cpuId = cpuId;
	}

	public String getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(String keyboardType) {
		this.keyboardType = keyboardType;
	}

	@Deprecated
	public String getStsDhack() {
		return stsDhack;
	}

	@Deprecated
	public void setStsDhack(String stsDhack) {
		this.stsDhack = stsDhack;
	}

	@Deprecated
	public String getStsKey() {
		return stsKey;
	}

	@Deprecated
	public void setStsKey(String stsKey) {
		this.stsKey = stsKey;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getLogYn() {
		return logYn;
	}

	public void setLogYn(String logYn) {
		this.logYn = logYn;
	}

	public String getIpEtc() {
		return ipEtc;
	}

	public void setIpEtc(String ipEtc) {
		this.ipEtc = ipEtc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTotalHash() {
		return totalHash;
	}

	public void setTotalHash(String totalHash) {
		this.totalHash = totalHash;
	}

	public String getTotalHashYn() {
		return totalHashYn;
	}

	public void setTotalHashYn(String totalHashYn) {
		this.totalHashYn = totalHashYn;
	}

	public String getExecuteYn() {
		return executeYn;
	}

	public void setExecuteYn(String executeYn) {
		this.executeYn = executeYn;
	}

	public void setHttpReferer(String httpReferer) {
		this.httpReferer = httpReferer;
	}

	public String getHttpReferer() {
		return httpReferer;
	}

	public String[] getHddSrialAll() {
		// Returns the internal array itself, so changing an element through the result changes
		// what toJson and toString later emit.
		return hddSrialAll;
	}

	public void setHddSrialAll(String[] hddSrialAll) {
		// Keeps the caller's array without copying it. A null or empty array makes toJson omit the
		// hddSrialAll key and makes toString print a count of 0.
		this.hddSrialAll = hddSrialAll;
	}

	public boolean isForgeryMacEth0() {
		return forgeryMacEth0;
	}

	public void setForgeryMacEth0(boolean forgeryMacEth0) {
		// Each forgery setter recomputes the aggregate from all three flags, not just the one
		// being set, so clearing one flag cannot leave a stale true. For example, after
		// setForgeryMacEth0(true) and setForgeryMacEth1(true), calling setForgeryMacEth0(false)
		// still leaves forgeryMac true because eth1 is set.
		this.forgeryMacEth0 = forgeryMacEth0;
		// The recompute must come after the assignment above. Otherwise the OR would read the old
		// value of forgeryMacEth0.
		this.forgeryMac = this.forgeryMacEth0 || this.forgeryMacEth1 || this.forgeryMacEth2;
	}

	public boolean isForgeryMacEth1() {
		return forgeryMacEth1;
	}

	public void setForgeryMacEth1(boolean forgeryMacEth1) {
		// Same pattern as setForgeryMacEth0: store the flag, then OR all three into forgeryMac.
		this.forgeryMacEth1 = forgeryMacEth1;
		this.forgeryMac = this.forgeryMacEth0 || this.forgeryMacEth1 || this.forgeryMacEth2;
	}

	public boolean isForgeryMacEth2() {
		return forgeryMacEth2;
	}

	public void setForgeryMacEth2(boolean forgeryMacEth2) {
		// Same pattern as the other two setters, so setting the flags in any order gives the same
		// aggregate.
		this.forgeryMacEth2 = forgeryMacEth2;
		this.forgeryMac = this.forgeryMacEth0 || this.forgeryMacEth1 || this.forgeryMacEth2;
	}

	/**
	 * <p>설명 : MAC 위변조 통합 여부</p>
	 */
	public boolean isForgeryMac() {
		// Only reflects flags set through the three setters. With none called it returns false,
		// because all three defaults are false.
		return forgeryMac;
	}

	public void setRemoteDesktop(boolean remoteDesktop) {
		// Only the boolean changes here. remoteDesktopCode keeps whatever value it had, "00" by
		// default.
		this.remoteDesktop = remoteDesktop;
	}

	/**
	 * <p>설명 : 원격 데스크톱 접속 여부</p> 
	 */
	public boolean isRemoteDesktop() {
		return remoteDesktop;
	}

	public String getRemoteDesktopCode() {
		return remoteDesktopCode;
	}

	public void setRemoteDesktopCode(String remoteDesktopCode) {
		this.remoteDesktopCode = remoteDesktopCode;
	}

	public String getVirtualOsCode() {
		return virtualOsCode;
	}

	public void setVirtualOsCode(String virtualOsCode) {
		this.virtualOsCode = virtualOsCode;
	}

	/**
	 * <p>설명 : 가상운영체제 접속여부</p> 
	 */
	public boolean isVirtualOs() {
		return virtualOs;
	}

	public void setVirtualOs(boolean virtualOs) {
		// Only the boolean changes here. virtualOsCode is left untouched.
		this.virtualOs = virtualOs;
	}

	public String getNatCntryCd() {
		return natCntryCd;
	}

	public void setNatCntryCd(String natCntryCd) {
		this.natCntryCd = natCntryCd;
	}

	public String getCntryPrxyLcal() {
		return cntryPrxyLcal;
	}

	public void setCntryPrxyLcal(String cntryPrxyLcal) {
		this.cntryPrxyLcal = cntryPrxyLcal;
	}

	public String getCntryPrxy() {
		return cntryPrxy;
	}

	public void setCntryPrxy(String cntryPrxy) {
		this.cntryPrxy = cntryPrxy;
	}
	
	public String getCntryVpn() {
		return cntryVpn;
	}
	
	public void setCntryVpn(String cntryVpn) {
		this.cntryVpn = cntryVpn;
	}
	
	public String getCntryVpnLcal() {
		return cntryVpnLcal;
	}
	
	public void setCntryVpnLcal(String cntryVpnLcal) {
		this.cntryVpnLcal = cntryVpnLcal;
	}
	
	public String getCntryRmt() {
		return cntryRmt;
	}
	
	public void setCntryRmt(String cntryRmt) {
		this.cntryRmt = cntryRmt;
	}
	
	public void setCertInfo(String[] certInfo) {
		// Stores the array reference directly. toJson writes the certInfo key only if the array is
		// non-null and has at least one element.
		this.certInfo = certInfo;
	}
	
	public String[] getCertInfo() {
		return this.certInfo;
	}
	
	public void setAdditionalData(String additionalData) {
		this.additionalData = additionalData;
	}

	public String getAdditionalData() {
		return this.additionalData;
	}

	public String getGMacEth0() {
		return gMacEth0;
	}

	public void setGMacEth0(String gMacEth0) {
		this.gMacEth0 = gMacEth0;
	}

	public String getGMacEth1() {
		return gMacEth1;
	}

	public void setGMacEth1(String gMacEth1) {
		this.gMacEth1 = gMacEth1;
	}

	public String getGMacEth2() {
		return gMacEth2;
	}

	public void setGMacEth2(String gMacEth2) {
		this.gMacEth2 = gMacEth2;
	}

	public String[] getDiskDeviceIds() {
		return diskDeviceIds;
	}
	
	public void setDiskDeviceIds(String[] diskDeviceIds) {
		// Stores the reference without copying. A later change to the caller's array shows up in
		// both output methods.
		this.diskDeviceIds = diskDeviceIds;
	}
	
	/**
	 * 내부 설정된 값들로 JSON 생성을 위한 기능 제공
	 */
	public String toJson()
	{
		// The object is built by string concatenation. Every string value goes through
		// StringUtil.toJsonValue and is then wrapped in double quotes, so the exact characters
		// written inside the quotes depend on that helper.
		StringBuilder outputStr = new StringBuilder();
		
		/////////// start ////////////
		outputStr.append("{");
		
		// borun is the only pair written without a leading ", ", because every later append starts
		// with a comma. If the key order changes, the new first key must drop its comma, or the
		// output will start with "{,".
		outputStr.append("\"borun\" : \"" + StringUtil.toJsonValue(borun) + "\"");
		outputStr.append(", \"ipNat\" : \"" + StringUtil.toJsonValue(ipNat) + "\"");
		outputStr.append(", \"natErrCd\" : \"" + StringUtil.toJsonValue(natErrCd) + "\"");
		outputStr.append(", \"natCntryCd\" : \"" + StringUtil.toJsonValue(natCntryCd) + "\"");
		outputStr.append(", \"ipEth0\" : \"" + StringUtil.toJsonValue(ipEth0) + "\"");
		outputStr.append(", \"ipEth1\" : \"" + StringUtil.toJsonValue(ipEth1) + "\"");
		outputStr.append(", \"ipEth2\" : \"" + StringUtil.toJsonValue(ipEth2) + "\"");
		outputStr.append(", \"gipEth0\" : \"" + StringUtil.toJsonValue(gipEth0) + "\"");
		outputStr.append(", \"gipEth1\" : \"" + StringUtil.toJsonValue(gipEth1) + "\"");
		outputStr.append(", \"gipEth2\" : \"" + StringUtil.toJsonValue(gipEth2) + "\"");
		outputStr.append(", \"macEth0\" : \"" + StringUtil.toJsonValue(macEth0) + "\"");
		outputStr.append(", \"macEth1\" : \"" + StringUtil.toJsonValue(macEth1) + "\"");
		outputStr.append(", \"macEth2\" : \"" + StringUtil.toJsonValue(macEth2) + "\"");
		
		outputStr.append(", \"macLogicalEth0\" : \"" + StringUtil.toJsonValue(macLogicalEth0) + "\"");
		outputStr.append(", \"macLogicalEth1\" : \"" + StringUtil.toJsonValue(macLogicalEth1) + "\"");
		outputStr.append(", \"macLogicalEth2\" : \"" + StringUtil.toJsonValue(macLogicalEth2) + "\"");
		outputStr.append(", \"gMacEth0\" : \"" + StringUtil.toJsonValue(gMacEth0) + "\"");
		outputStr.append(", \"gMacEth1\" : \"" + StringUtil.toJsonValue(gMacEth1) + "\"");
		outputStr.append(", \"gMacEth2\" : \"" + StringUtil.toJsonValue(gMacEth2) + "\"");
		
		// Booleans are written unquoted. Java's string conversion produces true or false, which
		// are valid JSON literals.
		outputStr.append(", \"forgeryMacEth0\" : " + forgeryMacEth0 + "");
		outputStr.append(", \"forgeryMacEth1\" : " + forgeryMacEth1 + "");
		outputStr.append(", \"forgeryMacEth2\" : " + forgeryMacEth2 + "");
		outputStr.append(", \"forgeryMac\" : " + forgeryMac + "");
		
		// 인증서 정보
		if(certInfo != null && certInfo.length > 0) {
			outputStr.append(", \"certInfo\" : [");
			for(int ii=0; ii < certInfo.length; ii++) {
				// The separator goes before every element except the first. For certInfo {"a","b"}
				// the loop yields , "certInfo" : ["a", "b"], with each element first passed
				// through toJsonValue.
				if(ii > 0) {
					outputStr.append(", ");
				}
				outputStr.append("\"" + StringUtil.toJsonValue(certInfo[ii]) + "\"");
			}
			outputStr.append("]");
		}
		
		// The proxy, VPN and remote keys follow the optional certInfo block. Each still starts
		// with ", ", so the object stays well formed whether or not certInfo was written.
		outputStr.append(", \"prxyYn\" : \"" + StringUtil.toJsonValue(prxyYn) + "\"");
		outputStr.append(", \"ipPrxyLcal\" : \"" + StringUtil.toJsonValue(ipPrxyLcal) + "\"");
		outputStr.append(", \"ipPrxy\" : \"" + StringUtil.toJsonValue(ipPrxy) + "\"");
		outputStr.append(", \"cntryPrxyLcal\" : \"" + StringUtil.toJsonValue(cntryPrxyLcal) + "\"");
		outputStr.append(", \"cntryPrxy\" : \"" + StringUtil.toJsonValue(cntryPrxy) + "\"");
		outputStr.append(", \"vpnYn\" : \"" + StringUtil.toJsonValue(vpnYn) + "\"");
		outputStr.append(", \"ipVpn\" : \"" + StringUtil.toJsonValue(ipVpn) + "\"");
		outputStr.append(", \"ipVpnLcal\" : \"" + StringUtil.toJsonValue(ipVpnLcal) + "\"");
		outputStr.append(", \"cntryVpn\" : \"" + StringUtil.toJsonValue(cntryVpn) + "\"");
		outputStr.append(", \"cntryVpnLcal\" : \"" + StringUtil.toJsonValue(cntryVpnLcal) + "\"");
		outputStr.append(", \"ipRmt\" : \"" + StringUtil.toJsonValue(ipRmt) + "\"");
		outputStr.append(", \"cntryRmt\" : \"" + StringUtil.toJsonValue(cntryRmt) + "\"");
		// Deprecated OS fields such as osCd, osSpvsn and osPatchsts are still written, as
		// null-handled strings, in the middle of the current ones.
		outputStr.append(", \"osCd\" : \"" + StringUtil.toJsonValue(osCd) + "\"");
		outputStr.append(", \"osLocale\" : \"" + StringUtil.toJsonValue(osLocale) + "\"");
		outputStr.append(", \"osGuid\" : \"" + StringUtil.toJsonValue(osGuid) + "\"");
		outputStr.append(", \"osRayn\" : \"" + StringUtil.toJsonValue(osRayn) + "\"");
		outputStr.append(", \"osSpvsn\" : \"" + StringUtil.toJsonValue(osSpvsn) + "\"");
		outputStr.append(", \"osVsnCd\" : \"" + StringUtil.toJsonValue(osVsnCd) + "\"");
		outputStr.append(", \"osFirewallCd\" : \"" + StringUtil.toJsonValue(osFirewallCd) + "\"");
		outputStr.append(", \"osTypeCd\" : \"" + StringUtil.toJsonValue(osTypeCd) + "\"");
		outputStr.append(", \"osPatchsts\" : \"" + StringUtil.toJsonValue(osPatchsts) + "\"");
		outputStr.append(", \"bootUuid\" : \"" + StringUtil.toJsonValue(bootUuid) + "\"");
		
		// The three deprecated browser fields are still emitted. A caller that never sets them
		// gets whatever toJsonValue returns for null.
		outputStr.append(", \"ieVsn\" : \"" + StringUtil.toJsonValue(ieVsn) + "\"");
		outputStr.append(", \"ieDetvsn\" : \"" + StringUtil.toJsonValue(ieDetvsn) + "\"");
		outputStr.append(", \"iePrdctid\" : \"" + StringUtil.toJsonValue(iePrdctid) + "\"");

		// 하드웨어 정보
		outputStr.append(", \"hddMdel\" : \"" + StringUtil.toJsonValue(hddMdel) + "\"");
		outputStr.append(", \"hddSrial\" : \"" + StringUtil.toJsonValue(hddSrial) + "\"");
		
		// 하드웨어 시리얼...
		if(hddSrialAll != null && hddSrialAll.length > 0) {
			outputStr.append(", \"hddSrialAll\" : [");
			for(int ii=0; ii < hddSrialAll.length; ii++) {
				// The comma goes before elements 1 and later. For one serial the result is ["x"],
				// with no separator.
				if(ii > 0) {
					outputStr.append(", ");
				}
				outputStr.append("\"" + StringUtil.toJsonValue(hddSrialAll[ii]) + "\"");
			}
			outputStr.append("]");
		}
		
		outputStr.append(", \"usbSrial1\" : \"" + StringUtil.toJsonValue(usbSrial1) + "\"");
		outputStr.append(", \"usbNpkiYn1\" : \"" + StringUtil.toJsonValue(usbNpkiYn1) + "\"");
		outputStr.append(", \"usbSrial2\" : \"" + StringUtil.toJsonValue(usbSrial2) + "\"");
		outputStr.append(", \"usbNpkiYn2\" : \"" + StringUtil.toJsonValue(usbNpkiYn2) + "\"");
		outputStr.append(", \"usbSrial3\" : \"" + StringUtil.toJsonValue(usbSrial3) + "\"");
		outputStr.append(", \"usbNpkiYn3\" : \"" + StringUtil.toJsonValue(usbNpkiYn3) + "\"");
		
		outputStr.append(", \"mbSrial\" : \"" + StringUtil.toJsonValue(mbSrial) + "\"");
		outputStr.append(", \"mbMnft\" : \"" + StringUtil.toJsonValue(mbMnft) + "\"");
		outputStr.append(", \"mbPrdct\" : \"" + StringUtil.toJsonValue(mbPrdct) + "\"");
		
		outputStr.append(", \"cpuPrcesnm\" : \"" + StringUtil.toJsonValue(cpuPrcesnm) + "\"");
		outputStr.append(", \"cpuIdnfr\" : \"" + StringUtil.toJsonValue(cpuIdnfr) + "\"");
		outputStr.append(", \"cpuId\" : \"" + StringUtil.toJsonValue(cpuId) + "\"");
		
		outputStr.append(", \"keyboardType\" : \"" + StringUtil.toJsonValue(keyboardType) + "\"");
		
		// stsDhack and stsKey are deprecated but still written as strings between keyboardType and
		// bwVsnCd.
		outputStr.append(", \"stsDhack\" : \"" + StringUtil.toJsonValue(stsDhack) + "\"");
		outputStr.append(", \"stsKey\" : \"" + StringUtil.toJsonValue(stsKey) + "\"");
		outputStr.append(", \"bwVsnCd\" : \"" + StringUtil.toJsonValue(bwVsnCd) + "\"");
		outputStr.append(", \"ipEtc\" : \"" + StringUtil.toJsonValue(ipEtc) + "\"");
		// Written as an unquoted boolean, unlike remoteDesktopCode further down, which is a quoted
		// string.
		outputStr.append(", \"remoteDesktop\" : " + remoteDesktop + "");
		outputStr.append(", \"efdsVersion\" : \"" + StringUtil.toJsonValue(efdsVersion) + "\"");
		outputStr.append(", \"efdsYn\" : \"" + StringUtil.toJsonValue(efdsYn) + "\"");
		outputStr.append(", \"logYn\" : \"" + StringUtil.toJsonValue(logYn) + "\"");
		// The only numeric value in the object, written unquoted. For example, 1500 becomes
		// "elapsedTime" : 1500.
		outputStr.append(", \"elapsedTime\" : " + elapsedTime + "");
		outputStr.append(", \"totalHash\" : \"" + StringUtil.toJsonValue(totalHash) + "\"");
		outputStr.append(", \"totalHashYn\" : \"" + StringUtil.toJsonValue(totalHashYn) + "\"");
		outputStr.append(", \"executeYn\" : \"" + StringUtil.toJsonValue(executeYn) + "\"");
		outputStr.append(", \"httpReferer\" : \"" + StringUtil.toJsonValue(httpReferer) + "\"");
		outputStr.append(", \"remark\" : \"" + StringUtil.toJsonValue(remark) + "\"");
		outputStr.append(", \"remoteDesktopCode\" : \"" + StringUtil.toJsonValue(remoteDesktopCode) + "\""); 
		// Written as an unquoted boolean next to its quoted code string, matching the
		// remoteDesktop pair.
		outputStr.append(", \"virtualOs\" : " + virtualOs + "");
		outputStr.append(", \"virtualOsCode\" : \"" + StringUtil.toJsonValue(virtualOsCode) + "\"");
		outputStr.append(", \"additionalData\" : \"" + StringUtil.toJsonValue(additionalData) + "\"");
		
		// diskDeviceIds is the last optional key. When it is skipped, the closing brace follows
		// additionalData directly, so the object stays valid either way.
		if(diskDeviceIds != null && diskDeviceIds.length > 0) {
			outputStr.append(", \"diskDeviceIds\" : [");
			for(int ii=0; ii < diskDeviceIds.length; ii++) {
				if(ii > 0) {
					outputStr.append(", ");
				}
				// Each device id is quoted and passed through toJsonValue individually, as in the
				// other two arrays.
				outputStr.append("\"" + StringUtil.toJsonValue(diskDeviceIds[ii]) + "\"");
			}
			outputStr.append("]");
		}
		
		/////////// end ////////////
		outputStr.append("}");
		
		// Returns a single-line string with no whitespace except the spaces the format strings add
		// around colons and after commas.
		return outputStr.toString();
	}
	

	@Override
	public String toString() {
		// Values are concatenated raw, without toJsonValue, so a null field prints as the text
		// null through Java string conversion. Labels are Korean and fixed, so a change to a label
		// changes the output seen by anything that parses this text.
		StringBuffer sb = new StringBuffer();
		
		// 단말정보수집 네트워크 정보
		sb.append("------- 단말정보수집 네트워크 정보 -------\n");
		// The network section lists the fields in a slightly different order from toJson, for
		// example each proxy IP printed before its local-setting IP, and it leaves out borun.
		sb.append("NAT IP : " + ipNat + "\n");
		sb.append("NAT IP 획득 에러 코드 : " + natErrCd + "\n");
		sb.append("NAT IP 국가 코드 : " + natCntryCd + "\n");			
		sb.append("ETH0 IP : " + ipEth0 + "\n");
		sb.append("ETH1 IP : " + ipEth1 + "\n");
		sb.append("ETH2 IP : " + ipEth2 + "\n");
		sb.append("ETH0 GATEWAY IP : " + gipEth0 + "\n");
		sb.append("ETH1 GATEWAY IP : " + gipEth1 + "\n");
		sb.append("ETH2 GATEWAY IP : " + gipEth2 + "\n");
		sb.append("ETH0 MAC : " + macEth0 + "\n");
		sb.append("ETH1 MAC : " + macEth1 + "\n");
		sb.append("ETH2 MAC : " + macEth2 + "\n");
		sb.append("ETH0 MAC(Logical) : " + macLogicalEth0 + "\n");
		sb.append("ETH1 MAC(Logical) : " + macLogicalEth1 + "\n");
		sb.append("ETH2 MAC(Logical) : " + macLogicalEth2 + "\n");
		
		sb.append("ETH0 MAC(GATEWAY) : " + gMacEth0 + "\n");
		sb.append("ETH1 MAC(GATEWAY) : " + gMacEth1 + "\n");
		sb.append("ETH2 MAC(GATEWAY) : " + gMacEth2 + "\n");		
		sb.append("Proxy 사용 여부 : " + prxyYn + "\n");
		sb.append("Proxy IP : " + ipPrxy + "\n");
		sb.append("Proxy IP 국가코드 : " + cntryPrxy + "\n");
		sb.append("Proxy 로컬설정 IP : " + ipPrxyLcal + "\n");
		sb.append("Proxy 로컬설정 IP 국가코드 : " + cntryPrxyLcal + "\n");
		sb.append("VPN 사용 여부 : " + vpnYn + "\n");
		sb.append("VPN IP : " + ipVpn + "\n");
		sb.append("VPN IP 국가코드 : " + cntryVpn + "\n");
		sb.append("VPN 로컬설정 IP : " + ipVpnLcal + "\n");
		sb.append("VPN 로컬설정 IP 국가코드 : " + cntryVpnLcal + "\n");
		sb.append("원격지 IP : " + ipRmt + "\n");
		sb.append("원격지 IP 국가코드 : " + cntryRmt + "\n");
		
		// A blank line separates each section. Each section opens with a dashed header line.
		sb.append("\n");
		
		// 단말정보수집 소프트웨어 정보
		sb.append("------- 단말정보수집 소프트웨어 정보 -------\n");
		sb.append("운영체제 언어팩 코드 : " + osLocale + "\n");
		sb.append("운영체제 식별정보 : " + osGuid + "\n");
		sb.append("운영체제 버전 : " + osVsnCd + "\n");
		sb.append("운영체제 구분 코드 : " + osTypeCd + "\n");
		sb.append("운영체제 부트 UUID : " + bootUuid + "\n");
		
		sb.append("브라우저 버전코드 : " + bwVsnCd + "\n");
		
		sb.append("\n");
		
		// 단말정보수집 하드웨어 정보
		sb.append("------- 단말정보수집 하드웨어 정보 -------\n");
		sb.append("HDD 모델 : " + hddMdel + "\n");
		sb.append("HDD 시리얼 : " + hddSrial + "\n");
		
		// Unlike toJson, which omits the key, toString always prints a count. A null array and an
		// empty array both produce the same "0 개" line.
		if(hddSrialAll != null && hddSrialAll.length > 0) {
			sb.append("HDD 개수 : " + hddSrialAll.length + " 개\n");
			for(int ii=0; ii < hddSrialAll.length; ii++) {
				// Entries are numbered from 1 by adding 1 to the loop index. Two serials print as
				// "HDD 시리얼 1" and "HDD 시리얼 2", followed by their raw values.
				sb.append("HDD 시리얼 " + (ii+1) + " : " + hddSrialAll[ii] + "\n");
			}
		}
		else {
			sb.append("HDD 개수 : 0 개\n");
		}
		
		// The three USB slots print in order, each serial followed by its NPKI flag under the same
		// repeated label, so position alone tells the slots' flags apart.
		sb.append("USB 시리얼1 : " + usbSrial1 + "\n");
		sb.append("USB NPKI 폴더 여부 : " + usbNpkiYn1 + "\n");
		sb.append("USB 시리얼2 : " + usbSrial2 + "\n");
		sb.append("USB NPKI 폴더 여부 : " + usbNpkiYn2 + "\n");
		sb.append("USB 시리얼3 : " + usbSrial3 + "\n");
		sb.append("USB NPKI 폴더 여부 : " + usbNpkiYn3 + "\n");
		sb.append("마더보드 시리얼 : " + mbSrial + "\n");
		sb.append("마더보드 제조업체 : " + mbMnft + "\n");
		sb.append("마더보드 PRODUCT : " + mbPrdct + "\n");
		sb.append("CPU 프로세스명 : " + cpuPrcesnm + "\n");
		sb.append("CPU 식별자 : " + cpuIdnfr + "\n");
		sb.append("CPU ID : " + cpuId + "\n");
		sb.append("키보드 타입 코드 : " + keyboardType + "\n");
		
		// The disk device id list uses the same count-then-items layout as the HDD serials, with
		// the zero case printed explicitly.
		if(diskDeviceIds != null && diskDeviceIds.length > 0) {
			sb.append("하드웨어 ( Disk Device ID ) 개수 : " + diskDeviceIds.length + " 개\n");
			for(int ii=0; ii < diskDeviceIds.length; ii++) {
				sb.append("하드웨어 ( Disk Device ID ) " + (ii+1) + " : " + diskDeviceIds[ii] + "\n");
			}
		}
		else {
			sb.append("하드웨어 ( Disk Device ID ) 개수 : 0 개\n");
		}
		
		sb.append("\n");
		
		// 단말정보수집 보안 정보
		sb.append("------- 단말정보수집 보안 정보 -------\n");
		// The security section gathers values that toJson scatters across the object, such as
		// osRayn, the firewall code, the remote desktop and virtual OS pairs, and the MAC forgery
		// flags.
		sb.append("운영체제 원격접속허용여부 : " + osRayn + "\n");
		sb.append("운영체제 방화벽 설정 코드 : " + osFirewallCd + "\n");
		sb.append("원격데스크톱 접속여부 : " + remoteDesktop + "\n");
		sb.append("원격데스크톱 구분코드 : " + remoteDesktopCode + "\n");
		sb.append("가상운영체제 접속여부 : " + virtualOs + "\n");
		sb.append("가상운영체제 구분코드 : " + virtualOsCode + "\n"); 
		// The aggregate forgery flag prints before the three per-interface flags it is derived
		// from.
		sb.append("MAC 위변조여부 : " + forgeryMac + "\n");
		sb.append("MAC 위변조여부 ETH0 MAC : " + forgeryMacEth0 + "\n");
		sb.append("MAC 위변조여부 ETH1 MAC : " + forgeryMacEth1 + "\n");
		sb.append("MAC 위변조여부 ETH2 MAC : " + forgeryMacEth2 + "\n");
		
		// Certificates use the same count-then-items layout, numbered from 1. A null or empty
		// array prints "인증서 개수 : 0 개".
		if(certInfo != null && certInfo.length > 0) {
			sb.append("인증서 개수 : " + certInfo.length + " 개\n");
			for(int ii=0; ii < certInfo.length; ii++) {
				sb.append("인증서 " + (ii+1) + " : " + certInfo[ii] + "\n");
			}
		}
		else {
			sb.append("인증서 개수 : 0 개\n");
		}
		sb.append("\n");
		
		// 단말정보수집 추가 정보
		sb.append("------- 단말정보수집 추가 정보 -------\n");
		// Printed raw in its own section, without the escaping helper used by toJson.
		sb.append("사용자 추가정보 : " + additionalData + "\n");
		sb.append("\n");
		
		// 단말정보수집 부가 정보
		sb.append("------- 단말정보수집 부가 정보 -------\n");
		// The metadata section holds elapsedTime, logYn, efdsVersion, the hash pair, the referer
		// and executeYn. It prints elapsedTime as a plain int, so an unset value shows 0.
		sb.append("로그수집소요시간 : " + elapsedTime + "\n");
		sb.append("로그수집 여부 : " + logYn + "\n");
		sb.append("단말정보수집모듈 버전 : " + efdsVersion + "\n");
		sb.append("Total 해쉬 : " + totalHash + "\n");
		sb.append("Total 해쉬 일치여부 : " + totalHashYn + "\n");
		sb.append("이전페이지 : " + httpReferer + "\n");
		sb.append("단말정보수집모듈 정상수집 여부 : " + executeYn + "\n");
		sb.append("\n");
		
		// 이전 로그수집기 호환용 항목
		sb.append("------- 이전 로그수집기 호환용 항목 -------\n");
		// The final section collects every @Deprecated field, plus ipEtc and remark, which are not
		// deprecated but print here too.
		sb.append("운영체제 코드 : " + osCd + "\n");
		sb.append("운영체제 서비스팩 코드 : " + osSpvsn + "\n");
		sb.append("운영체제 패치 상태 : " + osPatchsts + "\n");
		sb.append("해킹차단기 상태 코드 : " + stsDhack + "\n");
		sb.append("키보드보안 상태 코드 : " + stsKey + "\n");
		sb.append("브라우저(IE) 버전코드 : " + ieVsn + "\n");
		sb.append("브라우저(IE) 상세버전 : " + ieDetvsn + "\n");
		sb.append("브라우저 PRODUCT ID : " + iePrdctid + "\n");
		sb.append("예비 IP : " + ipEtc + "\n");
		sb.append("비고 : " + remark + "\n");
		sb.append("단말정보수집모듈 동작여부 : " + efdsYn + "\n");
		
		// The result ends with the newline from the last line, with no blank line after it.
		return sb.toString();
	}
}
