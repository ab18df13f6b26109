/*
 * Methods for registering, checking, re-keying and removing device PINs. PinAuthServiceFactory
 * creates the configured implementation of these methods.
 */
package com.belnelor.pluginfree.pinauth;

public interface PinAuthService {
    public boolean exists(String userkey, String devicekey);

    public String key(String devicekey);

    public String auth(String devicekey, String type, String pinnumber);

    public int save(String userkey, String devicekey, String type, String pinnumber, String publickey);

    public int reset(String devicekey, String type, String pinnumber);

    public int remove(String devicekey);
}
