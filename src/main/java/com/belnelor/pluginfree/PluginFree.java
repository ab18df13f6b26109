/*
 * Entry point that sends security-module calls to PluginFreeCtrl and PluginFreeDevice. Its
 * instance side wraps one PluginFreeCtrl built from a table of request data. It adds
 * client-address headers to that table and attaches the request. Its static side first obtains a
 * PluginFreeSession and then forwards to the matching static PluginFreeCtrl method. That session
 * comes from PluginFreeSessionFactory.getInstance, fed a parameter map that makeSessionParameter
 * builds from the request, session and response. Overloads that take a PluginFreeSession skip the
 * factory, so the caller decides which session object key generation, verification and decryption
 * all share.
 */
package com.belnelor.pluginfree;

import com.belnelor.pluginfree.modules.PluginFreeCtrl;
import com.belnelor.pluginfree.modules.PluginFreeDevice;
import com.belnelor.pluginfree.session.PluginFreeSessionFactory;
import com.belnelor.pluginfree.util.RequestUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <pre>
 * Main Entry Point. 
 * 
 * Facade that delegates G/W service calls to PluginFreeCtrl and PluginFreeDevice.
 * </pre>
 */
public class PluginFree {

    //------------------------------------------------------------------------------------------
    //                                  Fields
    //------------------------------------------------------------------------------------------
    
    private PluginFreeCtrl ctrl = null;
    
    //------------------------------------------------------------------------------------------
    //                                  Constructor
    //------------------------------------------------------------------------------------------

    public PluginFree() {
        // Builds the controller with no request table and no attached request, so instance calls
        // work only from the controller's own default state.
        ctrl = new PluginFreeCtrl();
    }

    public PluginFree(HttpServletRequest request) {
        // Per the servlet API, request.getSession() creates an HTTP session if the request has
        // none, so this constructor can start a session as a side effect.
        this(request, request.getSession());
    }
    
