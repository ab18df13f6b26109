/*
 * Resolves the RSA key pair and the random key bytes for one client identifier, taking them from a
 * source chosen by the global PluginFreeConfig. Built-in or static keys come straight from
 * KeyManager; otherwise the keys are kept as strings in a map stored under one session attribute.
 * The constructor runs either set(), which creates or reuses keys and writes them into that map,
 * or get(), which only reads what an earlier set() stored and throws a coded PluginFreeException
 * when a piece is missing or unreadable. The static finalize removes those entries, and the
 * accessors return whatever the constructor resolved.
 */
package com.belnelor.pluginfree.keymanager;

import com.belnelor.pluginfree.PluginFreeException;
import com.belnelor.pluginfree.PluginFreeSession;
import com.belnelor.pluginfree.logger.ILogger;
import com.belnelor.pluginfree.logger.LoggerFactory;
import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.PKIUtil;
import com.belnelor.pluginfree.util.StringUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeySessionCtrl {

    private static ILogger logger = LoggerFactory.getInstance();
    private static String className = KeySessionCtrl.class.getCanonicalName();

    /**
     * Used both as the KeyManager lookup argument and as the suffix of session-map entry names;
     * set() and get() both throw E0002 when it is blank.
     */
    private String uuid = null;
    /**
     * When non-blank, publicKey lookups in set() pass it to KeyManager, and in session mode both
     * set() and get() use the _EXT random-key entry instead of the stored key-pair strings.
     */
    private String vendor = null;
    private PluginFreeSession session = null;

    /**
     * Filled only by the constructor; randomKey can stay null when its stored hex fails to decode
     * in set(), or when the _EXT entry is absent in get().
     */
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private byte[] randomKey = null;

    /**
     * With no session these succeed only under built-in or static key configuration; session mode
     * throws E0040.
     */
    public KeySessionCtrl(String uuid) throws PluginFreeException {
        this(null, uuid, false, null);
    }

    public KeySessionCtrl(String uuid, boolean isSetMode) throws PluginFreeException {
        this(null, uuid, isSetMode, null);
    }

    public KeySessionCtrl(PluginFreeSession session, String uuid) throws PluginFreeException {
        this(session, uuid, false, null);
    }


    public KeySessionCtrl(PluginFreeSession session, String uuid, boolean isSetMode) throws PluginFreeException {
        this(session, uuid, isSetMode, null);
    }

    /**
     * Every other constructor delegates here; isSetMode selects set() (create or reuse) or get()
     * (read only), so a reading caller in session mode needs an earlier set-mode construction on
     * the same session and uuid.
     */
    public KeySessionCtrl(PluginFreeSession session, String uuid, boolean isSetMode, String vendor) throws PluginFreeException {
        this.uuid = uuid;
        this.session = session;
        this.vendor = vendor;

        if (isSetMode) {
            set();
        } else {
            get();
        }
    }

    /**
     * Built-in mode is tested before static mode, so if both flags are true the built-in branch is
     * used.
     */
    @SuppressWarnings("unchecked")
	private void set() throws PluginFreeException {
        if (StringUtil.isBlank(uuid)) {
            logger.error(className, "set(boolean isKeypad)", "E0002, 클라이언트 식별값이 없습니다.");
            throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
		}

        PluginFreeConfig config = PluginFreeConfig.getInstance();
        if (config.isUseBuiltinKey()) {
            if (StringUtil.isBlank(uuid)) {
                throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
            }
            KeyManager km = KeyManager.getInstance();
            publicKey = km.publicKey(uuid, vendor);
            privateKey = km.privateKey(uuid);
            this.randomKey = km.randomKey(uuid);
        } else if (config.isUseStaticKey()) {
            KeyManager km = KeyManager.getInstance();
            publicKey = km.publicKey(uuid, vendor);
            privateKey = km.privateKey(uuid);
            this.randomKey = km.randomKey(uuid);
		} else {
			if (this.session == null) {
				throw new PluginFreeException("E0040", "세션이 반드시 필요한 암호화방식입니다.");
			}

        	// A missing map is created here, but it reaches the session only where a branch below
        	// calls session.set.
        	Map<String, String> sessionMap = (Map<String, String>) this.session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
            if (sessionMap == null) {
                sessionMap = new ConcurrentHashMap<>();
            }

            // In this branch isUseStaticKey() is false and uuid is already known to be non-blank,
            // so the suffix is always "_" plus uuid; for example uuid "abc" gives
            // PLUGINFREE_SESSION_PRIVATE_KEY_abc, which keeps different clients' entries apart in
            // one map.
            String postfix = "";
            if (!StringUtil.isBlank(uuid) && !config.isUseStaticKey()) {
                postfix = "_"+uuid;
            }

            if (StringUtil.isBlank(vendor)) {
				String pri_key = sessionMap.get("PLUGINFREE_SESSION_PRIVATE_KEY" + postfix);
				String pub_key = sessionMap.get("PLUGINFREE_SESSION_PUBLIC_KEY" + postfix);
				String rdn_key = sessionMap.get("BELNELOR_PLUGINFREE_RANDOM_KEY" + postfix);

                // New keys are generated only when any of the three strings is blank, so repeating
                // set() for the same uuid reuses the stored pair rather than replacing it.
                if (StringUtil.isBlank(pri_key) || StringUtil.isBlank(pub_key) || StringUtil.isBlank(rdn_key)) {
					//--- 새롭게 키를 생성하여 세션값에 할당
					KeyManager km = KeyManager.getInstance();
                    this.privateKey = km.privateKey(uuid);
                    this.publicKey = km.publicKey(uuid);
                    this.randomKey = km.randomKey(uuid);

					// Keys are stored in encoded text form (PKIUtil writers and hex), the same
					// forms get() parses back.
					sessionMap.put("PLUGINFREE_SESSION_PRIVATE_KEY" + postfix, PKIUtil.writePrivateKey(privateKey));
					sessionMap.put("PLUGINFREE_SESSION_PUBLIC_KEY" + postfix, PKIUtil.writePublicKey(publicKey));
					sessionMap.put("BELNELOR_PLUGINFREE_RANDOM_KEY" + postfix, StringUtil.hexEncode(this.randomKey));
					// Writing the map back makes a newly created map visible to later get() calls.
					session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionMap);
				} else {
					try {
						// A parse failure of either RSA key becomes E0037, while a random key that
						// fails hex decoding only leaves randomKey null.
						this.privateKey = PKIUtil.parsePrivateKey(pri_key);
						this.publicKey = PKIUtil.parsePublicKey(pub_key);
						try {
							this.randomKey = StringUtil.hexDecode(rdn_key);
						} catch (Exception e) {
						}
					} catch (Exception e) {
						throw new PluginFreeException("E0037", "올바르지 않은 공개키/개인키 규격입니다. 정상적인 값으로 호출하십시오.");
					}
				}
			} else {
            	// With a vendor, only the random key is held in the session, under the _EXT name;
            	// the key pair is fetched from KeyManager on every call, with the vendor passed to
            	// publicKey.
            	KeyManager km = KeyManager.getInstance();
            	String rdn_key_ext = sessionMap.get("BELNELOR_PLUGINFREE_RANDOM_KEY_EXT" + postfix);
            	if (StringUtil.isBlank(rdn_key_ext)) {
            		byte[] rdn_key = km.randomKey(uuid);
					rdn_key_ext = StringUtil.hexEncode(rdn_key);
					sessionMap.put("BELNELOR_PLUGINFREE_RANDOM_KEY_EXT" + postfix, StringUtil.hexEncode(rdn_key));
					session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionMap);
				}
				this.publicKey = km.publicKey(uuid, vendor);
            	this.privateKey = km.privateKey(uuid);

				try {
					this.randomKey = StringUtil.hexDecode(rdn_key_ext);
				} catch (Exception e) {
				}
			}
        }
    }

    /**
     * Follows the same branch order as set() but never generates or writes anything; in session
     * mode it reports which piece is missing: E0001 for the map, E0003 or E0008 for the private
     * key, E0005 or E0006 for the random key.
     */
    @SuppressWarnings("unchecked")
	private void get() throws PluginFreeException {
        if (StringUtil.isBlank(uuid)) {
        	logger.error(className, "get()", "E0002, 클라이언트 식별값이 없습니다.");
        	throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
        }
        
        PluginFreeConfig config = PluginFreeConfig.getInstance();
        if (config.isUseBuiltinKey()) {
            if (StringUtil.isBlank(uuid)) {
                throw new PluginFreeException("E0033", "내장키를 사용할 경우 식별값을 반드시 지정해야 합니다.");
            }
            KeyManager km = KeyManager.getInstance();
            publicKey = km.publicKey(uuid);
            privateKey = km.privateKey(uuid);
            randomKey = km.randomKey(uuid);
        } else if (config.isUseStaticKey()) {
            KeyManager km = KeyManager.getInstance();
            privateKey = km.privateKey(uuid);
            publicKey = km.publicKey(uuid);
            randomKey = km.randomKey(uuid);
		} else {
			if (this.session == null) {
				throw new PluginFreeException("E0040", "세션이 반드시 필요한 암호화방식입니다.");
			}

            Map<String, String> sessionMap = (Map<String, String>) this.session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
            if (sessionMap == null) {
                throw new PluginFreeException("E0001", "세션에 저장된 키객체가 없습니다.");
            }

            if (uuid == null || "".equals(uuid)) {
                throw new PluginFreeException("E0002", "클라이언트 식별값이 없습니다.");
            }

            String postfix = "";
            if (!StringUtil.isBlank(uuid) && !config.isUseStaticKey()) {
                postfix = "_"+uuid;
            }
            
            // This path reads only the private key and the random key, so publicKey stays null in
            // session mode, unlike after set().
            if (StringUtil.isBlank(vendor)) {
                String pristr = sessionMap.get("PLUGINFREE_SESSION_PRIVATE_KEY" + postfix);
                if (pristr == null || "".equals(pristr)) {
                    //* 개인키 가져오기 오류
                    throw new PluginFreeException("E0003", "서버에 저장된 RSA 개인키를 찾을 수 없습니다.");
                } else {
                    try {
                        privateKey = PKIUtil.parsePrivateKey(pristr);
                    } catch (Exception e) {
                        throw new PluginFreeException("E0008", "서버의 RSA 개인키가 올바른 개인키가 아닙니다.");
                    }
                }

                // 서버에 저장된 암호화키
                String serverKey = sessionMap.get("BELNELOR_PLUGINFREE_RANDOM_KEY" + postfix);
                if (serverKey == null || "".equals(serverKey)) {
                	throw new PluginFreeException("E0005", "서버에 저장된 암호화키값을 찾을 수 없습니다.");
                }
                byte[] serverKeyBytes = null;
                
                if (serverKey != null && !"".equals(serverKey)) {
                	try {
                		serverKeyBytes = StringUtil.hexDecode(serverKey);
                	} catch (Exception e){}
                	if (serverKeyBytes == null) {
                		throw new PluginFreeException("E0006", "서버에 저장된 암호화키값이 올바르지 않습니다.");
                	}
                }
                randomKey = serverKeyBytes;
			} else {
				// A missing _EXT entry is not an error here and leaves randomKey null; a present
				// value that fails hex decoding throws E0006.
				String serverKey = sessionMap.get("BELNELOR_PLUGINFREE_RANDOM_KEY_EXT" + postfix);
                byte[] serverKeyBytes = null;

                if (serverKey != null && !"".equals(serverKey)) {
                	try {
                		serverKeyBytes = StringUtil.hexDecode(serverKey);
                	} catch (Exception e){}
                	if (serverKeyBytes == null) {
                		throw new PluginFreeException("E0006", "서버에 저장된 암호화키값이 올바르지 않습니다.");
                	}
                }
                randomKey = serverKeyBytes;
			}
        }
    }

    /**
     * Static, with parameters, so it is a separate overload rather than an override of
     * Object.finalize. A blank uniqueId clears every entry in the map, including other clients'
     * keys; otherwise only the five names for that id are removed. The suffix is dropped under
     * static-key configuration; for example id "abc" removes PLUGINFREE_SESSION_PUBLIC_KEY_abc and
     * its four siblings.
     */
    @SuppressWarnings("unchecked")
	public static void finalize(PluginFreeSession session, String uniqueId) {
    	if (session == null) {
            return;
        }

        Map<String, String> sessionMap = (Map<String, String>)session.get("BELNELOR_PLUGINFREE_SESSION_KEY");
        if (sessionMap == null) {
            return;
        }

        if (StringUtil.isBlank(uniqueId)) {
        	sessionMap.clear();
		} else {
            String postfix = "";
            if (!StringUtil.isBlank(uniqueId) && !PluginFreeConfig.getInstance().isUseStaticKey()) {
                postfix = "_"+uniqueId;
            }
            sessionMap.remove("PLUGINFREE_SESSION_PUBLIC_KEY" + postfix);
            sessionMap.remove("PLUGINFREE_SESSION_PRIVATE_KEY" + postfix);
            sessionMap.remove("BELNELOR_PLUGINFREE_RANDOM_KEY" + postfix);
            sessionMap.remove("BELNELOR_PLUGINFREE_RANDOM_KEY_EXT" + postfix);
            sessionMap.remove("BELNELOR_PLUGINFREE_READY_KEY" + postfix);
        }
        // Runs after clear() as well, so the attribute remains present but empty.
        session.set("BELNELOR_PLUGINFREE_SESSION_KEY", sessionMap);
	}

    public PrivateKey privateKey() {
        return this.privateKey;
    }

    public PublicKey publicKey() {
        return this.publicKey;
    }

    /**
     * Returns the internal array itself, so changes made by the caller also change this object's
     * key.
     */
    public byte[] randomKey() {
        return this.randomKey;
    }

}
