/*
 * Turns the device data a browser client collects into a PluginFreeDTO, and checks or recovers
 * end-to-end encrypted form input on the server. A PluginFreeCtrl built from a request table runs
 * parse, which splits the i_log_total list, normalizes addresses, flags and codes, and recomputes
 * a check hash. When configured, parse also asks a remote service for country codes, then binds
 * the result into its DTO and keeps lookup warnings in the instance's own list. The static methods
 * cover the key exchange (pem, generate, ready, finalize) and the later form submit: verify checks
 * each protected field's ciphertext length and content, while decoder, decrypt and keypad return
 * plaintext. pem and generate build KeySessionCtrl with its third argument true, whereas verify,
 * decoder and decrypt build it with false for the same unique id and read the private and random
 * keys kept in the PluginFreeSession; postback and returnback carry POST parameters through a
 * hidden form as hex.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.common.cipher.Cipher;
import com.belnelor.common.cipher.CipherUtil;
import com.belnelor.common.cipher.pad.Padding;
import com.belnelor.common.cipher.wrapper.ARIAWrapper;
import com.belnelor.common.cipher.wrapper.RijndaelWrapper;
import com.belnelor.keypad.KeyPadException;
import com.belnelor.keypad.model.KeyPadPolicy;
import com.belnelor.keypad.modules.KeyPadCodeFactory;
import com.belnelor.keypad.modules.KeyPadInitializer;
import com.belnelor.keypad.modules.KeySecurity;
import com.belnelor.keypad.modules.KeySecurityAlpha;
import com.belnelor.keypad.modules.KeySecurityNumber;
import com.belnelor.pluginfree.PCSignupDTO;
import com.belnelor.pluginfree.PluginFree;
import com.belnelor.pluginfree.PluginFreeDTO;
import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeMobileDTO;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.PluginFreeWarning;
import com.belnelor.pluginfree.interfaces.UserDefinedEncryption;
import com.belnelor.pluginfree.keymanager.KeySessionCtrl;
import com.belnelor.pluginfree.keymanager.KeypadKeyCtrl;
import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.translate.Translate;
import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.HttpClientUtil;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.lang.reflect.Constructor;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.ShortBufferException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each instance keeps state for one parse: its DTO, the session it was given and the warning list
 * filled by country-code lookups. A second init on the same instance therefore adds to the same
 * warnings and writes over the same DTO. The static methods share only the logger, the class name
 * and the configuration singleton.
 */
public class PluginFreeCtrl {
    // 암호화된 입력값의 블록 길이 (키보드보안 64자, 키패드 96자)
    private static final int SECURE_KEY_ENCTYPT_BLOCK_SIZE = 64;
    /**
     * Lengths count characters of the hex ciphertext, and verify takes length divided by the block
     * size as the expected number of input characters. A 192-character keyboard value therefore
     * stands for 3 characters, and so does a 288-character keypad value. Each 64-character
     * keyboard block is split into two 32-character halves before decryption.
     */
    private static final int KEYPAD_ENCTYPT_BLOCK_SIZE = 96;

    // 파라미터 정의
    private PluginFreeDTO dto = null;

    // HTTP 세션의 데이터를 저장할 수 있는 사용자 의존객체
    protected PluginFreeSession session = null;

    // HTTP Servlet Request 객체
    private HttpServletRequest request = null;

    // 로거 인스턴스
    private static ILogger logger = LoggerFactory.getInstance();

    // 클래스 명칭
    private static String className = PluginFreeCtrl.class
            .getCanonicalName();

    /**
     * <b>기본 생성자</b>
     */
    public PluginFreeCtrl() {
        // 빈 생성자에서는 요청값을 파싱하지 않는다
        dto = new PluginFreeDTO();
    }

    /**
     * <b>클라이언트 요청값을 받을 생성자</b>
     * @param table 요청값 테이블
     * @param session HTTP 세션 관리 객체
     */
    public PluginFreeCtrl(Hashtable<String, String> table, PluginFreeSession session) {
        // The DTO is created first because parse finishes by binding every field into it.
        dto = new PluginFreeDTO();

        // The session has to be set before init, since parse looks up the ready key in it when the
        // request carries no i_ready_key. With a null session that lookup is skipped and the
        // execute code becomes B.
        this.session = session;

        init(table);
    }

    public void setHttpRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * <b>요청값을 파싱한다</b>
     * @param table 요청값 테이블
     */
    public void init(Hashtable<String, String> table) {
        // The map that parse returns is discarded; only what binding writes into the DTO survives.
        // Calling init again writes into the same DTO, and binding only ever sets the MAC forgery,
        // remote-desktop and virtual-OS flags to true, so a true from an earlier table stays.
        parse(table);
    }

    /**
     * <b>파라미터를 가져온다</b>
     * @return PluginFreeDTO
     */
    public PluginFreeDTO get() {
        // Returns the instance's own DTO, so changes the caller makes to it show up in later
        // translate and getSignup calls.
        return dto;
    }

    /**
     * <b>파라미터를 번역한다</b>
     * @see #translate(Object)
     * @return 번역된 값
     */
    public Object translate() {
        // Passes this instance's DTO to the configured translator, or gets the DTO itself back
        // when translation is off or fails.
        return translate(dto);
    }

    /**
     * <b>파라미터를 번역한다</b>
     * @param source 번역할 객체
     * @return 번역된 값
     */
    public Object translate(Object source) {
        // When FDS translation is enabled, the configured class is loaded by name; it must have a
        // public constructor taking one Object and must implement Translate, and its get() result
        // is returned. Any failure on the way is swallowed: a missing class, a missing
        // constructor, a failed cast or an exception from the translator.
        try {
            if (PluginFreeConfig.getInstance().isUseFdsTranslate()) {
                String fdsTranslateClass = PluginFreeConfig.getInstance()
                        .getFdsTranslateClass();

                Class<?> translateClass = Class.forName(fdsTranslateClass);
                Constructor<?> constructor = translateClass.getConstructor(Object.class);

                Translate instance = (Translate) constructor.newInstance(source);

                return instance.get();
            }
        } catch (Exception e) {
            // nothing
        }

        // The fallback is always this instance's DTO, not source, so translate(x) with translation
        // off returns the DTO whatever x is.
        return dto;
    }

    /**
     * <b>회원가입 정보를 추출한다</b>
     * @return 초기화된 회원가입 객체
     */
    public PCSignupDTO getSignup() {
        // Copies the hardware identifiers of the parsed DTO into a new signup object. The three
        // network MAC slots become one three-element array, with null or an empty string in any
        // slot that binding left unset or blanked.
        PCSignupDTO psd = new PCSignupDTO();
        psd.setOsGuid(dto.getOsGuid());
        psd.setMacEth(new String[] { dto.getMacEth0(), dto.getMacEth1(), dto.getMacEth2() });
        psd.setHddSrial(dto.getHddSrial());
        psd.setMbSrial(dto.getMbSrial());
        psd.setBootUuid(dto.getBootUuid());
        psd.setCpuId(dto.getCpuId());
        psd.setVirtualOs(dto.isVirtualOs());
        psd.setOsGuid(dto.getOsGuid());
        psd.setMacEth(new String[] { dto.getMacEth0(), dto.getMacEth1(), dto.getMacEth2() });
        psd.setHddSrial(dto.getHddSrial());
        psd.setMbSrial(dto.getMbSrial());
        psd.setBootUuid(dto.getBootUuid());
        psd.setCpuId(dto.getCpuId());
        psd.setVirtualOs(dto.isVirtualOs());
        return psd;
    }

