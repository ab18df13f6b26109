/*
 * Holds one machine's identifiers gathered for PC registration, together with a hash of each one.
 * Every identifier setter stores the raw value and immediately recomputes the matching hash with
 * StringUtil.getSha, so each hash getter reflects the last value given to its setter. The hash
 * fields have no setters of their own, so they can only be filled through the identifier setters.
 * The virtual-OS flag is the one value that has no hash. The class is Serializable and keeps a
 * fixed serialVersionUID, so its serialized form stays tied to that constant rather than to a
 * computed one.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.Serializable;

public class PCSignupDTO implements Serializable {

	private static final long serialVersionUID = -5014064550980556873L;

	private String  osGuid;			// OS GUID
	private String[] macEth;		// Etherent MAC 주소
	private String hddSrial;		// HDD일련번호
	private String mbSrial;			// main board 일련번호
	private String bootUuid;        // Boot  UUID
	private String cpuId;           // Cpu Id
	/**
	 * Defaults to false until setVirtualOs is called, and no hash is ever derived from it.
	 */
	private boolean virtualOs = false;	// boolean 가상OS 여부
	
	private String hashOsGuid;			// OS GUID의 해시
	private String[] hashMacEth;		// Etherent MAC 주소의 해시
	private String hashHddSrial;		// HDD일련번호의 해시
	private String hashMbSrial;			// main board 일련번호의 해시
	private String hashBootUuid;        // Boot  UUID의 해시
	private String hashCpuId;           // Cpu Id의 해시
	
	public String getOsGuid() {
		return osGuid;
	}
	public void setOsGuid(String osGuid) {
		this.osGuid = osGuid;
		// The hash is recomputed on every call, so the raw value and its hash stay paired even
		// when the value is set again.
		hashOsGuid = StringUtil.getSha(osGuid);
	}
	public String[] getMacEth() {
		return macEth;
	}
	/**
	 * Each address is hashed into a new array of the same length, so index i of getHashMacEth
	 * matches index i of getMacEth; for example, three addresses give three hashes in the same
	 * order. When the input is null or empty, the hash array is left as it was. Hashes from an
	 * earlier call can then remain while getMacEth already returns the new value.
	 */
	public void setMacEth(String[] macEth) {
		this.macEth = macEth;
		
		if (macEth != null && macEth.length > 0) {
			hashMacEth = new String[macEth.length];
			
			for (int i = 0; i < macEth.length; i++) {
				hashMacEth[i] = StringUtil.getSha(macEth[i]);
			}
			
		}
		
	}
	public String getHddSrial() {
		return hddSrial;
	}
	public void setHddSrial(String hddSrial) {
		this.hddSrial = hddSrial;
		hashHddSrial = StringUtil.getSha(hddSrial);
	}
	public String getMbSrial() {
		return mbSrial;
	}
	public void setMbSrial(String mbSrial) {
		this.mbSrial = mbSrial;
		hashMbSrial = StringUtil.getSha(mbSrial);
	}
	public String getBootUuid() {
        return bootUuid;
    }
    public void setBootUuid(String bootUuid) {
        this.bootUuid = bootUuid;
        hashBootUuid = StringUtil.getSha(bootUuid);
    }
    public String getCpuId() {
        return cpuId;
    }
    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
        hashCpuId = StringUtil.getSha(cpuId);
    }
    public boolean isVirtualOs() {
		return virtualOs;
	}
	public void setVirtualOs(boolean virtualOs) {
		this.virtualOs = virtualOs;
	}
	public String getHashOsGuid() {
		return hashOsGuid;
	}
	public String[] getHashMacEth() {
		return hashMacEth;
	}
	public String getHashHddSrial() {
		return hashHddSrial;
	}
	public String getHashMbSrial() {
		return hashMbSrial;
	}
    public String getHashBootUuid() {
        return hashBootUuid;
    }
    public String getHashCpuId() {
        return hashCpuId;
    }
}
