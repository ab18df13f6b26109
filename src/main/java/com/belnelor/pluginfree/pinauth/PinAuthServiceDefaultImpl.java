/*
 * Stores PIN registrations in memory, in two static TreeMaps shared by every instance. One maps
 * userkey to a map from devicekey to the string "type:pin:hexPublicKey", and the other maps
 * devicekey back to userkey. save links a device to a user, moving it away from any earlier user.
 * auth returns the owning user when type and pin match, key decodes the stored public key, reset
 * changes type and pin while keeping the key, and remove unlinks the device. Nothing is persisted,
 * so all registrations are lost when the JVM exits.
 */
package com.belnelor.pluginfree.pinauth;

import com.belnelor.pluginfree.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;

public class PinAuthServiceDefaultImpl implements PinAuthService {
    private static Map<String,Map<String,String>> userdevicemap = new TreeMap<String,Map<String,String>>();
    private static Map<String,String> deviceusermap = new TreeMap<String,String>();

    @Override
    public boolean exists(String userkey, String devicekey) {
        if(StringUtil.isBlank(userkey) || StringUtil.isBlank(devicekey))
            return false;

        Map<String,String> userdevices = userdevicemap.get(userkey);

        if(userdevices == null)
            return false;
        if(!userdevices.containsKey(devicekey))
            return false;

        // A record counts as registered only if it splits on ':' into at least three parts: type,
        // pin and hex key.
        String pininfo = userdevices.get(devicekey);

        if(StringUtil.isBlank(pininfo))
            return false;

        String[] pininfoarr = pininfo.split(":");

        if(pininfoarr == null || pininfoarr.length < 3)
            return false;

        return true;
    }

    @Override
    public String key(String devicekey) {
        if(StringUtil.isBlank(devicekey))
            return null;

        String userkey = deviceusermap.get(devicekey);

        if(StringUtil.isBlank(userkey))
            return null;

        Map<String, String> userdevices = userdevicemap.get(userkey);

        if(userdevices == null)
            return null;
        if(!userdevices.containsKey(devicekey))
            return null;

        String pininfo = userdevices.get(devicekey);

        if(StringUtil.isBlank(pininfo))
            return null;

        String[] pininfoarr = pininfo.split(":");

        if(pininfoarr == null || pininfoarr.length < 3)
            return null;

        // The third field is the hex form of publickey.getBytes() from save; new String with the
        // default charset turns it back into text.
        String pubkey = pininfoarr[2];

        try {
            return new String(StringUtil.hexDecode(pubkey));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String auth(String devicekey, String type, String pinnumber) {
        String userkey = deviceusermap.get(devicekey);

        if(StringUtil.isBlank(userkey))
            return null;

        Map<String, String> map = userdevicemap.get(userkey);

        if(map == null)
            return null;

        String pininfo = map.get(devicekey);

        if(StringUtil.isBlank(pininfo))
            return null;

        // Prefix match on the stored record. For example, stored "P:1234:ab12" with type "P" and
        // pin "1234" matches "P:1234:" and returns the user.
        if(pininfo.startsWith(type+":"+pinnumber+":"))
            return userkey;

        return null;
    }

    @Override
    public int save(String userkey, String devicekey, String type, String pinnumber, String publickey) {
        if(StringUtil.isBlank(userkey) || StringUtil.isBlank(devicekey) || StringUtil.isBlank(pinnumber) || StringUtil.isBlank(publickey))
            return 0;

        // Removes the device from its previous owner's map first, so a device belongs to only one
        // user at a time.
        String prevuserkey = deviceusermap.get(devicekey);

        if(prevuserkey != null) {
            Map<String,String> prevdevices = userdevicemap.get(prevuserkey);

            if(prevdevices != null)
                prevdevices.remove(devicekey);
        }

        Map<String,String> userdevices = userdevicemap.get(userkey);

        if(userdevices == null)
            userdevices = new TreeMap<String,String>();

        // An existing record whose text begins with the given type is left unchanged, so saving
        // again does not replace the pin or key; reset is the way to change the pin.
        if(!userdevices.containsKey(devicekey) || !userdevices.get(devicekey).startsWith(type)) {
            userdevices.put(devicekey, type + ":" + pinnumber + ":" + StringUtil.hexEncode(publickey.getBytes()));

            userdevicemap.put(userkey, userdevices);
        }

        // Runs even when the record was kept, and the method returns 1 in both cases.
        deviceusermap.put(devicekey, userkey);

        return 1;
    }

    @Override
    public int reset(String devicekey, String type, String pinnumber) {
        if(StringUtil.isBlank(devicekey) || StringUtil.isBlank(pinnumber))
            return 0;

        String userkey = deviceusermap.get(devicekey);

        if(StringUtil.isBlank(userkey))
            return 0;

        Map<String,String> userdevices = userdevicemap.get(userkey);

        if(userdevices == null)
            userdevices = new TreeMap<String,String>();

        // A missing or malformed record is left untouched, yet the method still returns 1 because
        // the device had an owner.
        if(userdevices.containsKey(devicekey)) {
            String prev = userdevices.get(devicekey);

            String[] prevarr = prev.split(":");

            if(prevarr != null && prevarr.length >= 3) {
                String pubkey = prevarr[2];

                // Reuses the stored hex key as it is, so it is not encoded a second time.
                userdevices.put(devicekey, type + ":" + pinnumber + ":" + pubkey);

                userdevicemap.put(userkey, userdevices);
            }
        }

        return 1;
    }

    @Override
    public int remove(String devicekey) {
        if(StringUtil.isBlank(devicekey))
            return 0;

        String userkey = deviceusermap.get(devicekey);

        if(StringUtil.isBlank(userkey))
            return 0;

        // The device-to-user link is dropped before the user's map is checked, so 1 is returned
        // even if the user's map had no entry for it.
        deviceusermap.remove(devicekey);

        Map<String,String> userdevices = userdevicemap.get(userkey);

        if(userdevices == null)
            userdevices = new TreeMap<String,String>();

        if(userdevices.containsKey(devicekey)) {
            userdevices.remove(devicekey);

            userdevicemap.put(userkey, userdevices);
        }

        return 1;
    }
}