    /**
     * <b>클라이언트로부터 전송받은 수집정보(i_log_total)를 분석하여 DTO에 바인딩한다.</b>
     */
    private Map<String, String> parse(Hashtable<String, String> table) {
        // Works in three stages. First it maps the short codes of i_log_total to named i_ keys.
        // Then it normalizes and validates those values, together with a few pass-through request
        // fields. Last it adds derived codes (hash match, NAT source, client execute state,
        // country codes) before binding. When i_log_total is missing or empty, the params map
        // starts empty, so every later step sees null values and the derived codes take their
        // no-data branches.
        Map<String, String> params = new HashMap<String, String>();

        Map<String, String> map = new HashMap<String, String>(table);

        // map is a HashMap copy of the request table; it supplies the pass-through fields and the
        // fallback addresses, while the collected codes come only from i_log_total.
        String totalLog = map.get("i_log_total");

        if ( totalLog == null || "".equals(totalLog) ) {
            // do nothing
        } else {
            totalLog = totalLog.trim();
            String[] tot = totalLog.split("&&");
            String[] d = null;
            HashMap<String, String> totMap = new HashMap<String, String>();
            for (String value : tot) {
                d = value.split("=");
                if (d.length >= 2 && d[0] != null && !"".equals(d[0])) {
                    totMap.put(d[0].toUpperCase() , d[1]);
                }
            }
    
            // Each short code is copied to its named parameter. A code absent from the list leaves
            // a null value under that name rather than no entry.
            params.put("i_all_hdd_srial"    , totMap.get("H05"));
            params.put("i_cpu_id"           , totMap.get("H09"));
            params.put("i_cpu_idnfr"        , totMap.get("H10"));
            params.put("i_cpu_prcesnm"      , totMap.get("H11"));
            params.put("i_hdd_mdel"         , totMap.get("H03"));
            params.put("i_hdd_srial"        , totMap.get("H01"));
            params.put("i_boot_uuid"        , totMap.get("H02"));
            params.put("i_kpd_type"         , totMap.get("H12"));
            params.put("i_mb_mnft"          , totMap.get("H06"));
            params.put("i_mb_prdct"         , totMap.get("H07"));
            params.put("i_mb_srial"         , totMap.get("H08"));
            params.put("i_usb_srials"       , totMap.get("H13"));
            params.put("i_usb_npki_yns"     , totMap.get("H14"));
    
            params.put("i_gip_eths"         , totMap.get("N03"));
            params.put("i_ip_eths"          , totMap.get("N02"));
            params.put("i_logical_mac_eths" , totMap.get("N05"));
            params.put("i_mac_eths"         , totMap.get("N04"));
            params.put("i_ip_nat"           , totMap.get("N01"));
            params.put("i_prxy_lcal"        , totMap.get("N06"));
            params.put("i_ip_prxy"          , totMap.get("N07"));
            params.put("i_ip_vpn_lcal"      , totMap.get("N10"));
            params.put("i_ip_vpn"           , totMap.get("N11"));
            params.put("i_ip_rmt"           , totMap.get("N12"));
            params.put("i_prxy_yn"          , totMap.get("N08"));
            params.put("i_vpn_yn"           , totMap.get("N09"));
    
            params.put("i_os_patchsts"      , totMap.get("E03"));
            params.put("i_os_firewall_cd"   , totMap.get("E01"));
            params.put("i_os_rayn"          , totMap.get("E02"));
    
            params.put("i_ie_detvsn"        , totMap.get("S12"));
            params.put("i_ie_prdctid"       , totMap.get("S11"));
            params.put("i_ie_vsn"           , totMap.get("S10"));
            params.put("i_os_guid"          , totMap.get("S09"));
            params.put("i_os_type_cd"       , totMap.get("S01"));
            params.put("i_os_vsn_cd"        , totMap.get("S02"));
            params.put("i_os_cd"            , totMap.get("S03"));
            params.put("i_os_spvsn"         , totMap.get("S07"));
            params.put("i_os_locale"        , totMap.get("S08"));
            params.put("i_bw_vsn_cd"        , totMap.get("S14"));
    
            params.put("i_sts_dhack"        , totMap.get("E11"));
            params.put("i_sts_key"          , totMap.get("E12"));
    
            params.put("i_natip_2nd"        , totMap.get("N13"));
            params.put("i_hdd_srial_2nd"    , totMap.get("H15"));
            params.put("i_all_hdd_srial_2nd", totMap.get("H16"));
    
            params.put("i_remote_desktop"       , totMap.get("E13"));
            params.put("i_remote_desktop_code"  , totMap.get("E16"));
            params.put("i_virtual_os"           , totMap.get("E14"));
            params.put("i_virtual_os_code"      , totMap.get("E15"));
            params.put("i_cert_info"            , totMap.get("E17"));
    
            // A01 arrives hex-encoded and is decoded as UTF-8 text. When it is blank, or decoding
            // throws, i_additional_data is not put at all and the DTO gets null.
            String additionalData = totMap.get("A01");
            if (!StringUtil.isBlank(additionalData)) {
                try {
                    String data = new String(StringUtil.hexDecode(additionalData), "UTF-8");
                    params.put("i_additional_data"  , data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    
            params.put("i_gmac_eths"            , totMap.get("N14"));
            params.put("i_disk_device_id"       , totMap.get("H17"));

            // These come straight from the request table, not from i_log_total, and are copied
            // only when i_log_total is present.
            params.put("i_borun" , map.get("i_borun"));

            params.put("i_elapsed_tm" , map.get("i_elapsed_tm"));
            params.put("i_log_yn"     , map.get("i_log_yn"));
            params.put("i_tot_hash"   , map.get("i_tot_hash"));
            params.put("i_tot_log"    , map.get("i_tot_log"));
            params.put("i_e2e_key"    , map.get("i_e2e_key"));
            params.put("i_version"    , map.get("i_version"));
            params.put("i_target"     , map.get("i_target"));
            params.put("i_remote_addr"     , map.get("i_remote_addr"));
            params.put("i_http_referer"     , map.get("i_http_referer"));
            params.put("i_enckey"     , map.get("i_enckey"));
        }

        // The check string joins 22 collected fields in this fixed order, with null or the text
        // false counted as empty. The client must hash the same fields in the same order for
        // i_tot_hash to match, so reordering or adding an append here breaks matching with every
        // client.
        StringBuilder builder = new StringBuilder();
        builder.append(null2blank(params.get("i_all_hdd_srial")));
        builder.append(null2blank(params.get("i_cpu_id")));
        builder.append(null2blank(params.get("i_cpu_idnfr")));
        builder.append(null2blank(params.get("i_cpu_prcesnm")));
        builder.append(null2blank(params.get("i_hdd_mdel")));
        builder.append(null2blank(params.get("i_hdd_srial")));
        builder.append(null2blank(params.get("i_mb_mnft")));
        builder.append(null2blank(params.get("i_mb_prdct")));
        builder.append(null2blank(params.get("i_mb_srial")));
        builder.append(null2blank(params.get("i_usb_srials")));

        builder.append(null2blank(params.get("i_gip_eths")));
        builder.append(null2blank(params.get("i_ip_eths")));
        builder.append(null2blank(params.get("i_logical_mac_eths")));
        builder.append(null2blank(params.get("i_mac_eths")));
        builder.append(null2blank(params.get("i_ip_nat")));
        builder.append(null2blank(params.get("i_prxy_lcal")));
        builder.append(null2blank(params.get("i_ip_vpn_lcal")));
        builder.append(null2blank(params.get("i_ip_vpn")));
        builder.append(null2blank(params.get("i_ip_rmt")));

        builder.append(null2blank(params.get("i_ie_detvsn")));
        builder.append(null2blank(params.get("i_ie_prdctid")));
        builder.append(null2blank(params.get("i_os_guid")));

        String str = builder.toString();
        // The digest is compared with i_tot_hash as a case-sensitive string, so the client must
        // send exactly the text form that StringUtil.md5 produces.
        String tHash = StringUtil.md5(str);

        String clHash = params.get("i_tot_hash");
        String tot_log = params.get("i_tot_log");

        // A missing or different client hash only logs and marks o_total_hash_match_cd as N.
        // Parsing continues either way, and the Y/N code reaches the DTO as the total hash flag.
        if ( tHash == null || "".equals(tHash) || !tHash.equals(clHash) ) {
            // Without i_tot_log only the server-side string is logged. With it, the client's raw
            // log is printed next to the server string for comparison.
            if ( tot_log == null || "".equals(tot_log) ) {
                logger.warn(className, "parse(Hashtable<String, String>)", "belneLor Plugin Free Service, Client Hash : ["+clHash+"], Server Hash : ["+tHash+"], Server Data : ["+str+"]");
                System.out.println("belneLor Plugin Free Service, Client Hash : ["+clHash+"], Server Hash : ["+tHash+"], Server Data : ["+str+"]");
            } else {
                logger.warn(className, "parse(Hashtable<String, String>)", "belneLor Plugin Free Service, Compare Hash");
                logger.warn(className, "parse(Hashtable<String, String>)", "HASH, Client Hash : ["+clHash+"]["+tot_log+"]");
                logger.warn(className, "parse(Hashtable<String, String>)", "HASH, Server Hash : ["+tHash+"]["+str+"]");
                System.out.println("belneLor Plugin Free Service, Compare Hash");
                System.out.println("HASH, Client Hash : ["+clHash+"]["+tot_log+"]");
                System.out.println("HASH, Server Hash : ["+tHash+"]["+str+"]");
            }

            params.put("o_total_hash_match_cd", "N");
        } else {
            params.put("o_total_hash_match_cd", "Y");
        }

        String ip_eths = params.get("i_ip_eths");
        String gip_eths = params.get("i_gip_eths");

        if (ip_eths != null) {
            params.put("i_ip_eths", ip_eths.replaceAll("0.0.0.0", ""));
        }
        if (gip_eths != null) {
            params.put("i_gip_eths", gip_eths.replaceAll("0.0.0.0", ""));
        }

        // The unspecified IPv4 address and the IPv6 loopback text become null before the validity
        // checks below.
        params.put("i_ip_prxy"     , parseBlankIp(params.get("i_ip_prxy")));
        params.put("i_prxy_lcal"   , parseBlankIp(params.get("i_prxy_lcal")));
        params.put("i_ip_vpn"      , parseBlankIp(params.get("i_ip_vpn")));
        params.put("i_ip_vpn_lcal" , parseBlankIp(params.get("i_ip_vpn_lcal")));
        params.put("i_ip_rmt"      , parseBlankIp(params.get("i_ip_rmt")));
        params.put("i_ip_nat"      , parseBlankIp(params.get("i_ip_nat")));

        String tmpNat = params.get("i_ip_nat");
        // In 2ND mode the NAT address comes from the encrypted i_natip_2nd instead of N01, and any
        // exception during its decryption turns into the marker E.
        if ("2ND".equals(PluginFreeConfig.getInstance().getNatIpScribeMode())) {
            try {
                tmpNat = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, params.get("i_natip_2nd"), true);
            } catch (Exception e) {
                tmpNat = "E";
            }
        }

        // E, whether from a failed decryption or sent as is, clears the address and records E as
        // the NAT error code, which the fallback below may then overwrite.
        if ("E".equals(tmpNat)) { // 2nd 예외처리
            tmpNat = "";
            params.put("i_nat_err_cd", "E");
        }

        if (StringUtil.isBlank(tmpNat) || !isValidIP(tmpNat)) {
            if ("HEADER".equals(PluginFreeConfig.getInstance().getRemoteAddressType())) {
                tmpNat = map.get("i_proxy_client_ip");
                params.put("i_nat_err_cd", "P");

                if (StringUtil.isBlank(tmpNat) || !isValidIP(tmpNat)) {
                    tmpNat = map.get("i_wl_proxy_client_ip");
                    params.put("i_nat_err_cd", "W");

                    if (StringUtil.isBlank(tmpNat) || !isValidIP(tmpNat)) {
                        // isValidIP accepts only one dotted IPv4 address, so a forwarded-for value
                        // listing several comma-separated addresses fails here and the chain moves
                        // on to i_remote_addr.
                        tmpNat = map.get("i_x_forwarded_for");
                        params.put("i_nat_err_cd", "X");

                        if (StringUtil.isBlank(tmpNat) || !isValidIP(tmpNat)) {
                            tmpNat = params.get("i_remote_addr");
                            params.put("i_nat_err_cd", "R");
                        }
                    }
                }
            } else {
                // Outside HEADER mode no header is consulted; i_remote_addr is taken without an
                // IPv4 check, just as it is when it is the last resort in HEADER mode.
                tmpNat = params.get("i_remote_addr");
                params.put("i_nat_err_cd", "R");
            }
        }

        // Whichever source won is trimmed here and later cut to 15 characters, the length of the
        // longest dotted IPv4 address.
        params.put("i_ip_nat"      , StringUtil.trim(tmpNat));

        // Y or true in any letter case both mean a proxy, and the flag is then normalized to Y.
        // When the client reported no proxy address, i_remote_addr fills it in. Every other value,
        // including null, becomes N.
        if ("Y".equalsIgnoreCase(params.get("i_prxy_yn")) || "true".equalsIgnoreCase(params.get("i_prxy_yn"))) {
            String ipPrxy = params.get("i_ip_prxy");
            if (ipPrxy == null || "".equals(ipPrxy)) {
                params.put("i_ip_prxy", params.get("i_remote_addr"));
            }
            params.put("i_prxy_yn", "Y");
        } else {
            params.put("i_prxy_yn", "N");
        }

        // Unlike the proxy flag, an accepted VPN flag keeps its original spelling, so true or y
        // stays as sent. Blank and every other value become N.
        String vpn_yn = params.get("i_vpn_yn");
        if (StringUtil.isBlank(vpn_yn) || (!"true".equalsIgnoreCase(vpn_yn) && !"Y".equalsIgnoreCase(vpn_yn))) {
            params.put("i_vpn_yn", "N");
        }

        // Each of the five auxiliary addresses is kept only if it is a single valid IPv4 address;
        // otherwise it becomes null, which also makes its country lookup below return null.
        String ip_prxy = params.get("i_ip_prxy");

        if (StringUtil.isBlank(ip_prxy) || !isValidIP(ip_prxy)) {
            params.put("i_ip_prxy", null);
        }

        String prxy_lcal = params.get("i_prxy_lcal");

        if (StringUtil.isBlank(prxy_lcal) || !isValidIP(prxy_lcal)) {
            params.put("i_prxy_lcal", null);
        }

        String ip_vpn = params.get("i_ip_vpn");

        if (StringUtil.isBlank(ip_vpn) || !isValidIP(ip_vpn)) {
            params.put("i_ip_vpn", null);
        }

        String ip_vpn_lcal = params.get("i_ip_vpn_lcal");

        if (StringUtil.isBlank(ip_vpn_lcal) || !isValidIP(ip_vpn_lcal)) {
            params.put("i_ip_vpn_lcal", null);
        }

        String ip_rmt = params.get("i_ip_rmt");

        if (StringUtil.isBlank(ip_rmt) || !isValidIP(ip_rmt)) {
            params.put("i_ip_rmt", null);
        }

        // In 2ND mode the second disk serial (H15) always replaces H01, even when H15 was empty.
        // Otherwise, OS type code 30 takes the boot UUID (H02) as the disk serial.
        if ("2ND".equals(PluginFreeConfig.getInstance().getHddSerialScribeMode())) {
            params.put("i_hdd_srial", params.get("i_hdd_srial_2nd"));
        } else {
            // OS 유형 코드가 "30"이면 Boot UUID를 HDD 시리얼로 사용한다.
            if ("30".equals(params.get("i_os_type_cd"))) {
                params.put("i_hdd_srial", params.get("i_boot_uuid"));
            }
        }

        // 방화벽 코드 Y/N 을 02/03 으로 변환한다.
        if ("Y".equals(params.get("i_os_firewall_cd"))) {
            params.put("i_os_firewall_cd", "02");
        }

        if ("N".equals(params.get("i_os_firewall_cd"))) {
            params.put("i_os_firewall_cd", "03");
        }

        // The log flag is Y only when the client sent exactly Y. Any non-empty disk serial, after
        // the substitution above, forces it to Y as well.
        if (!"Y".equals(params.get("i_log_yn"))) {
            params.put("i_log_yn", "N");
        }

        if (params.get("i_hdd_srial") != null && !"".equals(params.get("i_hdd_srial"))) {
            params.put("i_log_yn", "Y");
        }

        // Length caps: NAT IP 15, OS version code 13, disk model 50, board product 50 and disk
        // serial 40 characters. Longer values keep their first characters, so a 45-character
        // serial keeps its first 40.
        if (params.get("i_ip_nat") != null && !"".equals(params.get("i_ip_nat")) && params.get("i_ip_nat").length() > 15) {
            params.put("i_ip_nat", params.get("i_ip_nat").substring(0, 15));
        }

        if (params.get("i_os_vsn_cd") != null && !"".equals(params.get("i_os_vsn_cd")) && params.get("i_os_vsn_cd").length() > 13) {
            params.put("i_os_vsn_cd", params.get("i_os_vsn_cd").substring(0, 13));
        }

        if (params.get("i_hdd_mdel") != null && !"".equals(params.get("i_hdd_mdel")) && params.get("i_hdd_mdel").length() > 50) {
            params.put("i_hdd_mdel", params.get("i_hdd_mdel").substring(0, 50));
        }

        if (params.get("i_mb_prdct") != null && !"".equals(params.get("i_mb_prdct")) && params.get("i_mb_prdct").length() > 50) {
            params.put("i_mb_prdct", params.get("i_mb_prdct").substring(0, 50));
        }

        if (params.get("i_hdd_srial") != null && !"".equals(params.get("i_hdd_srial")) && params.get("i_hdd_srial").length() > 40) {
            params.put("i_hdd_srial", params.get("i_hdd_srial").substring(0, 40));
        }

        // A missing virtual-OS code defaults to 00; it reaches the DTO only when the virtual-OS
        // flag is Y or true.
        if (StringUtil.isBlank(params.get("i_virtual_os_code"))) {
            params.put("i_virtual_os_code", "00");
        }

        // These lookups run after the addresses were validated, so null addresses skip the network
        // call. Each call may add a warning to warningList and may return null.
        params.put("i_cntry_prxy"       , getCountryCode(params.get("i_ip_prxy"), "i_cntry_prxy"));
        params.put("i_cntry_prxy_lcal"  , getCountryCode(params.get("i_prxy_lcal"), "i_cntry_prxy_lcal"));
        params.put("i_cntry_vpn"        , getCountryCode(params.get("i_ip_vpn"), "i_cntry_vpn"));
        params.put("i_cntry_vpn_lcal"   , getCountryCode(params.get("i_ip_vpn_lcal"), "i_cntry_vpn_lcal"));
        params.put("i_cntry_rmt"        , getCountryCode(params.get("i_ip_rmt"), "i_cntry_rmt"));
        params.put("i_cntry_nat"        , getCountryCode(params.get("i_ip_nat"), "i_cntry_nat"));

        // The client execute state comes from i_ready_key or, when that is blank, from the session
        // entry that ready() wrote for the same i_e2e_id. The entry name gets the suffix _ plus
        // the id unless the id is blank or static keys are configured, matching how ready builds
        // it.
        String readyKey = map.get("i_ready_key");
        long ready_key = -1L;
        if (StringUtil.isBlank(readyKey) && session != null) {
            Map<?, ?> sessionMap = (Map<?, ?>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
            if (sessionMap != null) {
                String uuid = table.get("i_e2e_id");
                String key = StringUtil.isBlank(uuid) || PluginFreeConfig.getInstance().isUseStaticKey() ? "" : "_" + uuid;
                readyKey = (String) sessionMap.get("BELNELOR_PLUGINFREE_READY_KEY"+key);
            }
        }

        // Blank or absent gives B, the text ERROR gives E, a number above zero gives R, and
        // anything else gives N (zero, negative or not a number). Since ready() stores the id
        // itself, an id such as 12345 yields R while abc yields N.
        if (readyKey == null || "".equals(readyKey)) {
            params.put("o_client_execute_cd", "B");
        } else if ("ERROR".equals(readyKey)) {
            params.put("o_client_execute_cd", "E");
        } else {
            // A value that does not parse as a long leaves ready_key at -1, which lands in N
            // below.
            try { ready_key = Long.parseLong(readyKey); } catch (Exception e) {};

            if (ready_key > 0) {
                params.put("o_client_execute_cd", "R");
            } else {
                params.put("o_client_execute_cd", "N");
            }
        }

        // Binding reads only from params, so every normalization above must be finished before
        // this call.
        this.binding(params);

        return params;
    }

    /**
     * Splits the pipe-separated lists into fixed slots, normalizes addresses and MACs, and writes
     * every field into the DTO. It then derives the OS code, the certificate list and the forgery,
     * remote-desktop and virtual-OS flags. Only the first three interfaces and USB devices are
     * kept; further list entries are ignored.
     */
    private void binding(Map<String, String> params) {
        String ip_eth0  = getStringByIndex(params.get("i_ip_eths"), 0);
        String ip_eth1  = getStringByIndex(params.get("i_ip_eths"), 1);
        String ip_eth2  = getStringByIndex(params.get("i_ip_eths"), 2);
        String gip_eth0 = getStringByIndex(params.get("i_gip_eths"), 0);
        String gip_eth1 = getStringByIndex(params.get("i_gip_eths"), 1);
        String gip_eth2 = getStringByIndex(params.get("i_gip_eths"), 2);
        // Colons in MAC slots become dashes and an all-zero address becomes an empty string, so
        // physical and logical MACs compare in the same form below.
        String mac_eth0 = parseBlankMacAddress(getStringByIndex(params.get("i_mac_eths"), 0));
        String mac_eth1 = parseBlankMacAddress(getStringByIndex(params.get("i_mac_eths"), 1));
        String mac_eth2 = parseBlankMacAddress(getStringByIndex(params.get("i_mac_eths"), 2));
        String gmac_eth0 = parseBlankMacAddress(getStringByIndex(params.get("i_gmac_eths"), 0));
        String gmac_eth1 = parseBlankMacAddress(getStringByIndex(params.get("i_gmac_eths"), 1));
        String gmac_eth2 = parseBlankMacAddress(getStringByIndex(params.get("i_gmac_eths"), 2));
        String mac_logical_eth0 = parseBlankMacAddress(getStringByIndex(params.get("i_logical_mac_eths"), 0));
        String mac_logical_eth1 = parseBlankMacAddress(getStringByIndex(params.get("i_logical_mac_eths"), 1));
        String mac_logical_eth2 = parseBlankMacAddress(getStringByIndex(params.get("i_logical_mac_eths"), 2));
        String usb_srial_1 = getStringByIndex(params.get("i_usb_srials"), 0);
        String usb_srial_2 = getStringByIndex(params.get("i_usb_srials"), 1);
        String usb_srial_3 = getStringByIndex(params.get("i_usb_srials"), 2);
        String usb_npki_yn_1 = getStringByIndex(params.get("i_usb_npki_yns"), 0);
        String usb_npki_yn_2 = getStringByIndex(params.get("i_usb_npki_yns"), 1);
        String usb_npki_yn_3 = getStringByIndex(params.get("i_usb_npki_yns"), 2);
        String os_guid = StringUtil.filterString(params.get("i_os_guid"), "");
        String hdd_srial = StringUtil.filterString(params.get("i_hdd_srial"), "");

        usb_srial_1 = StringUtil.filterString(usb_srial_1, "");
        usb_srial_2 = StringUtil.filterString(usb_srial_2, "");
        usb_srial_3 = StringUtil.filterString(usb_srial_3, "");

        // The all-disks list follows the same 2ND switch as the primary disk serial in parse, so
        // both come from the same collection field family.
        String hdd_srial_all_temp = params.get("i_all_hdd_srial");
        if ("2ND".equals(PluginFreeConfig.getInstance().getHddSerialScribeMode())) {
            hdd_srial_all_temp = params.get("i_all_hdd_srial_2nd");
        }

        // Empty or missing lists become zero-length arrays rather than null; A|B gives two
        // entries.
        String[] hdd_srial_all = (hdd_srial_all_temp != null && !"".equals(hdd_srial_all_temp)) ? hdd_srial_all_temp.split("[|]") : new String[0];

        String disk_device_id_temp = params.get("i_disk_device_id");
        String[] disk_device_ids = (disk_device_id_temp != null && !"".equals(disk_device_id_temp)) ? disk_device_id_temp.split("[|]") : new String[0];

        String elapsed_tm = params.get("i_elapsed_tm");
        int i_elapsed_tm = -1;

        // A missing or non-numeric elapsed time stays -1 in the DTO.
        try {
            i_elapsed_tm = Integer.parseInt(elapsed_tm);
        } catch (Exception e) {
            // nothing
        }

        // Each slot goes through parseBlankIp, so an unspecified or loopback entry becomes null.
        ip_eth0 = parseBlankIp(ip_eth0);
        ip_eth1 = parseBlankIp(ip_eth1);
        ip_eth2 = parseBlankIp(ip_eth2);
        gip_eth0 = parseBlankIp(gip_eth0);
        gip_eth1 = parseBlankIp(gip_eth1);
        gip_eth2 = parseBlankIp(gip_eth2);

        // Most setters below are always called, but the certificate list and the four flags at the
        // end are set only conditionally, so on a reused DTO they keep earlier values.
        dto.setBorun(params.get("i_borun"));
        dto.setIpNat(params.get("i_ip_nat"));
        dto.setNatErrCd(params.get("i_nat_err_cd"));
        dto.setIpEth0(ip_eth0);
        dto.setIpEth1(ip_eth1);
        dto.setIpEth2(ip_eth2);
        dto.setGipEth0(gip_eth0);
        dto.setGipEth1(gip_eth1);
        dto.setGipEth2(gip_eth2);
        dto.setMacEth0(mac_eth0);
        dto.setMacEth1(mac_eth1);
        dto.setMacEth2(mac_eth2);
        dto.setGMacEth0(gmac_eth0);
        dto.setGMacEth1(gmac_eth1);
        dto.setGMacEth2(gmac_eth2);
        dto.setMacLogicalEth0(mac_logical_eth0);
        dto.setMacLogicalEth1(mac_logical_eth1);
        dto.setMacLogicalEth2(mac_logical_eth2);
        dto.setPrxyYn(params.get("i_prxy_yn"));
        dto.setIpPrxyLcal(params.get("i_prxy_lcal"));
        dto.setIpPrxy(params.get("i_ip_prxy"));
        dto.setVpnYn(params.get("i_vpn_yn"));
        dto.setIpVpnLcal(params.get("i_ip_vpn_lcal"));
        dto.setIpVpn(params.get("i_ip_vpn"));
        dto.setIpRmt(params.get("i_ip_rmt"));
        dto.setOsSpvsn(params.get("i_os_spvsn"));
        dto.setOsPatchsts(params.get("i_os_patchsts"));
        dto.setOsLocale(params.get("i_os_locale"));
        dto.setOsTypeCd(params.get("i_os_type_cd"));
        dto.setOsGuid(os_guid);
        dto.setOsRayn(params.get("i_os_rayn"));
        dto.setOsVsnCd(params.get("i_os_vsn_cd"));
        dto.setOsFirewallCd(params.get("i_os_firewall_cd"));
        dto.setBootUuid(params.get("i_boot_uuid"));
        dto.setIeVsn(params.get("i_ie_vsn"));
        dto.setIeDetvsn(params.get("i_ie_detvsn"));
        dto.setIePrdctid(params.get("i_ie_prdctid"));
        dto.setBwVsnCd(params.get("i_bw_vsn_cd"));
        dto.setHddMdel(params.get("i_hdd_mdel"));
        dto.setHddSrial(hdd_srial);
        dto.setHddSrialAll(hdd_srial_all);
        dto.setUsbSrial1(usb_srial_1);
        dto.setUsbNpkiYn1(usb_npki_yn_1);
        dto.setUsbSrial2(usb_srial_2);
        dto.setUsbNpkiYn2(usb_npki_yn_2);
        dto.setUsbSrial3(usb_srial_3);
        dto.setUsbNpkiYn3(usb_npki_yn_3);
        dto.setMbSrial(params.get("i_mb_srial"));
        dto.setMbMnft(params.get("i_mb_mnft"));
        dto.setMbPrdct(params.get("i_mb_prdct"));
        dto.setCpuPrcesnm(params.get("i_cpu_prcesnm"));
        dto.setCpuIdnfr(params.get("i_cpu_idnfr"));
        dto.setCpuId(params.get("i_cpu_id"));
        dto.setKeyboardType(params.get("i_kpd_type"));
        dto.setStsDhack(params.get("i_sts_dhack"));
        dto.setStsKey(params.get("i_sts_key"));
        dto.setElapsedTime(i_elapsed_tm);
        dto.setLogYn(params.get("i_log_yn"));
        dto.setEfdsVersion(params.get("i_version"));
        dto.setEfdsYn(params.get("i_log_yn"));
        dto.setTotalHash(params.get("i_tot_hash"));
        dto.setTotalHashYn(params.get("o_total_hash_match_cd"));
        dto.setExecuteYn(params.get("o_client_execute_cd"));
        dto.setHttpReferer(params.get("i_http_referer"));
        dto.setDiskDeviceIds(disk_device_ids);
        dto.setCntryPrxy(params.get("i_cntry_prxy"));
        dto.setCntryPrxyLcal(params.get("i_cntry_prxy_lcal"));
        dto.setCntryVpn(params.get("i_cntry_vpn"));
        dto.setCntryVpnLcal(params.get("i_cntry_vpn_lcal"));
        dto.setCntryRmt(params.get("i_cntry_rmt"));
        dto.setNatCntryCd(params.get("i_cntry_nat"));

        // Certificate info is hex-encoded UTF-8; if decoding throws, the raw string is used
        // unchanged and is still split on | below.
        String certInfo2 = params.get("i_cert_info");
        try {
            byte[] certInfoBytes = StringUtil.hexDecode(certInfo2);
            certInfo2 = new String(certInfoBytes, "UTF-8");
        } catch (Exception e) {}

        // 인증서 정보는 | 로 구분된 목록이며, 빈 항목은 제외한다
        if (!StringUtil.isBlank(certInfo2)) {
            // Empty and blank entries are dropped, so a||b| gives two certificates. When the whole
            // value is blank, setCertInfo is not called at all.
            String[] certs = certInfo2.split("[|]");
            List<String> certList = new ArrayList<String>();
            for (String cert : certs) {
                if (!StringUtil.isBlank(cert)) {
                    certList.add(cert);
                }
            }

            dto.setCertInfo(certList.toArray(new String[certList.size()]));
        }

        dto.setAdditionalData(params.get("i_additional_data"));

        // 현재 i_os_vsn_cd 값을 가지고 os_cd값을 다시 만들어 셋팅한다.
        String osVersion = params.get("i_os_vsn_cd");
        // Exact version strings map to fixed OS codes, and a blank version or any string not in
        // the table gives 99. parse cut the version to 13 characters, the length of every key in
        // this table.
        String osCd = "99";
        if (!StringUtil.isBlank(osVersion)) {
                 if ("10-005-000-00".equals(osVersion)) { osCd = "51"; }
            else if ("10-005-001-00".equals(osVersion)) { osCd = "61"; }
            else if ("10-005-001-01".equals(osVersion)) { osCd = "62"; }
            else if ("10-005-001-10".equals(osVersion)) { osCd = "62"; }
            else if ("10-005-002-00".equals(osVersion)) { osCd = "70"; }
            else if ("10-005-002-10".equals(osVersion)) { osCd = "70"; }
            else if ("10-005-002-20".equals(osVersion)) { osCd = "70"; }
            else if ("10-006-000-00".equals(osVersion)) { osCd = "80"; }
            else if ("10-006-000-10".equals(osVersion)) { osCd = "81"; }
            else if ("10-006-000-20".equals(osVersion)) { osCd = "80"; }
            else if ("10-006-001-00".equals(osVersion)) { osCd = "90"; }
            else if ("10-006-001-10".equals(osVersion)) { osCd = "91"; }
            else if ("10-006-001-20".equals(osVersion)) { osCd = "90"; }
            else if ("10-006-002-00".equals(osVersion)) { osCd = "100"; }
            else if ("10-006-002-10".equals(osVersion)) { osCd = "101"; }
            else if ("10-006-003-00".equals(osVersion)) { osCd = "110"; }
            else if ("10-006-003-10".equals(osVersion)) { osCd = "111"; }
            else if ("10-010-000-00".equals(osVersion)) { osCd = "120"; }
            else if ("10-010-000-10".equals(osVersion)) { osCd = "121"; }
            else { osCd = "99"; }
        }
        dto.setOsCd(osCd);

        // A slot counts as forged when its physical and logical MAC differ and at least one of
        // them is non-blank. AA-BB-CC-DD-EE-FF against null is forged; null against an empty
        // string is not. Equal values, or both blank, leave the flag untouched.
        if ( (!StringUtil.isBlank(mac_eth0) && !mac_eth0.equals(mac_logical_eth0)) || (!StringUtil.isBlank(mac_logical_eth0) && !mac_logical_eth0.equals(mac_eth0)) ) {
            dto.setForgeryMacEth0(true);
        }
        if ( (!StringUtil.isBlank(mac_eth1) && !mac_eth1.equals(mac_logical_eth1)) || (!StringUtil.isBlank(mac_logical_eth1) && !mac_logical_eth1.equals(mac_eth1)) ) {
            dto.setForgeryMacEth1(true);
        }
        if ( (!StringUtil.isBlank(mac_eth2) && !mac_eth2.equals(mac_logical_eth2)) || (!StringUtil.isBlank(mac_logical_eth2) && !mac_logical_eth2.equals(mac_eth2)) ) {
            dto.setForgeryMacEth2(true);
        }

        // Remote desktop is set when a valid remote address survived parse or the client flag is Y
        // or true; the remote-desktop code is copied only in that case.
        if (!StringUtil.isBlank(params.get("i_ip_rmt"))
                || "Y".equalsIgnoreCase(params.get("i_remote_desktop"))
                || "true".equalsIgnoreCase(params.get("i_remote_desktop"))) {
            dto.setRemoteDesktop(true);
            dto.setRemoteDesktopCode(params.get("i_remote_desktop_code"));
        }

        // The virtual-OS code, defaulted to 00 in parse, is copied only when the flag is Y or
        // true.
        if ("Y".equalsIgnoreCase(params.get("i_virtual_os"))
                || "true".equalsIgnoreCase(params.get("i_virtual_os"))) {
            dto.setVirtualOs(true);
            dto.setVirtualOsCode(params.get("i_virtual_os_code"));
        }
    }

    public static boolean isValidIP(String ip) {
        if (ip == null || ip.length() == 0)
            return false;

        ip = ip.trim();
        if ((ip.length() < 6) & (ip.length() > 15))
            return false;

        try {
            Pattern pattern = Pattern
                    .compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
            Matcher matcher = pattern.matcher(ip);
            return matcher.matches();
        } catch (PatternSyntaxException ex) {
            return false;
        }
    }

    /**
     * Same as pem with no vendor.
     */
    public static String pem(PluginFreeSession session, String uuid) {
        return pem(session, uuid, null);
    }
    /**
     * <b>공개키를 생성한다</b>
     * @param session 세션 관리 메인객체
     * @param uuid 사용자 세션 고유값
     * @return 보안키와 보안키로 암호화된 공개키, 실패시 빈 문자열
     *
     */
    public static String pem(PluginFreeSession session, String uuid, String vendor) {
        // Returns the random hex key followed directly by the hex of the AES/ECB ciphertext of the
        // single-line PEM public key, so a reader must split at the known length of the key
        // string. Any failure prints the stack trace and returns an empty string.
        try {
            KeySessionCtrl ctrl = new KeySessionCtrl(session, uuid, true, vendor);
            // 공개키를 PEM 문자열로 변환
            String str = PKIUtil.writePublicKey(ctrl.publicKey());
            // All CR and LF characters are removed, so the encrypted PEM is one unbroken line.
            str = str.replace("\r\n", "");
            str = str.replace("\r", "");
            str = str.replace("\n", "");
            // 공개키 암호화시 사용될 보안키 생성
            String sek = CipherUtil.getSecureRandom(32);
            // The hex key string is decoded to raw bytes for the cipher, which uses zero padding;
            // the PEM text is taken as default-charset bytes.
            Cipher cipher = Cipher.getInstance(Cipher.AES_CIPHER, Cipher.ECB, Padding.ZERO);
            cipher.init(Cipher.ENCRYPT, StringUtil.hexDecode(sek));
            byte[] encbs = cipher.doFinal(str.getBytes());
            // 보안키 회신
            return sek + StringUtil.hexEncode(encbs);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Records that the client with this uuid finished setup, by storing the uuid itself in the
     * session map under the ready key that parse looks up. A blank uuid stores nothing and leaves
     * the session untouched.
     */
    public static void ready(PluginFreeSession session, String uuid) {
        // With static keys all clients share the unsuffixed entry name; otherwise the name ends in
        // _ and the uuid, the same rule parse uses.
        String key = StringUtil.isBlank(uuid) || PluginFreeConfig.getInstance().isUseStaticKey() ? "" : "_" + uuid;

        // The shared map is created if missing but is written back to the session only when a
        // value was actually put.
        Map<?, ?> map = (Map<?, ?>) session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
        if (map == null) {
            map = new ConcurrentHashMap<String, String>();
        }

        if (!StringUtil.isBlank(uuid)) {
            ((Map<String, Object>)map).put("BELNELOR_PLUGINFREE_READY_KEY" + key, uuid); // 준비완료
            session.set("BELNELOR_PLUGINFREE_SESSION_KEY", map);
        }
    }

    /**
     * Same as generate with no vendor.
     */
    public static String generate(PluginFreeSession session, String uuid) {
        return generate(session, uuid, null);
    }

    /**
     * Packs the hex random seed, a newline and the PEM public key, then encrypts that with a fresh
     * random IV string. Returns the IV text followed by the ciphertext from EncryptUtil; failures
     * return an empty string without logging.
     */
    public static String generate(PluginFreeSession session, String uuid, String vendor) {
        try {
            KeySessionCtrl  ctrl    = new KeySessionCtrl(session, uuid, true, vendor);
            String          pubKey  = PKIUtil.writePublicKey(ctrl.publicKey());
            byte[]          seed    = ctrl.randomKey();
            
            String retval = StringUtil.hexEncode(seed) + "\n" + pubKey;

            String ivSeed = CipherUtil.getSecureRandom(16);

            return ivSeed + EncryptUtil.encrypt(ivSeed, retval);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Static helper, not an override of Object.finalize, that hands the session and uuid to
     * KeySessionCtrl.finalize.
     */
    public static void finalize(PluginFreeSession session, String uuid) {
        KeySessionCtrl.finalize(session, uuid);
    }

    /**
     * Passes a null uuid to the two-argument form.
     */
    public static void finalize(PluginFreeSession session) {
        finalize(session, null);
    }

    /**
     * Verifies with every field set to -1, meaning length and decryption checks only, with no
     * comparison against the original value. With null or empty inputs a null type array is passed
     * on.
     */
    public static void verify ( HttpServletRequest request           // request 객체
                                , PluginFreeSession   session           // 기본 세션의 데이터를 처리할 사용자 의존 객체
                                , String[]      inputs ) throws PluginFreeException {
        int[] types = null;
        if ( inputs != null && inputs.length > 0 ) {
            types = new int[ inputs.length ];
            // The loop body is empty; the update expression sets each element to -1.
            for ( int i = 0; i < inputs.length; types[ i++ ] = -1 );
        }
        verify( request , session , inputs , types );
    }

    /**
     * <b>보안지정된 필드를 입력값 검증방식으로 처리</b>
     * 입력 필드의 위변조 검증
     * @param request request 객체
     * @param session 세션관리 객체
     * @param inputs 입력태그 문서상의 이름 목록
     * @param types 입력값의 검증 방법
     *      <br>null : 검증하지 않음.
     *      <br>true : 원문값으로 비교로 검증함.
     *      <br>false : 문자열 조사로 검증함.
     * @throws PluginFreeException
     */
    public static void verify( HttpServletRequest request
                             , PluginFreeSession   session
                             , String[]      inputs
                             , boolean[]     types ) throws PluginFreeException {
        // Converts the boolean flags to the int codes of the private verify: true becomes 1
        // (compare with original), false becomes 0 (masked-value check), and a null flags array
        // becomes all -1. A length mismatch throws an unchecked RuntimeException, not
        // PluginFreeException.
        int tTypes[] = null;
        if (inputs != null && inputs.length > 0) {
            if (types != null) {
                // boolean 검증방식을 int 검증방식으로 변환한다.
                if (inputs.length != types.length) {
                    logger.error(className
                            , "verify(HttpServletRequest, PluginFreeSession, String[], boolean[])"
                            , "입력양식 배열의 개수와 입력양식 종류배열의 개수가 일치하지 않습니다.");
                    throw new RuntimeException("입력양식 배열의 개수와 입력양식 종류배열의 개수가 일치하지 않습니다.");
                }
                tTypes = new int[inputs.length];
                for ( int i = 0; i < inputs.length; i++ ) {
                    tTypes[i] = types[i] ? 1 : 0;
                }
            } else {
                tTypes = new int[ inputs.length ];
                for ( int i = 0; i < inputs.length; tTypes[ i++ ] = -1 );
            }
        }

        verify( request , session , inputs , tTypes );
    }

    /**
     * 입력양식 위변조 검증 (request 객체를 활용함)
     * @param request request 객체
     * @param session 세션 관리 메인객체
     * @param inputs 입력양식의 name 객체 목록
     * @param types 입력값의 검증 방법
     *      <br>-1 : 검증하지 않음.
     *      <br>1 : 원문값으로 비교로 검증함.
     *      <br>0 : 문자열 조사로 검증함.
     * @throws PluginFreeException
     */
    private static void verify ( HttpServletRequest request           // request 객체
                               , PluginFreeSession   session           // 기본 세션의 데이터를 처리할 사용자 의존 객체
                               , String[]      inputs
                               , int[]         types ) throws PluginFreeException {
        // Checks every protected field in one of two ways. Keypad fields, with __KI_ info and the
        // use flag Y, are decrypted from __KH_ blocks; other fields are decrypted from name__E2E__
        // blocks. Each result is checked for block count, ASCII range and length against the
        // posted field, then compared as types[i] asks. Errors for single fields are collected and
        // thrown together at the end, so one call reports every failing field; missing client keys
        // throw at once.
        String userAgent = request.getHeader("User-Agent");
        // Runs only for Windows user agents unless the keypad is enabled; any other request
        // returns at once with no checks. A missing User-Agent header counts as non-Windows.
        if (!isWindows(userAgent) && !PluginFreeConfig.getInstance().isUseKeypad()) {
            return;
        }

        // 입력양식과 입력양식 종류의 길이가 일치하지 않음.
        if ( inputs != null && inputs.length > 0 && ( types == null || inputs.length != types.length ) ) {
            logger.error ( className
                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                         , "입력양식 배열의 개수와 입력양식 종류배열의 개수가 일치하지 않습니다." );
            throw new RuntimeException ( "입력양식 배열의 개수와 입력양식 종류배열의 개수가 일치하지 않습니다." );
        }

        // With intelligent verification and no names given, the field list is discovered from
        // request parameter names. pwd__E2E__ adds pwd and __KI_pin adds pin. Duplicates merge
        // because names are HashMap keys, so the order of discovered fields is not defined.
        if ( PluginFreeConfig.getInstance().isIntelligentVerity() && ( inputs == null || inputs.length == 0 ) ) {
            Map<String, String> e2eParameterNames = new HashMap<String, String>();
            Enumeration<String> names = request.getParameterNames();
            while ( names.hasMoreElements() ) {
                String name = names.nextElement();
                if ( name.endsWith( "__E2E__" ) ) {
                    // An E2E name counts when either the encrypted value or the base field has
                    // text; 7 is the length of __E2E__.
                    if ( !StringUtil.isBlank ( request.getParameter( name ) ) ||
                                    !StringUtil.isBlank ( request.getParameter( name.substring( 0 , name.length() - 7 ) ) ) ) {
                        name = name.substring( 0 , name.length() - 7 );
                        e2eParameterNames.put ( name , name );
                    }
                } else if ( name.startsWith( "__KI_" ) && !StringUtil.isBlank ( request.getParameter( name ) ) ) {
                    // A keypad name is skipped only when its info decrypts and the matching __KH_
                    // value is blank. If decryption throws, the name is kept and the keypad checks
                    // below decide; 5 is the length of __KI_.
                    try {
                        String plain = EncryptUtil.decrypt( EncryptUtil.KEY_TYPE.KEY_NPF , request.getParameter( name ) , true );
                        String[] infos = plain.split( "[|]" );
                        String value = request.getParameter( "__KH_" + infos[0] );
    
                        if ( StringUtil.isBlank ( value ) ) {
                            continue;
                        }
                    } catch ( Exception e ) {
                        // nothing
                    }
                    name = name.substring( 5 );
                    e2eParameterNames.put ( name , name );
                }
            }

            if (e2eParameterNames.size() > 0) {
                inputs = new String[e2eParameterNames.size()];

                Iterator<String> iter = e2eParameterNames.values().iterator();
                int idx = 0;
                while (iter.hasNext()) {
                    inputs[idx] = iter.next();
                    idx++;
                }
            }

            // Discovered fields get type -1, with no comparison against the original value. When
            // nothing was found the type array is empty and inputs stays as passed.
            if ( types == null || types.length == 0 ) {
                types = new int[ e2eParameterNames.size() ];
                if ( inputs != null ) {
                    for ( int i = 0; i < inputs.length; i++ ) {
                        types[i] = -1;
                    }
                }
            }
        }

        PluginFreeDecrypt npkDecoder = null;                  // E2E 초기화장치
        PluginFreeDecrypt npvDecoder = null;                  // E2E 초기화장치
        // One exception object gathers all per-field errors, and it is thrown at the end only if
        // it holds at least one entry.
        PluginFreeException exception   = new PluginFreeException(); // 예외처리

        // 기본 필수적으로 전송되어야 할 값들을 점검
        // 1. UUID : 클라이언트 식별값
        // 2. E2E KEY : 클라이언트로부터 받은 랜덤키
        logger.trace ( className
                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                     , "belneLor Plugin Free Service, Verify trace, Confirm required value forwarding. UUID, E2E KEY." );
        String uniqueId = request.getParameter( "__E2E_UNIQUE__" ); // 클라이언트 식별값

        KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

        logger.trace( className
                    , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                    , "belneLor Plugin Free Service, Verify trace, Check Session Key exist." );
        
        String key = uniqueId == null || "".equals(uniqueId) ? "" : "_" + uniqueId;
        if(PluginFreeConfig.getInstance().isUseStaticKey()){
        	key = "";
        }

        logger.trace( className
                    , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                    , "belneLor Plugin Free Service, Verify trace, Confirm Private Key Generation." );
        
        // 프라이빗 키 확인
        PrivateKey privateKey = ctrl.privateKey();

        // Keyboard fields need __E2E_RESULT__ and keypad fields need __E2E_KEYPAD__. If neither is
        // present, E0004 is thrown immediately, before any field is checked.
        String secKeyClientKey = request.getParameter( "__E2E_RESULT__" );    // Client Key (Keyboard Security)
        String keypadClientKey = request.getParameter( "__E2E_KEYPAD__" );    // Client Key (Keypad Security)
        if ( StringUtil.isBlank( secKeyClientKey ) && StringUtil.isBlank( keypadClientKey ) ) {
            logger.error ( className
                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                         , "E0004, 클라이언트 암호화키값이 없습니다." );
            exception.add ( "E0004", "클라이언트 암호화키값이 없습니다." );
            throw exception;
        }

        // The keyboard decoder is built only when __E2E_RESULT__ is present, from the session
        // private key, the session random key and the hex client key; bad hex throws E0007 at
        // once. Without it, keyboard fields fail one by one with E0004 below.
        if ( !StringUtil.isBlank( secKeyClientKey ) ) {

            // 클라이언트 랜덤키를 해석함.
            logger.trace( className
                        , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                        , "belneLor Plugin Free Service, Verify trace, Confirm Client Random key." );
            byte[] clientKeyBytes = null;

            if ( secKeyClientKey != null && !"".equals ( secKeyClientKey ) ) {
                try {
                    clientKeyBytes = StringUtil.hexDecode ( secKeyClientKey );
                } catch ( Exception e ) {
                    logger.error ( className
                                 , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                 , "E0007, 클라이언트 암호화키값이 올바르지 않습니다." );
                    exception.add ( "E0007", "클라이언트 암호화키값이 올바르지 않습니다." );
                    throw exception;
                }
            }

            // Decoder 획득함.
            logger.trace( className
                        , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                        , "belneLor Plugin Free Service, Verify trace, Check Decoder." );
            npkDecoder = new PluginFreeDecrypt(privateKey, ctrl.randomKey(), clientKeyBytes);
        }
        
        logger.trace( className
                    , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                    , "belneLor Plugin Free Service, Verify trace, Compare the value length of the input form to the value length of the E2E field." );
        if ( inputs != null && inputs.length > 0 ) {
            int total = inputs.length;
            for ( int i = 0; i < total; i++ ) {
                String name = inputs[ i ];
                if ( name == null || "".equals ( name ) ) continue;

                String value = request.getParameter ( name );
                if ( value == null || "".equals ( value ) ) continue;
            }
        }

        // 입력양식 양방향 보안조사
        if ( inputs != null && inputs.length > 0 ) {
            int total = inputs.length;
            for ( int i = 0; i < total; i++ ) {
                String name = inputs[ i ];
                if ( StringUtil.isBlank( name ) ) continue;

                // When the request is a PluginFreeRequest, its original parameter is read;
                // otherwise the plain request parameter is used.
                String value1 = ( request instanceof PluginFreeRequest ) ? ( (PluginFreeRequest) request ).getOriginalParameter( name ) : request.getParameter( name );
                // Companion parameters: __KI_name holds the encrypted keypad info, name__E2E__ the
                // keyboard ciphertext, and name__FORMATTER__ a text whose length, when sent,
                // replaces the field's length in the length checks.
                String value2 = request.getParameter( "__KI_" + name );
                String value3 = request.getParameter( name + "__E2E__" );
                String value5 = request.getParameter( name + "__FORMATTER__" );

                // Fields posted empty are skipped, so an empty field passes even if its companions
                // are missing.
                if( StringUtil.isBlank( value1 ) ) continue;

                // 마우스입력기 분석
                boolean isKeypad = false;
                String[] infos = null;
                // The keypad path applies only when __KI_ decrypts to exactly seven |-separated
                // parts and the parameter named by part 5 equals Y. Anything else, including a
                // decryption error, falls through to the keyboard path.
                if( !StringUtil.isBlank( value2 ) ) {
                    try {
                        String plain = EncryptUtil.decrypt( EncryptUtil.KEY_TYPE.KEY_NPF , value2, true );
                        infos = plain.split( "[|]" );

                        // 사용여부 파라미터의 이름은 infos[5] 에 있음
                        String usevalue = null;
                        if(infos != null && infos.length == 7){
                            String usekey = infos[5];
                            if(!StringUtil.isBlank(usekey)){
                                usevalue = StringUtil.n2b(request.getParameter(usekey), "N");
                            }
                        }

                        if ( "Y".equals( usevalue ) ) {
                            isKeypad = true;
                        }
                    } catch (KeyPadException e) {
                        // nothing
                    } catch (Exception e) {
                        // nothing
                    }
                }

                if ( isKeypad ) {
                    KeyPadPolicy policy = KeyPadInitializer.getInstance().getPolicy();
                    // Part 3 lists input names separated by commas and, with part 4, forms the
                    // uuid under which this keypad's key is stored. Part 0 names the __KH_
                    // parameter, part 1 is the keypad type and part 2 the action type.
                    String[] tempInputNames = infos[3].split(",");
                    String uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
                    String namespace = infos[0];
                    String type = infos[1];
                    String action_type = infos[2];

                    // Action type m strips commas from the posted value before its length is
                    // compared.
                    if ("m".equals(action_type)) {
                        value1 = value1.replace(",", "");
                    }

                    // Each keypad field has its own random key in the session, found from the
                    // client id and the keypad uuid. A missing key gives E0014 for this field
                    // only.
                    KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);

                    // 마우스입력기 세션키 검증
                    String sessionkey = keypadKeyCtrl.randomKey();

                    if ( sessionkey == null || "".equals ( sessionkey ) ) {
                        logger.error ( className
                                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                     , "E0014, 입력양식(" + name + ")의 세션키를 찾을 수 없습니다. 세션사용이 가능한지 확인하십시오." );
                        exception.add ( "E0014", "입력양식(" + name + ")의 세션키를 찾을 수 없습니다. 세션사용이 가능한지 확인하십시오." );
                        continue;
                    }

                    // KI 값이 있고, KH 값이 없는 경우 키패드값이 전송되지 않은 경우로 처리함.
                    String hashValue = request.getParameter( "__KH_" + namespace );

                    if ( hashValue == null || "".equals ( hashValue ) ) {
                        logger.error ( className
                                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                     , "E0015, 입력양식(" + name + ")의 키패드 입력값이 없습니다." );
                        exception.add ( "E0015", "입력양식(" + name + ")의 키패드 입력값이 없습니다." );
                        continue;
                    }

                    // 입력값의 길이 체크--- 시작
                    if ( hashValue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE != 0 ) {
                        logger.error ( className
                                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                     , "E0017, 입력양식(" + name + ")의 마우스입력기 입력값의 길이가 규격에 부합하지 않습니다." );
                        exception.add ( "E0017", "입력양식(" + name + ")의 마우스입력기 입력값의 길이가 규격에 부합하지 않습니다." );
                        continue;
                    }

                    // The ciphertext must be a whole number of 96-character blocks (E0017). The
                    // posted value, or the formatter text when present, must have one character
                    // per block (E0018). Example: 288 characters mean 3 blocks, so the value must
                    // be 3 characters long.
                    if ( value5 != null && !"".equals( value5 ) ) {
                        if ( value5.length() != hashValue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE ) {
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0018, 입력양식(" + name
                                         + ")의 입력값의 길이과 마우스입력기 입력값의 길이가 일치하지 않습니다." );
                            exception.add (
                                            "E0018"
                                            , "입력양식("
                                            + name
                                            + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.." );
                            continue;
                        }
                    } else if ( value1.length() != hashValue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE ) {
                        logger.error ( className
                                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                     , "E0018, 입력양식(" + name + ")의 입력값의 길이과 마우스입력기 입력값의 길이가 일치하지 않습니다." );
                        exception.add ( "E0018", "입력양식(" + name + ")의 입력값의 길이과 마우스입력기 입력값의 길이가 일치하지 않습니다." );
                        continue;
                    }

                    // The keypad decoder needs only the private key and the hex __E2E_KEYPAD__
                    // key; when that key is blank or not hex, npvDecoder is not replaced.
                    if ( !StringUtil.isBlank( keypadClientKey ) ) {
                        try {
                            // 클라이언트 랜덤키를 해석함.
                            npvDecoder = new PluginFreeDecrypt(privateKey, StringUtil.hexDecode( keypadClientKey ));
                        } catch ( Exception e ) {
                            // nothing
                        }
                    }

                    // Type k keeps the __KH_ text as the plain value without decryption. Type b
                    // uses the alphabet layout and every other type the numeric one, each seeded
                    // with the field's session key.
                    String plain = hashValue;
                    if ( !"k".equals ( type ) ) {
                        KeySecurity kp  = null;
                        try {
                            // 문자형 키패드
                            if ( "b".equals ( type ) ) {
                                kp = new KeySecurityAlpha();
                                kp.setRandom( sessionkey );
                                kp.makeSecureStrings();
                            } else {
                                kp = new KeySecurityNumber();
                                kp.setRandom( sessionkey );
                                kp.makeSecureStrings();
                            }

                            if ( hashValue.length() > 0 && hashValue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE == 0 ) {
                                int cntblock = hashValue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE;
                                StringBuilder builder = new StringBuilder();
                                for ( int m = 0; m < cntblock; m++ ) {
                                    // Each 96-character block is decrypted on its own and the
                                    // pieces are joined. makeInputString then turns the joined
                                    // result into the input string, using the layout built from
                                    // the session key.
                                    builder.append( npvDecoder.decryptKeypad( hashValue.substring( m * KEYPAD_ENCTYPT_BLOCK_SIZE , ( m + 1 ) * KEYPAD_ENCTYPT_BLOCK_SIZE ) ) );
                                }

                                hashValue = builder.toString();

                                plain = kp.makeInputString( hashValue );

                                // With dummy blanks enabled, every match of the configured button
                                // value is replaced by the configured field value; replaceAll
                                // treats the button value as a regular expression.
                                if (policy.isUseDummyBlank())
                                    plain = plain.replaceAll(policy.getDummyBlankButtonValue(), policy.getDummyBlankFiledValue());

                                // A non-blank result that is not all ASCII is rejected as E0020; a
                                // blank result passes this check.
                                if ( ! ( StringUtil.isBlank( plain ) || StringUtil.isAscii( plain.getBytes(), plain.getBytes().length ) ) ) {
                                    logger.error ( className
                                                 , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                                 , "E0020, 입력양식(" + name + ")의 복호화값이 입력가능한 값의 범위에 포함되지 않습니다." );
                                    exception.add (
                                                   "E0020"
                                                   , "입력양식("
                                                   + name
                                                   + ")의 복호화값이 입력가능한 값의 범위에 포함되지 않습니다." );
                                    continue;
                                }
                            } else {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0019, 암호화된 입력값의 규격이 올바르지 않습니다." );
                                exception.add ( "E0019", "암호화된 입력값의 규격이 올바르지 않습니다." );
                                continue;
                            }
                        } catch ( Exception e ) {
                            // Any exception inside the decode block is reported as E0017 for this
                            // field.
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0017, 입력양식(" + name + ")의 마우스입력기 입력값의 길이가 규격에 부합하지 않습니다." );
                            exception.add ( "E0017", "입력양식(" + name + ")의 마우스입력기 입력값의 길이가 규격에 부합하지 않습니다." );
                            continue;
                        }
                    }

                    // Second length check, on the decoded text: it must match the formatter text
                    // if sent, otherwise the posted value (E0018).
                    if ( value5 != null && !"".equals( value5 ) ) {
                        if ( value5.length() != plain.length() ) {
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0018, 입력양식(" + name
                                         + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다." );
                            exception.add (
                                            "E0018"
                                            , "입력양식("
                                            + name
                                            + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.."
                                                    + "" );
                            continue;
                        }
                    } else if ( value1.length() != plain.length() ) {
                        logger.error ( className
                                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                     , "E0018, 입력양식(" + name + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다."
                                     );
                        exception.add (
                                        "E0018"
                                        , "입력양식(" + name
                                        + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다." );
                        continue;
                    }

                    // 입력값의 일치 체크--- 시작
                    if ( types[ i ] == 1 ) {
                        // Type 1 requires the decoded text to equal the posted value exactly
                        // (E0023). Type 0 instead requires the posted value to hold only a and 1
                        // characters, the masked form (E0024), so aaa1 passes and abc fails; -1
                        // skips both. These errors do not skip to the next field, but nothing
                        // follows in the loop body.
                        if ( !value1.equals( plain ) ) {
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0023, 원본값과 복호화값이 일치하지 않습니다." );
                            exception.add ( "E0023", "원본값과 복호화값이 일치하지 않습니다." );
                        }
                    } else if ( types[ i ] == 0 ) {
                        // 치환된 입력값은 a, 1 문자로만 구성되어야 함.
                        Pattern pattern = Pattern.compile( "^[a1]*$" );
                        Matcher matcher = pattern.matcher( value1 );
                        if ( !matcher.matches() ) {
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0024, 치환값에 부합하지 않는 값이 포함되어 있습니다." );
                            exception.add (
                                            "E0024"
                                            , "치환값에 부합하지 않는 값이 포함되어 있습니다." );
                        }
                    } else if ( types[ i ] == -1 ) {
                        // 검증하지 않음
                    }
                    // 입력값의 일치 체크--- 종료
                } else {
                    // On the keyboard path, a non-empty field without name__E2E__ gives E0010.
                    if( value3 == null || "".equals( value3 ) ) {
                        logger.error ( className
                                     , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                     , "E0010, 입력양식(" + name + ")의 E2E입력값이 없습니다." );
                        exception.add ( "E0010", "입력양식(" + name + ")의 E2E입력값이 없습니다." );
                        continue;
                    } else {

                        // 입력값의 길이 체크--- 시작
                        if ( value3.length() % SECURE_KEY_ENCTYPT_BLOCK_SIZE != 0 ) {
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0011, 입력양식(" + name + ")의 E2E입력값의 길이가 규격에 부합하지 않습니다." );
                            exception.add ( "E0011", "입력양식(" + name + ")의 E2E입력값의 길이가 규격에 부합하지 않습니다." );
                            continue;
                        }

                        // The keyboard ciphertext must be a whole number of 64-character blocks
                        // (E0011). The field with commas removed, or the formatter text, must have
                        // one character per block (E0012). Example: abcd with 256 characters of
                        // ciphertext passes, since 256 / 64 = 4.
                        if ( value5 != null && !"".equals( value5 ) ) {
                            if ( value5.length() != value3.length() / SECURE_KEY_ENCTYPT_BLOCK_SIZE && !isKeypad ) {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0012, 입력양식(" + name
                                             + ")의 입력값의 길이과 E2E입력값의 길이가 일치하지 않습니다." );
                                exception.add (
                                                "E0012"
                                                , "입력양식("
                                                + name
                                                + ")의 입력값의 길이과 E2E입력값의 길이가 일치하지 않습니다.." );
                                continue;
                            }
                        } else if ( value1 != null ) {
                            if ( value1.replace ( ",", "" ).length() != value3.length() / SECURE_KEY_ENCTYPT_BLOCK_SIZE ) {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0012, 입력양식(" + name
                                             + ")의 입력값의 길이과 E2E입력값의 길이가 일치하지 않습니다." );
                                exception.add (
                                                "E0012"
                                                , "입력양식("
                                                + name
                                                + ")의 입력값의 길이과 E2E입력값의 길이가 일치하지 않습니다." );
                                continue;
                            }
                        }

                        // plain starts as the posted value but is replaced, or the field skipped.
                        // A valid block string is decrypted, anything else gives E0019, and a
                        // missing keyboard decoder gives E0004.
                        String plain = value1;
                        if ( npkDecoder != null ) {
                            if ( !StringUtil.isBlank( value3 ) &&
                                 value3.length() >= SECURE_KEY_ENCTYPT_BLOCK_SIZE &&
                                 value3.length() % SECURE_KEY_ENCTYPT_BLOCK_SIZE == 0 ) {
                                StringBuffer buffer = new StringBuffer();
                                for( int k = 0; k < value3.length() / SECURE_KEY_ENCTYPT_BLOCK_SIZE; k++ ) {
                                    String buf = value3.substring ( k * SECURE_KEY_ENCTYPT_BLOCK_SIZE, ( k + 1 ) * SECURE_KEY_ENCTYPT_BLOCK_SIZE );
                                    // Each 64-character block holds two 32-character halves: the
                                    // second half is passed to decrypt first and the first half
                                    // second.
                                    buffer.append( npkDecoder.decrypt( buf.substring ( 32 ), buf.substring ( 0, 32 ), false ) );
                                }
                                plain = buffer.toString();

                                // As on the keypad path, a non-blank non-ASCII result gives E0020.
                                if ( ! ( StringUtil.isBlank ( plain ) || StringUtil.isAscii ( plain.getBytes(), plain.getBytes().length ) ) ) {
                                    logger.error ( className
                                                 , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                                 , "E0020, 입력양식(" + name + ")의 복호화값이 입력가능한 값의 범위에 포함되지 않습니다." );
                                    exception.add (
                                                   "E0020"
                                                   , "입력양식("
                                                   + name
                                                   + ")의 복호화값이 입력가능한 값의 범위에 포함되지 않습니다." );
                                    continue;
                                }
                            } else {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0019, 암호화된 입력값의 규격이 올바르지 않습니다." );
                                exception.add ( "E0019", "암호화된 입력값의 규격이 올바르지 않습니다." );
                                continue;
                            }
                        } else {
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0004, 클라이언트 암호화키값이 없습니다." );
                            exception.add ( "E0004", "클라이언트 암호화키값이 없습니다." );
                            continue;
                        }

                        if ( value5 != null && !"".equals( value5 ) ) {
                        	if ( value5.length() != plain.length() && isKeypad ) {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0018, 입력양식(" + name
                                             + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다." );
                                exception.add (
                                                "E0018"
                                                , "입력양식("
                                                + name
                                                + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.."
                                                        + "" );
                                continue;
                            }
                        } else if ( value1.length() != plain.length() ) {
                            // When no formatter text was sent, the decoded text must be exactly as
                            // long as the posted value (E0018).
                            logger.error ( className
                                         , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                         , "E0018, 입력양식(" + name + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다."
                                         );
                            exception.add (
                                            "E0018"
                                            , "입력양식(" + name
                                            + ")의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다." );
                            continue;
                        }

                        // 입력값의 일치 체크--- 시작
                        if ( types[ i ] == 1 ) {
                            // The same comparison rules apply as on the keypad path.
                            if ( !value1.equals( plain ) ) {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0023, 원본값과 복호화값이 일치하지 않습니다." );
                                exception.add ( "E0023", "원본값과 복호화값이 일치하지 않습니다." );
                            }
                        } else if ( types[ i ] == 0 ) {
                            // 치환된 입력값은 a, 1 문자로만 구성되어야 함.
                            Pattern pattern = Pattern.compile( "^[a1]*$" );
                            Matcher matcher = pattern.matcher( value1 );
                            if ( !matcher.matches() ) {
                                logger.error ( className
                                             , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                                             , "E0024, 치환값에 부합하지 않는 값이 포함되어 있습니다." );
                                exception.add (
                                                "E0024"
                                                , "치환값에 부합하지 않는 값이 포함되어 있습니다." );
                            }
                        } else if ( types[ i ] == -1 ) {
                            // 검증하지 않음
                        }
                        // 입력값의 일치 체크--- 종료
                    }
                }
            }
        }

        // 예외객체 확인 후 예외가 있을 경우 예외처리함
        if ( exception != null && exception.size() > 0 ) throw exception;

        // Reached only when every listed field passed, or when no field was listed.
        logger.trace( className
                    , "verify(HttpServletRequest, PluginFreeSession, String[], int[])"
                    , "belneLor Plugin Free Service, Verify trace, End." );
    }

    /**
     * <b>보안전송/구간암호화로 전송된 요청인지 검증</b>
     * @param request Servlet request 객체
     * @param session 세션 관리 객체
     * @throws PluginFreeException 예외객체
     */
    public static void verifySecureSubmit(HttpServletRequest request, PluginFreeSession session)
            throws PluginFreeException {
        // Accepts only requests wrapped as PluginFreeRequest whose __SSM_PARSED__ parameter is
        // exactly TRUE. Any other request fails with E0021 (not wrapped) or E0022 (not marked),
        // each thrown immediately.
        PluginFreeException exception = new PluginFreeException();

        if (request instanceof PluginFreeRequest) {
            if (!"TRUE".equals(request.getParameter("__SSM_PARSED__"))) {
                logger.error(
                        className,
                        "verifySecureSubmit(HttpServletRequest, PluginFreeSession)",
                        "E0022, 구간암호화/보안전송으로 전송되지 않은 요청입니다.");
                exception.add("E0022", "구간암호화/보안전송으로 전송되지 않은 요청입니다.");

                throw exception;
            }
        } else {
            logger.error(className,
                    "verifySecureSubmit(HttpServletRequest, PluginFreeSession)",
                    "E0021, Request 객체가 NOS 모듈이 아닙니다.");
            exception.add("E0021", "Request 객체가 NOS 모듈이 아닙니다.");

            throw exception;
        }

        return;
    }

    /**
     * <b>FDS 수집정보 검증하기</b>
     * @param request HttpServletRequest 객체
     * @param session 서버의 세션 관리 객체
     * @throws PluginFreeException 예외객체
     */
    public static void verifyFds(HttpServletRequest request, PluginFreeSession session)
            throws PluginFreeException {
        // Checks that the encrypted collection data in i_log_total decrypts to ASCII text, using
        // the keys stored for i_e2e_id and the hex client key i_e2e_key. A missing id (E0002), a
        // missing key (E0004) and bad hex (E0007) throw at once. A non-ASCII result throws E0020,
        // while an empty result passes.
        PluginFreeException exception = new PluginFreeException();

        // UUID
        String uniqueId = request.getParameter("i_e2e_id");
        if (uniqueId == null || "".equals(uniqueId)) {
            logger.error(className, "verifyFds(HttpServletRequest, PluginFreeSession)",
                    "E0002, 클라이언트 식별값이 없습니다.");
            exception.add("E0002", "클라이언트 식별값이 없습니다.");

            throw exception;
        }

        // CTRL
        KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

        // Client Key
        String clientKey = request.getParameter("i_e2e_key");
        if (clientKey == null || "".equals(clientKey)) {
            logger.error(className, "verifyFds(HttpServletRequest, PluginFreeSession)",
                    "E0004, 클라이언트 암호화키값이 없습니다.");
            exception.add("E0004", "클라이언트 암호화키값이 없습니다.");

            throw exception;
        }

        // Server Key
        byte[] serverKeyBytes = ctrl.randomKey();

        // Client Key
        byte[] clientKeyBytes = null;
        if (clientKey != null && !"".equals(clientKey)) {
            try {
                clientKeyBytes = StringUtil.hexDecode(clientKey);
            } catch (Exception e) {
                logger.error(className, "verifyFds(HttpServletRequest, PluginFreeSession)",
                        "E0007, 클라이언트 암호화키값이 올바르지 않습니다.");
                exception.add("E0007", "클라이언트 암호화키값이 올바르지 않습니다.");
                throw exception;
            }
        }

        // Private Key
        PrivateKey privateKey = ctrl.privateKey();

        // Decoder
        PluginFreeDecrypt decoder = new PluginFreeDecrypt(privateKey, serverKeyBytes, clientKeyBytes);

        // Uses the one-argument decrypt of PluginFreeDecrypt, unlike the block-wise calls used for
        // form fields.
        String plain = decoder.decrypt(request.getParameter("i_log_total"));

        if ( ! ( StringUtil.isBlank( plain ) || StringUtil.isAscii( plain.getBytes(), plain.getBytes().length ) ) ) {
            logger.error ( className
                         , "verifyFds(HttpServletRequest, PluginFreeSession)"
                         , "E0020, 수집정보의 복호화값이 입력가능한 값의 범위에 포함되지 않습니다." );
            exception.add ( "E0020", "수집정보의 복호화값이 입력가능한 값의 범위에 포함되지 않습니다." );
        }

        // 예외객체 확인 후 예외가 있을 경우 예외처리함
        if ( exception != null && exception.size() > 0 ) throw exception;

        return;
    }

    /**
     * Builds the decoder for one client from the keys stored for uuid and the hex client key, with
     * the same E0002, E0004 and E0007 checks as verifyFds. The result is meant to be passed to
     * mobile or keypad.
     */
    public static PluginFreeDecrypt decoder(PluginFreeSession session, String uuid, String key) throws PluginFreeException {

        if (StringUtil.isBlank(uuid)) {
            logger.error(className, "decoder(PluginFreeSession, String, String)",
                    "E0002, 클라이언트 식별값이 없습니다.");
            throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
        }

        KeySessionCtrl ctrl = new KeySessionCtrl(session, uuid, false);

        if (key == null || "".equals(key)) {
            logger.error(className, "decoder(PluginFreeSession, String, String)",
                    "E0004, 클라이언트 암호화키값이 없습니다.");
            throw new PluginFreeException("E0004", "클라이언트 암호화키값이 없습니다.");
        }

        // Server Key
        byte[] serverKeyBytes = ctrl.randomKey();

        // Client Key
        byte[] clientKeyBytes = null;
        if (key != null && !"".equals(key)) {
            try {
                clientKeyBytes = StringUtil.hexDecode(key);
            } catch (Exception e) {
                logger.error(className, "decoder(PluginFreeSession, String, String)",
                        "E0007, 클라이언트 암호화키값이 올바르지 않습니다.");
                throw new PluginFreeException("E0007", "클라이언트 암호화키값이 올바르지 않습니다.");
            }
        }

        // Private Key
        PrivateKey privateKey = ctrl.privateKey();

        // Decoder
        PluginFreeDecrypt decoder = new PluginFreeDecrypt(privateKey, serverKeyBytes, clientKeyBytes);

        return decoder;
    }

    /**
     * Decrypts a mobile collection string with the given decoder and parses it; a null result
     * means decryption gave nothing. In verify mode an empty result is logged together with the
     * ciphertext.
     */
    public static PluginFreeMobileDTO mobile(PluginFreeDecrypt decoder, String value) {
        String plain = decoder.decrypt(value, false);

        // 검증 모드에서 복호화 결과가 없는 경우 입력값을 로그로 남긴다.
        if (PluginFreeConfig.getInstance().getVerifyMode()) {
            if (plain != null && !"".equals(plain)) {
                // nothing
            } else {
                logger.info(className, "mobile(PluginFreeDecrypt, String)"
                        , "belneLor Plugin Free Service (Mobile), Verify : Output("+value+" => "+plain+")");
            }
        }

        return parseMobile(plain);
    }

    /**
     * Parses the &&-separated KEY=value list the way parse does for PCs, with uppercased keys and
     * only the text up to a second = kept, then rebuilds a SHA-256 check value. OS_MOBILE 01
     * hashes UUID, LOG_STAMP, SIM_SERIAL_NUMBER and DEVICE_ID in that order, and 02 hashes UUID
     * and LOG_STAMP. Any other value hashes the fixed text UNKNOWN DEVICE, and HashYn is Y only if
     * the result equals the HASH sent.
     */
    private static PluginFreeMobileDTO parseMobile(String plain) {
        PluginFreeMobileDTO dto = null;

        // Empty input returns null, not an empty DTO.
        if (plain == null || "".equals(plain)) {
            return dto;
        }

        String[] elements = plain.split("&&");
        HashMap<String, String> map = new HashMap<String, String>();
        for (String value : elements) {
            String[] items = value.split("=");
            if (items.length >= 2 && items[0] != null && !"".equals(items[0])) {
                map.put(items[0].toUpperCase(), items[1]);
            }
        }

        dto = new PluginFreeMobileDTO();
        dto.setOsMobile      (map.get("OS_MOBILE"));
        dto.setUuid          (map.get("UUID"));
        dto.setOsVersion     (map.get("OS_VERSION"));
        dto.setOsCodeName    (map.get("OS_CODE_NAME"));
        dto.setManufacturer  (map.get("MANUFACTURER"));
        dto.setModel         (map.get("MODEL"));
        dto.setCallState     (map.get("CALL_STATE"));
        dto.setDataState     (map.get("DATA_STATE"));
        dto.setDeviceId      (map.get("DEVICE_ID"));
        dto.setPhoneNumber   (map.get("PHONE_NUMBER"));
        dto.setNetCountryCode(map.get("NET_COUNTRY_CODE"));
        dto.setSimCountryCode(map.get("SIM_COUNTRY_CODE"));
        dto.setNetOpCode     (map.get("NET_OP_CODE"));
        dto.setNetOpCodeName (map.get("NET_OP_CODE_NAME"));
        dto.setSimOpCode     (map.get("SIM_OP_CODE"));
        dto.setSimOpCodeName (map.get("SIM_OP_CODE_NAME"));
        dto.setNetworkType   (map.get("NETWORK_TYPE"));
        dto.setPhoneType     (map.get("PHONE_TYPE"));
        dto.setSimSerialNumber(map.get("SIM_SERIAL_NUMBER"));
        dto.setSimState      (map.get("SIM_STATE"));
        dto.setSubscriberId  (map.get("SUBSCRIBER_ID"));
        dto.setConnNetwork   (map.get("CONN_NETWORK"));
        dto.setMacAddress    (map.get("MAC_ADDRESS"));
        dto.setIsRooting     (map.get("IS_ROOTING"));
        dto.setFlagSearchApp (map.get("FLAG_SEARCH_APP"));
        dto.setLogStamp      (map.get("LOG_STAMP"));
        dto.setSdkVersion    (map.get("SDK_VERSION"));
        dto.setPackageName   (map.get("PACKAGE_NAME"));
        dto.setAppVersion    (map.get("APP_VERSION"));
        dto.setOsLocale      (map.get("OS_LOCALE"));
        dto.setIpEth0        (map.get("IP_ETH0"));
        dto.setIpEth1        (map.get("IP_ETH1"));
        dto.setGipEth0       (map.get("GIP_ETH0"));
        dto.setGipEth1       (map.get("GIP_ETH1"));
        dto.setIpNat         (map.get("IP_NAT"));
        dto.setIndustrialDesign(map.get("INDUSTRIAL_DESIGN"));
        dto.setOverallProduct(map.get("OVERALL_PRODUCT"));
        dto.setHash(map.get("HASH"));

        // A missing or non-numeric ELAPSED_TIME becomes -1.
        int elapsedTime = -1;
        try { elapsedTime = Integer.parseInt(map.get("ELAPSED_TIME")); } catch (Exception e) {};
        dto.setElapsedTime(elapsedTime);

        StringBuilder builder = new StringBuilder();

        // null2blank counts a null or the text false as empty, as in the PC hash.
        if ("01".equals(dto.getOsMobile())) {
            builder.append(null2blank(dto.getUuid()));
            builder.append(null2blank(dto.getLogStamp()));
            builder.append(null2blank(dto.getSimSerialNumber()));
            builder.append(null2blank(dto.getDeviceId()));
        } else if ("02".equals(dto.getOsMobile())) {
            builder.append(null2blank(dto.getUuid()));
            builder.append(null2blank(dto.getLogStamp()));
        } else {
            builder.append("UNKNOWN DEVICE");
        }

        String hash = StringUtil.sha256(builder.toString());

        // The comparison is exact and case-sensitive, and a mismatch only logs; the DTO is still
        // returned.
        String hashYn = hash.equals(dto.getHash()) ? "Y" : "N";
        dto.setHashYn(hashYn);

        if ("N".equals(hashYn)) {
            logger.warn(className, "parseMobile(String)", "belneLor Plugin Free Service (Mobile), Client Hash : ["+dto.getHash()+"], Server Hash : ["+hash+"], Server Data : ["+builder.toString()+"]");
            System.out.println("belneLor Plugin Free Service (Mobile), Client Hash : ["+dto.getHash()+"], Server Hash : ["+hash+"], Server Data : ["+builder.toString()+"]");
        }

        return dto;
    }

    /**
     * 마우스입력기/키패드 보안 입력값 복호화하기
     * @param decoder 복호화 장치
     * @param value 암호화된 입력값
     * @return 복호화된 입력값
     */
    public static String keypad(PluginFreeDecrypt decoder, String value) throws PluginFreeException {

        // Decrypts a keyboard-style ciphertext in 64-character blocks, without comparing it to any
        // posted value. Blank input gives E0013; a length under 64 or not a multiple of 64 gives
        // E0019. Example: 128 characters give two blocks, decrypted and joined.
        if (StringUtil.isBlank(value)) {
            logger.error(className, "keypad(PluginFreeDecrypt, String)",
                    "E0013, 입력양식의 값이 없습니다.");
            throw new PluginFreeException("E0013", "입력양식의 값이 없습니다.");
        }

        String plain = null;

        if (value.length() >= 64 && value.length() % 64 == 0) {
            String value3 = null;
            StringBuffer buffer = new StringBuffer();
            for (int k = 0; k < value.length() / 64; k++) {
                value3 = value.substring(k * 64, (k + 1) * 64);
                // The halves are swapped as in verify: the last 32 characters go first, the first
                // 32 second.
                buffer.append(decoder.decrypt(value3.substring(32), value3.substring(0, 32), false));
            }
            plain = buffer.toString();
        } else {
            logger.error(className, "keypad(PluginFreeDecrypt, String)",
                    "E0019, 암호화된 입력값의 규격이 올바르지 않습니다.");
            throw new PluginFreeException("E0019", "암호화된 입력값의 규격이 올바르지 않습니다.");
        }

        // 검증 모드에서만 입력값과 복호화값을 로그로 남긴다. 운영 환경에서는 사용하면 안됨.
        if (PluginFreeConfig.getInstance().getVerifyMode()) {
            // In verify mode the ciphertext and the plaintext are written to the log and to
            // standard output.
            logger.info(className, "keypad(PluginFreeDecrypt, String)",
                    "belneLor Plugin Free Service (Mobile), Verify : Output(" + value+ " => " + plain + ")");
            System.out.println("belneLor Plugin Free Service (Mobile), Verify : Output(" + value+ " => " + plain + ")");
        }

        return plain;
    }

    /**
     * 마우스입력기/키패드 보안 입력값 복호화하기
     * @param decoder 복호화 장치
     * @param input 입력양식의 값
     * @param value 암호화된 입력값
     * @return 복호화된 입력값, input 이 없으면 null
     */
    public static String keypad(PluginFreeDecrypt decoder, String input, String value) throws PluginFreeException {

        // A blank posted value returns null before the ciphertext is examined. Otherwise the
        // decoded text must have the same length as input (E0018).
        if (StringUtil.isBlank(input)) {
            return null;
        }

        if (StringUtil.isBlank(value)) {
            logger.error(className, "keypad(PluginFreeDecrypt, String, String)",
                    "E0013, 입력양식의 값이 없습니다.");
            throw new PluginFreeException("E0013", "입력양식의 값이 없습니다.");
        }

        String plain = input;

        if (value.length() >= 64 && value.length() % 64 == 0) {
            String value3 = null;
            StringBuffer buffer = new StringBuffer();
            for (int k = 0; k < value.length() / 64; k++) {
                value3 = value.substring(k * 64, (k + 1) * 64);
                buffer.append(decoder.decrypt(value3.substring(32), value3.substring(0, 32), false));
            }
            plain = buffer.toString();

            if (input.length() != plain.length()) {
                logger.error(className, "keypad(PluginFreeDecrypt, String, String)",
                        "E0018, 입력양식의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.");
                throw new PluginFreeException("E0018", "입력양식의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.");
            }

           // 검증 모드에서만 입력값과 복호화값을 로그로 남긴다. 운영 환경에서는 사용하면 안됨.
           if (PluginFreeConfig.getInstance().getVerifyMode()) {
               logger.info(className, "keypad(PluginFreeDecrypt, String, String)",
                       "belneLor Plugin Free Service (Mobile), Verify : Output(" + value+ " => " + plain + ")");
               System.out.println("belneLor Plugin Free Service (Mobile), Verify : Output(" + value+ " => " + plain + ")");
           }

            return plain;
        } else {
            logger.error(className, "keypad(PluginFreeDecrypt, String, String)",
                    "E0019, 암호화된 입력값의 규격이 올바르지 않습니다.");
            throw new PluginFreeException("E0019", "암호화된 입력값의 규격이 올바르지 않습니다.");
        }
    }

    /**
     * With a blank algorithm this behaves as the three-argument form. Otherwise the algorithm name
     * is passed to each block decryption, and the same blank, block and length rules apply.
     */
    public static String keypad(PluginFreeDecrypt decoder, String input, String value, String algorithm) throws PluginFreeException {

        if (StringUtil.isBlank(input)) {
            return null;
        }

        if (StringUtil.isBlank(value)) {
            logger.error(className, "keypad(PluginFreeDecrypt, String, String, String)",
                    "E0013, 입력양식의 값이 없습니다.");
            throw new PluginFreeException("E0013", "입력양식의 값이 없습니다.");
        }

        if (StringUtil.isBlank(algorithm)) {
            return keypad(decoder, input, value);
        }

        String plain = input;

        if (value.length() >= 64 && value.length() % 64 == 0) {
            String value3 = null;
            StringBuffer buffer = new StringBuffer();
            for (int k = 0; k < value.length() / 64; k++) {
                value3 = value.substring(k * 64, (k + 1) * 64);
                buffer.append(decoder.decrypt(value3.substring(32), value3.substring(0, 32), false, algorithm));
            }
            plain = buffer.toString();

            if (input.length() != plain.length()) {
                logger.error(className, "keypad(PluginFreeDecrypt, String, String, String)",
                        "E0018, 입력양식의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.");
                throw new PluginFreeException("E0018", "입력양식의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다.");
            }

           // 검증 모드에서만 입력값과 복호화값을 로그로 남긴다. 운영 환경에서는 사용하면 안됨.
           if (PluginFreeConfig.getInstance().getVerifyMode()) {
               logger.info(className, "keypad(PluginFreeDecrypt, String, String, String)",
                       "belneLor Plugin Free Service (Mobile), Verify : Output(" + value+ " => " + plain + ")");
               System.out.println("belneLor Plugin Free Service (Mobile), Verify : Output(" + value+ " => " + plain + ")");
           }

            return plain;
        } else {
            logger.error(className, "keypad(PluginFreeDecrypt, String, String, String)",
                    "E0019, 암호화된 입력값의 규격이 올바르지 않습니다.");
            throw new PluginFreeException("E0019", "암호화된 입력값의 규격이 올바르지 않습니다.");
        }
    }

    /**
     * Uses the request URI as the address that returnback will target.
     */
    public static String postback(HttpServletRequest request) {
        return postback(request, request.getRequestURI().toString());
    }

    /**
     * For POST requests only, builds a hidden form holding the method (m), the target address (r)
     * and all parameters (p) as name=hex pairs joined with &; other methods get an empty string.
     * Example: parameters b=x and an empty a give p = a=&b=78, the hex of the default-charset
     * bytes.
     */
    public static String postback(HttpServletRequest request, String requestUrl) {
        String requestMethod = request.getMethod().toLowerCase();
        StringBuilder builder = new StringBuilder();

        if ("post".equals(requestMethod)) {
            Enumeration<String> enumeration = request.getParameterNames();
            StringBuilder p = new StringBuilder();
            List<String> list = Collections.list(enumeration);
            if (list.size() > 0 ) {
                boolean isFirst = true;
                // Names are sorted, so the same parameters always give the same p text. A
                // parameter with several values contributes only its first, as getParameter
                // returns.
                Collections.sort(list);
                for (String key : list) {
                    try {
                        if (!isFirst) {
                            p.append("&");
                        }

                        String value = request.getParameter(key);

                        p.append(key + "=");
                        if (value != null && !"".equals(value)) {
                            p.append(StringUtil.hexEncode(value.getBytes()));
                        }

                        isFirst = false;
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            }

            builder.append("<form id=\"nppfs-postback\" name=\"nppfs-postback\" method=\"post\" action=\"#\" style=\"display:none;\">");
            builder.append("<input type=\"text\" name=\"m\" value=\"" + requestMethod + "\" style=\"display:none;\" />");
            builder.append("<input type=\"text\" name=\"r\" value=\"" + escapeHtml(requestUrl) + "\" style=\"display:none;\" />");
            // All three values are HTML-escaped before going into the markup, since names and the
            // address can contain &, < or quotes.
            builder.append("<textarea name=\"p\" style=\"display:none;\">" + escapeHtml(p.toString()) + "</textarea>");
            builder.append("</form>");
        }

        return builder.toString();
    }

    /**
     * Reverses postback: reads m, r and p from a POST and emits a hidden form whose method and
     * action come from m and r, with a textarea for each hex-decoded value. GET requests and
     * rejected input give an empty string.
     */
    public static String returnback(HttpServletRequest request) {
        String requestMethod = request.getMethod().toLowerCase();
        StringBuilder builder = new StringBuilder();

        if ("post".equals(requestMethod)) {
            String m = request.getParameter("m");
            String r = request.getParameter("r");
            String p = request.getParameter("p");
            // m must be post or get in any letter case. r must start with a single / but not // or
            // /\, so the action stays a path on the current host; otherwise nothing is emitted.
            if (m == null || "".equals(m) || r == null || "".equals(r)
                    || !("post".equalsIgnoreCase(m) || "get".equalsIgnoreCase(m))
                    || !r.startsWith("/") || r.startsWith("//") || r.startsWith("/\\")) {
                return builder.toString();
            }

            builder.append("<form id=\"nppfs-postback\" name=\"nppfs-postback\" method=\""+escapeHtml(m)+"\" action=\""+escapeHtml(r)+"\" style=\"display:none;\">");
            if (p != null && !"".equals(p)) {
                String[] params = p.split("&");
                if (params != null && params.length > 0) {
                    for (String param : params) {
                        String[] par = param.split("=");
                        // Pairs with an empty value, such as a=, split into a single part and are
                        // dropped, as are pairs whose hex fails to decode. Hex is decoded into
                        // text with the platform default charset.
                        if (par != null && par.length >= 2) {
                            if (par[0] != null && !"".equals(par[0]) && ( par[1] != null && !"".equals(par[1]) ) ) {
                                try {
                                    builder.append("<textarea name=\""+escapeHtml(par[0])+"\" style=\"display:none;\">"+escapeHtml(new String(StringUtil.hexDecode(par[1])))+"</textarea>");
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        }
                    }
                }
            }
            builder.append("</form>");
        }

        return builder.toString();
    }

    // HTML 속성값/텍스트에 넣을 문자열을 이스케이프한다
    private static String escapeHtml(String src) {
        // null in gives null out. & is replaced first, so the entities added after it are not
        // escaped a second time.
        if (src == null) {
            return null;
        }
        return src.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private String getCountryCode(String ip) {
        return getCountryCode(ip, null);
    }

    /**
     * Resolves the country of one IPv4 address through the configured service. It returns null
     * when the feature is off, the address is blank, invalid or private, or the lookup fails.
     * Every failure appends a warning, with a code and the kind label, to warningList; kind only
     * chooses that label.
     */
    private String getCountryCode(String ip, String kind) {
        String ret = null;

        PluginFreeConfig config = PluginFreeConfig.getInstance();

        PluginFreeWarning warning = new PluginFreeWarning();

        String kindString = StringUtil.n2b(kind, "");
        if (kind.equals("i_cntry_prxy")) {
            kindString = "KIND : Proxy IP, ";
        } else if (kind.equals("i_cntry_prxy_lcal")) {
            kindString = "KIND : Proxy 로컬설정 IP, ";
        } else if (kind.equals("i_cntry_vpn")) {
            kindString = "KIND : VPN IP, ";
        } else if (kind.equals("i_cntry_vpn_lcal")) {
            kindString = "KIND : VPN 로컬설정 IP, ";
        } else if (kind.equals("i_cntry_rmt")) {
            kindString = "KIND : 원격지 IP, ";
        } else if (kind.equals("i_cntry_nat")) {
            kindString = "KIND : NAT IP, ";
        }

        if (config.isUseCountryCode() && !StringUtil.isBlank(ip) && isValidIP(ip)) {
            // A negative result from ip2long skips the lookup and returns null without a warning.
            long longip = StringUtil.ip2long(ip);
            if (longip >= 0) {
                // 사설 IP 대역 체크
                if ( (longip >= 167772160L && longip <= 184549375L) || (longip >= 2886729728L && longip <= 2887778303L) || (longip >= 3232235520L && longip <= 3232301055L) ) {
                    // The three inclusive ranges are the private address blocks. An address in
                    // them returns null with warning PO2-W001 and no network call.
                    logger.warn(className, "getCountryCode(String, String)", "PO2-W001, 사설아이피 대역은 국가 코드가 없습니다. [" + kindString + "IP : " + ip + "]");
                    warning.add("PO2-W001", "사설아이피 대역은 국가 코드가 없습니다. [" + kindString + "IP : " + ip + "]");
                    warningList.add(warning);

                    return null;
                }

                String url = config.getCountryCodeUrl();
                try {
                    // The address is sent in its numeric form, encrypted with a fresh random IV
                    // string, after ip=. The timeout comes from configuration, and running past it
                    // gives PO2-W003.
                    HttpClientUtil client = new HttpClientUtil(config.getCountryCodeTimeout());
                    client.call(url,
                            "ip=" + EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF , CipherUtil.getSecureRandom(16) , String.valueOf(longip), true));
                    String body = client.getResponseBody();

                    if (StringUtil.isBlank(body)) {
                        logger.warn(className, "getCountryCode(String, String)", "PO2-W002, 해당 IP에 해당하는 국가코드를 찾을 수 없습니다. (해당 IP는 아직 국가코드가 할당되지 않았거나 데이터베이스에 해당 대역이 존재하지 않을 수 있습니다.) [" + kindString + "IP : " + ip + "]");
                        warning.add("PO2-W002", "해당 IP에 해당하는 국가코드를 찾을 수 없습니다. (해당 IP는 아직 국가코드가 할당되지 않았거나 데이터베이스에 해당 대역이 존재하지 않을 수 있습니다.) [" + kindString + "IP : " + ip + "]");
                        warningList.add(warning);
                    } else {
                        // The response body is decrypted with the same key type, and its plain
                        // text is the returned country code.
                        ret = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF , body, true);
                    }
                } catch (SocketTimeoutException e) {
                    // Timeout, buffer, key and all other exceptions map to PO2-W003 through
                    // PO2-W006, and each leaves the result null.
                    logger.warn(className, "getCountryCode(String, String)", "PO2-W003, 서버로부터 응답이 없거나 접속할 수 없습니다. [" + kindString + "IP : " + ip + "]");
                    warning.add("PO2-W003", "서버로부터 응답이 없거나 접속할 수 없습니다. [" + kindString + "IP : " + ip + "]");
                    warningList.add(warning);
                } catch (ShortBufferException e) {
                    logger.warn(className, "getCountryCode(String, String)", "PO2-W004, 응답데이터의 데이터 규격에 어긋납니다. [" + kindString + "IP : " + ip + "]");
                    warning.add("PO2-W004", "응답데이터의 데이터 규격에 어긋납니다. [" + kindString + "IP : " + ip + "]");
                    warningList.add(warning);
                } catch (InvalidKeyException e) {
                    logger.warn(className, "getCountryCode(String, String)", "PO2-W005, 응답데이터의 키 규격에 어긋납니다. [" + kindString + "IP : " + ip + "]");
                    warning.add("PO2-W005", "응답데이터의 키 규격에 어긋납니다. [" + kindString + "IP : " + ip + "]");
                    warningList.add(warning);
                } catch (Exception e) {
                    logger.warn(className, "getCountryCode(String, String)", "PO2-W006, 서버와 접속할 수 없거나 응답데이터가 규격에 어긋납니다. [" + kindString + "IP : " + ip + "]");
                    warning.add("PO2-W006", "서버와 접속할 수 없거나 응답데이터가 규격에 어긋납니다. [" + kindString + "IP : " + ip + "]");
                    warningList.add(warning);
                }
            }
        }

        return ret;
    }

    /**
     * Decrypts a value with the KEY_NOS key in the given charset. Any exception yields an empty
     * string, the same as an empty plaintext.
     */
    public static String decrypt(String value, String charset) {
            try {
                    return EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NOS , value, true, charset);
            } catch (Exception e) {
            }

            return "";
    }

    /**
     * Keyboard-only form with no keypad data, so the result is either the decrypted name__E2E__
     * text or inputData unchanged.
     */
    public static String decrypt(PluginFreeSession session, String uniqueId, String e2eResult, String inputData, String e2eValue) throws PluginFreeException {
        return decrypt(session, uniqueId, e2eResult, inputData, e2eValue, null, null, null, null);
    }

    /**
     * Decrypts one value from a request carrying u (client id), r (hex client key) and v (keyboard
     * ciphertext in 64-character blocks). Any missing key, bad hex, malformed block string or
     * exception returns an empty string.
     */
    public static String decrypt(HttpServletRequest request) {
        try {
            PluginFreeDecrypt npkDecoder = null;

            String uuid = request.getParameter( "u" );
            // The session is built from the request here, so callers pass only the request.
            PluginFreeSession session = PluginFreeSessionFactory.getInstance(request, PluginFree.makeSessionParameter(request));
            KeySessionCtrl ctrl = new KeySessionCtrl(session, uuid, false);
        
            PrivateKey privateKey = ctrl.privateKey();

            if (privateKey == null) return "";

            byte[] serverKeyBytes = ctrl.randomKey();

            if (serverKeyBytes == null) return "";

            byte[] npkClientKeyBytes = null;
            String npkClientKey = request.getParameter("r");
            if (!StringUtil.isBlank(npkClientKey)) {
                logger.debug(className, "init(Map<String, String>, PluginFreeSession)", "NPK Encrypted Client Random Key ["+npkClientKey+"]");
                try { npkClientKeyBytes = StringUtil.hexDecode(npkClientKey); } catch (Exception e) { /* nothing */ }
                if (npkClientKeyBytes != null) {
                    npkDecoder = new PluginFreeDecrypt(privateKey, serverKeyBytes, npkClientKeyBytes);
                }
            }

            if (npkDecoder == null) {
                return "";
            }

            String encvalue = request.getParameter("v");
            if (encvalue == null || "".equals(encvalue)) {
                return "";
            }

            if ( !StringUtil.isBlank(encvalue) &&
                             encvalue.length() >= SECURE_KEY_ENCTYPT_BLOCK_SIZE &&
                            encvalue.length() % SECURE_KEY_ENCTYPT_BLOCK_SIZE == 0 ) {
                StringBuffer buffer = new StringBuffer();
                for ( int k = 0; k < encvalue.length() / SECURE_KEY_ENCTYPT_BLOCK_SIZE; k++ ) {
                    String value3 = encvalue.substring ( k * SECURE_KEY_ENCTYPT_BLOCK_SIZE, ( k + 1 ) * SECURE_KEY_ENCTYPT_BLOCK_SIZE );
                    buffer.append( npkDecoder.decrypt( value3.substring ( 32 ), value3.substring ( 0, 32 ), false ) );
                }

                return buffer.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns a field's plaintext. For a PluginFreeRequest the parameter is returned as that
     * wrapper gives it. Otherwise the E2E, keypad and hash parameters are gathered and passed to
     * the nine-argument decrypt, and any exception from that call returns the posted value
     * unchanged.
     */
    public static String decrypt(HttpServletRequest request, PluginFreeSession session, String name) {
        if (request instanceof PluginFreeRequest) {
            return request.getParameter(name);
        }

        String uniqueId = request.getParameter( "__E2E_UNIQUE__" ); // 클라이언트 식별값
        String npkKey = request.getParameter("__E2E_RESULT__");
        String inputData = request.getParameter(name);
        String e2eValue = request.getParameter( name + "__E2E__" );
        String npvKey = request.getParameter("__E2E_KEYPAD__");
        String keypadInfo = request.getParameter("__KI_" + name);
        String useYnValue = null;
        String hashValue = null;

        String[] infos = null;

        if ( !StringUtil.isBlank ( keypadInfo ) )
        {
            try
            {
                // When the keypad info cannot be decrypted or lacks seven parts, the use flag and
                // hash stay null, and the core decrypt then leaves the keypad path at its use-flag
                // check.
                infos = parseKeypadInfo( keypadInfo );
                
                useYnValue = request.getParameter( infos[5] );
                hashValue = request.getParameter( "__KH_" + infos[0] );
            } catch ( Exception e ) {
                // nothing
            }
        }

        try {
            return decrypt(session, uniqueId, npkKey, inputData, e2eValue, npvKey, keypadInfo, useYnValue, hashValue);
        } catch (Exception e) {
            // if have a exception, return input data
            return inputData;
        }
    }

    /**
     * Builds a PluginFreeSession from the request and delegates to the session-based form.
     */
    public static String decrypt(HttpServletRequest request, HttpSession session, String name) throws PluginFreeException {
        return decrypt(request, PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(request)), name);
    }

    /**
     * Builds a PluginFreeSession from the request and delegates to the session-based form.
     */
    public static String decrypt(HttpServletRequest request, String name) throws PluginFreeException {
        return decrypt(request, PluginFreeSessionFactory.getInstance(PluginFree.makeSessionParameter(request)), name);
    }

    /**
     * Tries the keypad path first when keypadInfo is present, and falls back to the keyboard path
     * on any failure there. The result starts as inputData and stays so when neither path produces
     * text. Of the checks here, only a blank uniqueId (E0002), a non-hex keyboard key (E0007) and
     * a keyboard length mismatch (E0018) are thrown.
     */
    public static String decrypt(PluginFreeSession session, String uniqueId
                                                  , String npkKey 
                                                  , String inputData 
                                                  , String e2eValue
                                                  , String npvKey 
                                                  , String keypadInfo 
                                                  , String useYnValue 
                                                  , String hashValue ) throws PluginFreeException {
        String ret = inputData;

        if ( uniqueId == null || "".equals ( uniqueId ) ) {
            logger.error ( className
                         , "decrypt(PluginFreeSession, String, String, String, String, String, String, String, String)"
                         , "E0002, 클라이언트 식별값이 없습니다." );
            throw new PluginFreeException ( "E0002", "클라이언트 식별값이 없습니다." );
        }

        KeySessionCtrl ctrl = new KeySessionCtrl(session, uniqueId, false);

        // 마우스 입력기 정보가 있을 경우 해당 입력양식은 마우스 입력기를 사용함.
        boolean isKeypad = !StringUtil.isBlank ( keypadInfo );

        // 프라이빗 키 확인
        PrivateKey privateKey = ctrl.privateKey();

        String secKeyClientKey = npkKey;    // Client Key (Keyboard Security)
        PluginFreeDecrypt npkDecoder = null;               // Plugin Free 복호화 장치

        if ( !StringUtil.isBlank ( secKeyClientKey ) ) {
            byte[] clientKeyBytes = null;

            if ( secKeyClientKey != null && !"".equals ( secKeyClientKey ) ) {
                try {
                    clientKeyBytes = StringUtil.hexDecode ( secKeyClientKey );
                } catch ( Exception e ) {
                    logger.error ( className
                                  , "decrypt(PluginFreeSession, String, String, String, String, String, String, String, String)"
                                  , "E0007, 클라이언트 암호화키값이 올바르지 않습니다." );
                    throw new PluginFreeException ( "E0007", "클라이언트 암호화키값이 올바르지 않습니다." );
                }
            }

            // Decoder 획득함.
            npkDecoder = new PluginFreeDecrypt(privateKey, ctrl.randomKey(), clientKeyBytes);
        }

        // Decoder 획득함.
        PluginFreeDecrypt npvDecoder = null;   // Plugin Free Keypad 복호화 장치
        
        // 마우스 입력기 암호화 데이터 복호화
        if ( isKeypad ) {
            // The keypad decoder is built from the private key and the hex keypad key alone; when
            // that key is blank or not hex, the keypad attempt fails and falls through.
            byte[] npkKeypadKeyBytes = null;
            if ( !StringUtil.isBlank ( npvKey ) ) {
                try {
                    npkKeypadKeyBytes = StringUtil.hexDecode ( npvKey );
                } catch ( Exception e ) {
                    // nothing
                }
                if ( npkKeypadKeyBytes != null ) {
                    npvDecoder = new PluginFreeDecrypt(privateKey, npkKeypadKeyBytes);
                }
            }

            // KeyPadException with GOTO_STATEMENT acts as a jump. Each failed precondition throws
            // it: no decoder, info that does not decrypt to seven parts, a use flag other than Y,
            // no session key, or no hash. The catch below then falls through to the keyboard path.
            try {
                if (npvDecoder == null)                         throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");
                if (StringUtil.isBlank(keypadInfo))             throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

                String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
                if (StringUtil.isBlank(plain))                  throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

                String[] infos = plain.split( "[|]" );
                if (infos == null || infos.length != 7)         throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

                String[] tempInputNames = infos[3].split(",");
                String uuid = KeyPadCodeFactory.makeUuid(tempInputNames, infos[4]);
                String type = infos[1];

                if (!"Y".equals( useYnValue )) throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

                KeypadKeyCtrl keypadKeyCtrl = new KeypadKeyCtrl(session, uniqueId, uuid, false);

                // 마우스입력기 세션키 검증
                String sessionkey = keypadKeyCtrl.randomKey();
                if (StringUtil.isBlank(sessionkey))             throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");

                if (StringUtil.isBlank(hashValue)) {
                    throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");
                }

                KeySecurity kp = null;
                // Type k returns the __KH_ text as is, with no decryption and no length check.
                if ("k".equals(type)) { // 한글 자판기
                    if (PluginFreeConfig.getInstance().getVerifyMode()) {
                        logger.info(className, "decrypt(PluginFreeSession, String, String, String, String, String, String, String, String)"
                                , "belneLor Plugin Free Service, Verify : Keypad(Korean), Output("+hashValue+")" );
                        System.out.println("belneLor Plugin Free Service, Verify : Keypad(Korean), Output("+hashValue+")" );
                    }

                    return hashValue;
                } else if ("b".equals(type)) { 
                    kp = new KeySecurityAlpha();
                    kp.setRandom(sessionkey);
                    kp.makeSecureStrings();
                } else { // 숫자 키패드/ 보안 키패드
                    kp = new KeySecurityNumber();
                    kp.setRandom(sessionkey);
                    kp.makeSecureStrings();
                }

                // The keypad text must be a whole number of 96-character blocks, each decrypted
                // separately. If the joined result is not blank, it is turned through the seeded
                // layout into the returned value.
                if (hashValue.length() > 0 && hashValue.length() % KEYPAD_ENCTYPT_BLOCK_SIZE == 0) {
                    int cntblock = hashValue.length() / KEYPAD_ENCTYPT_BLOCK_SIZE;
                    StringBuilder builder = new StringBuilder();
                    for (int m = 0; m < cntblock; m++ ) {
                        builder.append( npvDecoder.decryptKeypad ( hashValue.substring ( m * KEYPAD_ENCTYPT_BLOCK_SIZE , ( m + 1 ) * KEYPAD_ENCTYPT_BLOCK_SIZE ) ) );
                    }
                    hashValue = builder.toString();

                    if (StringUtil.isBlank(hashValue)) {
                        logger.error ( className
                                     , "decrypt(PluginFreeSession, String, String, String, String, String, String, String, String)"
                                     , "DECRYPT_EXCEPTION, 올바로 암호화된 값이 아닙니다." );
                        throw new KeyPadException ( "DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다." );
                    }

                    ret = kp.makeInputString (hashValue);
        
                    if (PluginFreeConfig.getInstance().getVerifyMode()) {
                        return ret;
                    } else {
                            return ret;
                    }
                } else {
                    logger.error ( className
                                  , "decrypt(PluginFreeSession, String, String, String, String, String, String, String, String)"
                                  , "DECRYPT_EXCEPTION, 올바로 암호화된 값이 아닙니다." );
                    throw new KeyPadException ( "DECRYPT_EXCEPTION", "올바로 암호화된 값이 아닙니다." );
                }
            } catch (KeyPadException e) {
                // do nothing
            } catch (Exception e) {
                // do nothing
            }
        }

        // 마우스 입력기를 미사용하거나 복호화 오류의 경우 키보드보안 복호화 루틴으로 처리한다.
        if ( npkDecoder != null ) {
            String value1 = inputData;
            String value2 = e2eValue;

            // The keyboard path needs a decoder and a whole number of 64-character blocks;
            // otherwise ret keeps inputData. Example: 192 characters give three blocks, and the
            // joined plaintext must be as long as inputData or E0018 is thrown.
            if ( value2 != null && !"".equals ( value2 ) &&
                    value2.length() >= SECURE_KEY_ENCTYPT_BLOCK_SIZE &&
                    value2.length() % SECURE_KEY_ENCTYPT_BLOCK_SIZE == 0)  {
                StringBuffer buffer = new StringBuffer();
                for ( int k = 0; k < value2.length() / SECURE_KEY_ENCTYPT_BLOCK_SIZE; k++ ) {
                    String value3 = value2.substring ( k * SECURE_KEY_ENCTYPT_BLOCK_SIZE, ( k + 1 ) * SECURE_KEY_ENCTYPT_BLOCK_SIZE );
                    buffer.append( npkDecoder.decrypt( value3.substring ( 32 ), value3.substring ( 0, 32 ), false ) );
                }
                ret = buffer.toString();

                if ( value1.length() != ret.length() ) {
                    logger.error ( className
                                                , "decrypt(PluginFreeSession, String, String, String, String, String, String, String, String)"
                                                , "E0018, 입력양식의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다." );
                    throw new PluginFreeException (
                                                                        "E0018"
                                                                        , "입력양식의 입력값의 길이과 암호화된 입력값의 길이가 일치하지 않습니다."
                                                                        + "" );
                }
            }
        }
        // 마우스/키보드 입력기의 선택적 복호화가 종료됨.
        return ret;
    }

    /**
     * Used when building hash inputs, so absent values and the text false both contribute nothing.
     */
    private static String null2blank(String src) {
        if (src == null)                return "";
        if ("false".equals(src))        return "";

        return src;
    }

    /**
     * Returns null for the unspecified IPv4 address and the IPv6 loopback text. Anything else,
     * including null, comes back unchanged.
     */
    private String parseBlankIp(String ip) {
        if ( "0.0.0.0".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip) ) {
            ip = null;
        }

        return ip;
    }

    /**
     * Turns colons into dashes and the all-zero address into an empty string, so 00:00:00:00:00:00
     * and 00-00-00-00-00-00 both give an empty string; null stays null.
     */
    private String parseBlankMacAddress(String mac) {
        mac = mac != null ? mac.replace (":", "-") : null;
        if ("00-00-00-00-00-00".equals(mac)) mac ="";

        return mac;
    }
    /**
     * Returns the trimmed entry at idx of a |-separated list. It returns null when the list is
     * null or empty, has no entries (as with ||, since split drops trailing empty strings), or is
     * shorter than idx + 1. Example: " a | b " gives a for 0, b for 1 and null for 2.
     */
    private String getStringByIndex (String src, int idx) {
        String ret = null;
        if(src == null || "".equals(src))
            return null;

        String[] splited = src.split ("\\|");

        if ( splited != null && splited.length <= 0 )
            return null;
        try {
            if(splited.length > 0) {
                if (splited.length > idx) ret = StringUtil.trim(splited[idx]);
            } else {
                ret = src;
            }
        } catch(Exception e) {

        }

        return ret;
    }

    /**
     * Searches the User-Agent for windows anywhere, ignoring case; null counts as not Windows.
     */
    private static boolean isWindows ( String userAgent ) {
            if ( userAgent != null && userAgent.toLowerCase().indexOf( "windows" ) >= 0 )  return true;
            return false;
    }

    /**
     * verify 분석을 수행한다.
     * @param request request 객체
     * @param session 서버와 세션관리 객체
     * @param name 입력태그의 이름
     * @return 검증방식
     *      <br>10 : 마우스입력기 아님, 검증 성공
     *      <br>11 : 마우스입력기 아님, 검증 실패
     *      <br>20 : 마우스입력기 사용, 검증 성공
     *      <br>21 : 마우스입력기 사용, 검증 실패
     *      <br>-1 : 판독불가
     */
    public static int findDecryptionMode(HttpServletRequest request, PluginFreeSession session, String name) {
        // Picks the keypad or keyboard family the way verify does (seven-part __KI_ info and use
        // flag Y), then runs the public verify for just this field with no original-value
        // comparison. A PluginFreeException selects that family's failure code. Any other
        // exception, such as a RuntimeException from verify, gives -1. A non-Windows request with
        // the keypad disabled passes verify without checks and so reports success.
        int ret = -1;
        boolean isKeypad = false;
        try {            
            String value2 = request.getParameter("__KI_" + name);
            if( !StringUtil.isBlank ( value2 ) ) {
                String[] infos = null;
                try {
                    String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, value2, true);
                    infos = plain.split( "[|]" );
                                
                    String useynvalue = null;
                    if(infos != null && infos.length == 7){
                        String useynkey = infos[5];
                        if(!StringUtil.isBlank(useynkey)){
                            useynvalue = StringUtil.n2b(request.getParameter(useynkey), "N");
                        }
                    }
    
                    if ( "Y".equals( useynvalue ) ) {
                        isKeypad = true;
                    }
                } catch (Exception e) {
                    // nothing
                }
            }

            if ( isKeypad ) {
                ret = 20;
            } else {
                ret = 10;
            }

            verify( request , session, new String[] { name } );
        } catch (PluginFreeException e) {
            if ( isKeypad ) {
                ret = 21;
            } else {
                ret = 11;
            }
        } catch (Exception e) {
            ret = -1;
        }

        return ret;
    }
    
    /**
     * Decrypts __KI_ info with the KEY_NPF key and returns its seven |-separated parts. A blank
     * result or any other part count throws KeyPadException, while decryption errors propagate as
     * EncryptUtil throws them.
     */
    public static String[] parseKeypadInfo(String keypadInfo) throws InvalidKeyException, ShortBufferException, Exception {
        String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, keypadInfo, true);
        if (StringUtil.isBlank(plain)) {
            throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");
        }

        String[] infos = plain.split( "[|]" );
        if (infos != null && infos.length == 7) {
            return infos;
        } else {
            throw new KeyPadException("GOTO_STATEMENT", "GOTO 구문");
        }
    }

    /**
     * Warnings from getCountryCode accumulate here for the life of the instance and are never
     * cleared. getLastResult returns this same list, not a copy, so it holds every warning since
     * construction.
     */
    private List<PluginFreeWarning> warningList = new ArrayList<PluginFreeWarning>();
    public List<PluginFreeWarning> getLastResult() throws PluginFreeException {
        return warningList;
    }

    /**
     * Re-encrypts a value according to the configured interoperation spec. USER_DEFINED loads the
     * class named by the configured key and returns its encrypt result. AES256/CBC/PKCS5Padding
     * uses the Rijndael wrapper, and any other spec uses ARIA. Every failure, including a class
     * that cannot be loaded, returns an empty string.
     */
    public static String encrypt(String value) {
        try {
            byte[] encryptBytes = null;

            String spec = PluginFreeConfig.getInstance().getInteroperateSpec();
            String key = PluginFreeConfig.getInstance().getInteroperateKey();
            
            if ("USER_DEFINED".equals(spec)) {
                UserDefinedEncryption instance = null;
                try {
                    // The class needs a public no-argument constructor; for this spec the
                    // configured key holds a class name, not key material.
                    Class<UserDefinedEncryption> clazz = (Class<UserDefinedEncryption>) Class.forName(key);
                    instance = clazz.newInstance();
                } catch (Exception e) {
                    // nothing..
                }

                if (instance != null) {
                    return instance.encrypt(value);
                } else {
                    return "";
                }
            } else {
                // Both cipher branches use a fresh random IV whose hex text precedes the hex
                // ciphertext in the result, and the value is taken as default-charset bytes.
                String iv = CipherUtil.getSecureRandom(16);
                if ("AES256/CBC/PKCS5Padding".equals(spec)) {
                    encryptBytes = RijndaelWrapper.encrypt(2, StringUtil.hexDecode(key), StringUtil.hexDecode(iv), value.getBytes(), 6);
                } else { // 그 외에는 ARIA 방식
                    encryptBytes = ARIAWrapper.encrypt(StringUtil.hexDecode(key), StringUtil.hexDecode(iv), value.getBytes());
                }

                return iv + StringUtil.hexEncode(encryptBytes);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decrypts the request parameters u, r and v with decrypt(HttpServletRequest) and re-encrypts
     * the plaintext with encrypt. An empty decryption gives an empty string without calling
     * encrypt.
     */
    public static String getEncryptResult(HttpServletRequest request, HttpServletResponse response) {
        String plain = decrypt(request);

        if (!StringUtil.isBlank(plain)) {
            return encrypt(plain);
        }

        return "";
    }
}