    public PluginFree(HttpServletRequest request, HttpSession session) {
        // The factory receives a parameter map that holds this request and session with a null
        // response. It then goes through the (request, PluginFreeSession) constructor, which
        // gathers the request parameters and client addresses.
        this(request, PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request, session)));
    }
    
    //------------------------------------------------------------------------------------------
    //                                  Public Methods
    //------------------------------------------------------------------------------------------

    /**
     * 
     * @return PluginFreeDTO
     */
    public PluginFreeDTO get() {
        // Returns whatever the controller derives from the table and session given at
        // construction; this class keeps no state of its own.
        return ctrl.get();
    }
    
    public Object translate() {
        return ctrl.translate();
    }

    public Object translate(Object obj) {
        return ctrl.translate(obj);
    }

    /**
     * PC회원가입 정보를 추출한다.
     * 
     * @return PCSignupDTO
     */
    public PCSignupDTO getSignup() {
        // Device identifiers come back through PCSignupDTO, whose setters also fill the hashed
        // copies.
        return ctrl.getSignup();
    }
    
    /**
     * @return List: 경고코드를 담은 리스트를 반환
     */
    public List<PluginFreeWarning> getLastResult() throws PluginFreeException {
        // Reports the warnings the controller recorded from earlier processing, so it is only
        // meaningful after a call that produces them.
        return ctrl.getLastResult();
    }    
    
    //------------------------------------------------------------------------------------------
    //                                  PluginFreeDevice
    //------------------------------------------------------------------------------------------
    
    public static PluginFreeDeviceDTO getDevice(HttpServletRequest request, HttpServletResponse response,
            HttpSession session, PluginFreeSession sess) throws PluginFreeException {
        // Uses the caller's PluginFreeSession as given, with no factory lookup.
        return PluginFreeDevice.getDevice(request, response, session, sess);
    }

    public static PluginFreeDeviceDTO getDevice(HttpServletRequest request, HttpServletResponse response, HttpSession session)
            throws PluginFreeException {
        // The response is passed on to getDevice but is left out of the parameter map, so the
        // factory sees only the request and session.
        return PluginFreeDevice.getDevice(request, response, session,
                PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request, session)));
    }

    //------------------------------------------------------------------------------------------
    //                                  PluginFreeCtrl
    //------------------------------------------------------------------------------------------
    
    //=======================================================================================
    //                  DEPRECATED METHODS
    //=======================================================================================
    
    @Deprecated
    public static void ready(HttpSession session, String userId) {
        // The deprecated HttpSession overloads use the factory method that takes no request, and
        // their map holds the session with null request and response. Per-request details are
        // therefore unavailable to the session they produce.
        PluginFreeCtrl.ready(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)), userId);
    }
    
    @Deprecated
    public static String generate(HttpSession session) {
        // Passes null as the user id, the same as the request-based generate(HttpServletRequest).
        return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)), null);
    }    

    @Deprecated
    public static String generate(HttpSession session, String userId) {
        return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)), userId);
    }

    @Deprecated
    public static String pem(HttpSession session, String userId) {
        return PluginFreeCtrl.pem(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)), userId);
    }

    @Deprecated
    public static void finalize(HttpSession session, String userId) {
        PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)), userId);
    }

    @Deprecated
    public static void finalize(HttpSession session) {
        PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)));
    }

    //=======================================================================================
    //                  NON-DEPRECATED METHODS
    //=======================================================================================

    public static void ready(HttpServletRequest request, String userId) {
        // Each request-based static call builds a fresh parameter map from the request and its
        // session and resolves a session through the factory before delegating.
        PluginFreeCtrl.ready(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), userId);
    }
    
    public static String generate(HttpServletRequest request) {
        // Same as generate(request, userId) with a null user id.
        return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), null);
    }    

    public static String generate(HttpServletRequest request, String userId) {
        return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), userId);
    }

    public static String pem(HttpServletRequest request, String userId) {
        return PluginFreeCtrl.pem(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), userId);
    }
    
    /**
     * 자바스크립트로 구현된 공개키 입력함수를 함수명으로 지정
     */
    public static String generate(HttpServletRequest request, String userId, String vender) {
        // The vendor string is passed unchanged to the controller, as is the user id.
        return PluginFreeCtrl.generate(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), userId, vender);
    }

    /**
     * 자바스크립트로 구현된 공개키 입력함수를 함수명으로 지정
     */
    public static String pem(HttpServletRequest request, String userId, String vender) {
        return PluginFreeCtrl.pem(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), userId, vender);
    }

    public static void finalize(HttpServletRequest request, String userId) {
        PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), userId);
    }

    public static void finalize(HttpServletRequest request) {
        PluginFreeCtrl.finalize(PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)));
    }

    /**
     * RSA 복호화를 진행하고 필드 이름에 따라 자동으로 검증을 수행합니다.
     * 
     * @param request HttpServletRequest 인스턴스
     * @see #verify(HttpServletRequest, String[] inputs)
     */
    public static void verify(HttpServletRequest request) throws PluginFreeException {
        // Passing null for the field list leaves field selection to the controller, as the comment
        // above describes.
        PluginFreeCtrl.verify(request, PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), null);
    }
    
    /**
     * RSA 복호화를 진행하고 파라미터로 넘어온 필드만을 검증합니다.
     * 
     * @param request HttpServletRequest 인스턴스
     * @param inputs 필드이름이 담긴 문자열 배열
     * @see #verify(HttpServletRequest request)
     */
    public static void verify(HttpServletRequest request, String[] inputs) throws PluginFreeException {
        PluginFreeCtrl.verify(request, PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), inputs);
    }

    /**
     * RSA 복호화를 진행하고 파라미터로 넘어온 필드만을 검증합니다.
     * 
     * @param request HttpServletRequest 인스턴스
     * @param inputs 필드이름이 담긴 문자열 배열 
     * @param types 주민번호 및 사업자번호 검증의 유무. 배열순서대로. 주민번호/사업자번호가 아닌 값은 주민번호, 사업자번호 검증을 하지 않음 
     * @see #verify(HttpServletRequest request, String[] inputs) 의 types 배열이 false 일때 동일효과
     */
    public static void verify(HttpServletRequest request, String[] inputs, boolean[] types) throws PluginFreeException {
        // The inputs and types arrays are forwarded as-is; any pairing between their entries is
        // handled by the controller.
        PluginFreeCtrl.verify(request, PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)), inputs, types);
    }

    static public void verifyFds(HttpServletRequest request) throws PluginFreeException {
        // Resolves the session the same way as verify, then hands the whole request to the
        // controller's FDS check.
        PluginFreeCtrl.verifyFds(request, PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)));
    }
    
    /**
     * IE11 = 1
     * 사파리 = 2
     * 크롬 = 3
     * 엣지 = 4
     * nfilter 나 syrup 을 사용하는 모든 브라우저 = 5
     * firefox 54 버전 = 6
     * @param request
     * @throws PluginFreeException
     */
    static public void verifySecureSubmit(HttpServletRequest request) throws PluginFreeException {
        // Only resolves a session and delegates; the browser codes listed above are not examined
        // here.
        PluginFreeCtrl.verifySecureSubmit(request, PluginFreeSessionFactory.getInstance(request, makeSessionParameter(request)));
    }

    public static String postback(HttpServletRequest request) {
        // No session is resolved for postback or returnback; only the request reaches the
        // controller.
        return PluginFreeCtrl.postback(request);
    }
    
    public static String postback(HttpServletRequest request, String jigPath) {
        // Like postback(request), with an extra path string passed through to the controller.
        return PluginFreeCtrl.postback(request, jigPath);
    }

    public static String returnback(HttpServletRequest request) {
        return PluginFreeCtrl.returnback(request);
    }
    
    //------------------------------------------------------------------------------------------
    //                                  Session Constructors
    //------------------------------------------------------------------------------------------
    
    public PluginFree(HttpServletRequest request, PluginFreeSession session) {
        // The request parameters are copied into a Hashtable and four client-address entries are
        // added under fixed keys. Because Hashtable refuses null values and getHeader returns null
        // for an absent header, every value is routed through StringUtil.n2b before put.
        Hashtable map = RequestUtil.getRequestToTable(request);
        map.put("i_proxy_client_ip"     , StringUtil.n2b(request.getHeader("Proxy-Client-IP")));
        map.put("i_wl_proxy_client_ip"  , StringUtil.n2b(request.getHeader("WL-Proxy-Client-IP")));
        map.put("i_x_forwarded_for"     , StringUtil.n2b(request.getHeader("X-Forwarded-For")));
        map.put("i_remote_addr"         , StringUtil.n2b(request.getRemoteAddr()));

        // The controller is created from the finished table first and only then given the live
        // request. This way it holds both the table snapshot and the request itself.
        ctrl = new PluginFreeCtrl(map, session);
        ctrl.setHttpRequest(request);
    }

    public PluginFree(Hashtable map, PluginFreeSession session) {
        // Uses the caller's table exactly as given. No client-address entries are added and no
        // request is attached, so any address data must already be in the table.
        ctrl = new PluginFreeCtrl(map, session);
    }
    
    //------------------------------------------------------------------------------------------
    //                                   PluginFreeSession Methods
    //------------------------------------------------------------------------------------------
    
    /**
     * 初始化客户登入与管理需要生成公/秘钥对、验证、传送公开金钥(start), 
     * 准备公开金钥
     * @param session PluginFreeSession instance 
     * @param userId (see {@link #generate(HttpSession, String)})
     */
    public static void ready(PluginFreeSession session, String userId) {
        // The overloads in this section take the caller's PluginFreeSession directly. Passing the
        // same instance to ready, generate, verify and finalize keeps them working on one stored
        // state.
        PluginFreeCtrl.ready(session, userId);
    }
    
    /**
     * 给输入框标签生产html代码 
     * @param session PluginFreeSession instance
     * @return htm code
     */
    public static String generate(PluginFreeSession session) {
        // Passes a null user id to the controller, like the other single-argument generate
        // overloads.
        return PluginFreeCtrl.generate(session, null);
    }    

    /**
     * 给输入框标签生产html代码 
     * @param session PluginFreeSession instance
     * @param userId 必须和 {@link #verify(HttpServletRequest, PluginFreeSession, String[])} 等一样
     * @return htm code
     */
    public static String generate(PluginFreeSession session, String userId) {
        return PluginFreeCtrl.generate(session, userId);
    }

    /**
     * 获得公开金钥
     * @param session PluginFreeSession instance
     * @param userId (see {@link #ready(HttpSession, String)})
     * @return 输入框标签HTML代码PEM格式的的公开金钥。
     */
    public static String pem(PluginFreeSession session, String userId) {
        return PluginFreeCtrl.pem(session, userId);
    }
    
    /**
     * 给输入框标签生产html代码 
     * @param session PluginFreeSession instance
     * @param userId 必须和 {@link #verify(HttpServletRequest, PluginFreeSession, String[])} 等一样
     * @return htm code
     */
    public static String generate(PluginFreeSession session, String userId, String vendor) {
        // The vendor string is passed straight through to the controller.
        return PluginFreeCtrl.generate(session, userId, vendor);
    }
    
    /**
     * 获得公开金钥
     * @param session PluginFreeSession instance
     * @param userId (see {@link #ready(HttpSession, String)})
     * @return 输入框标签HTML代码PEM格式的的公开金钥。
     */
    public static String pem(PluginFreeSession session, String userId, String vendor) {
        return PluginFreeCtrl.pem(session, userId, vendor);
    }

    /**
     * 删除存放在session中的私钥。
     * @param session PluginFreeSession instance
     * @param userId (see {@link #generate(HttpSession, String)})
     */
    public static void finalize(PluginFreeSession session, String userId) {
        // Clears state for the given user id only; the single-argument overload below does it
        // without a user id.
        PluginFreeCtrl.finalize(session, userId);
    }

    /**
     * 删除存放在session中的私钥。
     * @param session PluginFreeSession instance
     */
    public static void finalize(PluginFreeSession session) {
        PluginFreeCtrl.finalize(session);
    }

    /**
     * RSA 복호화를 진행하고 필드 이름에 따라 자동으로 검증을 수행합니다.
     * 
     * @param request HttpServletRequest 인스턴스
     * @param session PluginFreeSession 인스턴스 
     * @throws PluginFreeException
     */
    public static void verify(HttpServletRequest request, PluginFreeSession session) throws PluginFreeException {
        // Null for the field list, matching verify(HttpServletRequest) but on a session the caller
        // supplies.
        PluginFreeCtrl.verify(request, session, null);
    }

    /**
     * RSA 복호화를 진행하고 파라미터로 넘어온 필드만을 검증합니다.
     * 
     * @param request HttpServletRequest 인스턴스
     * @param session PluginFreeSession 인스턴스
     * @param inputs 필드이름이 담긴 문자열 배열 
     * @throws PluginFreeException
     */
    public static void verify(HttpServletRequest request, PluginFreeSession session, String[] inputs) throws PluginFreeException {
        PluginFreeCtrl.verify(request, session, inputs);
    }

    static public void verifyFds(HttpServletRequest request, PluginFreeSession session) throws PluginFreeException {
        // Same FDS check as verifyFds(request), but on the caller's session rather than one from
        // the factory.
        PluginFreeCtrl.verifyFds(request, session);
    }    

    static public void verifySecureSubmit(HttpServletRequest request, PluginFreeSession session) throws PluginFreeException {
        PluginFreeCtrl.verifySecureSubmit(request, session);
    }
    
    //------------------------------------------------------------------------------------------
    //                                   Session Parameters
    //------------------------------------------------------------------------------------------

    public static Map<String, Object> makeSessionParameter(HttpSession session) {
        // Request and response are null in the map, so a session built from it knows only the
        // HttpSession.
        return makeSessionParameter(null, null, session);
    }

    public static Map<String, Object> makeSessionParameter(HttpServletRequest request) {
        // Calls request.getSession(), which creates an HTTP session when none exists, and leaves
        // the response null.
        return makeSessionParameter(request, null, request.getSession());
    }

    public static Map<String, Object> makeSessionParameter(HttpServletRequest request, HttpServletResponse response) {
        return makeSessionParameter(request, response, request.getSession());
    }

    public static Map<String, Object> makeSessionParameter(HttpServletRequest request, HttpSession session) {
        // Uses the given session instead of request.getSession(), so no session is created here.
        return makeSessionParameter(request, null, session);
    }

    public static Map<String, Object> makeSessionParameter(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
        // A new HashMap is built on each call and always receives all three keys. Missing objects
        // are stored as null values instead of being left out, which HashMap allows; this map is
        // the only route by which they reach PluginFreeSessionFactory.getInstance.
        Map<String, Object> parameter = new HashMap<String, Object>();

        parameter.put("SESSION", session);
        parameter.put("REQUEST", request);
        parameter.put("RESPONSE", response);

        return parameter;
    }

    //------------------------------------------------------------------------------------------
    //                                       Decryption
    //------------------------------------------------------------------------------------------

    /**
     * 给类型normal场合，密文解码。字符集为UTF-8。
     * @param data 
     * @return 根据utf-8解码而得到的平文
     */
    public static String decrypt(String data) {
        // Fixes the output character set to UTF-8; use the two-argument overload to choose another
        // one.
        return PluginFreeCtrl.decrypt(data, "UTF-8");
    }
    
    /**
     * 给类型normal场合，给密文解码。
     * @param data 
     * @return 根据指定字符集解码而得到的平文
     */
    public static String decrypt(String data, String outputType) {
        return PluginFreeCtrl.decrypt(data, outputType);
    }
    
    /**
	 * 提取request的RSA秘文并解码。(e2e解码)
     * @param request 操作HttpServletRequest 
     * @param fieldName 需要解码的请求变量的字段名
     * @return 返回RSA秘文的平文。
     */
    public static String decrypt (HttpServletRequest request, String fieldName) {
        // Unlike most request-based calls, this uses the factory method without a separate request
        // argument, although the request is still inside the parameter map.
        return PluginFreeCtrl.decrypt(request, PluginFreeSessionFactory.getInstance(makeSessionParameter(request)), fieldName );
    }

    public static String decrypt (HttpServletRequest request, PluginFreeSession session, String fieldName) {
        return PluginFreeCtrl.decrypt(request, session, fieldName );
    }

    public static String decrypt(HttpServletRequest request, String fieldName, String value, String mn, String secured) throws PluginFreeException {
        // The request is used only to build the parameter map; the field name, value, mn and
        // secured strings go to the controller unchanged.
        return PluginFreeCtrl.decrypt(PluginFreeSessionFactory.getInstance(makeSessionParameter(request)), fieldName, value, mn, secured);
    }

    public static String decrypt(HttpSession session, String fieldName, String value, String mn, String secured) throws PluginFreeException {
        // Same as the request version above, except the map holds only the HTTP session.
        return PluginFreeCtrl.decrypt(PluginFreeSessionFactory.getInstance(makeSessionParameter(session)), fieldName, value, mn, secured);
    }
    
    /**
     * 把请求参数的加密种类利用密文（相应字段名）查看。
     * 可获取下列值的一种。 （PluginFreeConstants参照加以利用）
     * PluginFreeConstants.DECRYPT_MODE_XKEY,
     * PluginFreeConstants.DECRYPT_MODE_E2E,
     * PluginFreeConstants.DECRYPT_MODE_SNF,
     * PluginFreeConstants.DECRYPT_MODE_FDS,
     * PluginFreeConstants.DECRYPT_MODE_NONE
     * @param request 操作HttpServletRequest
     * @param fieldName 解码为请求字段名
     * @return 解码方式读取（PluginFreeConstants参照加以利用）
     * 请求参数的字段名相同的场合只获取第一个遇到的字段的加密种类
     */
    public static int findDecryptionMode(HttpServletRequest request, String fieldName) {
        // Resolves a session like decrypt(request, fieldName) and returns the controller's mode
        // code; the constants it can match are listed above.
        return PluginFreeCtrl.findDecryptionMode(request, PluginFreeSessionFactory.getInstance(makeSessionParameter(request)), fieldName);
    }
}
