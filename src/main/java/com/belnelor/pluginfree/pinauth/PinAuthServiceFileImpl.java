/*
 * Keeps PIN registrations per user and device in memory and mirrors them in a tab-separated text
 * file under the configured PIN auth resource path. userdevicemap maps each user key to its device
 * keys, and each device key to a "type:pin:hexkey" entry; it is the only map written to disk.
 * deviceusermap is a reverse index from device to user, rebuilt by load. Every changing call edits
 * the maps first and then rewrites the whole file through save(). Lookups such as auth and key go
 * from device to user through deviceusermap, then into that user's map.
 */
package com.belnelor.pluginfree.pinauth;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PinAuthServiceFileImpl implements PinAuthService {

    /**
     * User key to a sorted map of device key to pin info; TreeMap ordering fixes the order in
     * which save() writes the lines.
     */
    Map<String, Map<String, String>> userdevicemap = new TreeMap<String, Map<String, String>>();

    /**
     * Reverse index from device key to user key; it is never written to the file, so it holds only
     * what load read or what later calls added.
     */
    Map<String, String> deviceusermap = new TreeMap<String, String>();

    private File file = null;

    public PinAuthServiceFileImpl() {
        // Loads only when the file is present; otherwise both maps start empty and the first
        // successful write creates the file.
        this.file = new File(PluginFreeConfig.getInstance().getPinAuthResourcePath() + File.separator + "pinauth.info.txt");
        if (this.file.exists()) this.load();
    }

    @Override
    public boolean exists(String userkey, String devicekey) {
        if (StringUtil.isBlank(userkey) || StringUtil.isBlank(devicekey)) return false;

        Map<String, String> userdevices = userdevicemap.get(userkey);
        if (userdevices == null) return false;
        if (!userdevices.containsKey(devicekey)) return false;

        String pininfo = userdevices.get(devicekey);
        if (StringUtil.isBlank(pininfo)) return false;
        String[] pininfoarr = pininfo.split(":");
        // String.split drops trailing empty fields, so an entry such as "P:1234:" gives two parts
        // and counts as absent.
        if (pininfoarr == null || pininfoarr.length < 3) return false;

        return true;
    }

    @Override
    public String key(String devicekey) {
        if (StringUtil.isBlank(devicekey)) return null;

        String userkey = deviceusermap.get(devicekey);
        if (StringUtil.isBlank(userkey)) return null;

        Map<String, String> userdevices = userdevicemap.get(userkey);
        if (userdevices == null) return null;
        if (!userdevices.containsKey(devicekey)) return null;

        String pininfo = userdevices.get(devicekey);
        if (StringUtil.isBlank(pininfo)) return null;
        String[] pininfoarr = pininfo.split(":");
        if (pininfoarr == null || pininfoarr.length < 3) return null;

        // The third field holds the public key as save wrote it, StringUtil.hexEncode of its
        // bytes; it is decoded and built into a String with the platform default charset, and any
        // decoding error yields null.
        String pubkey = pininfoarr[2];
        try {
            return new String(StringUtil.hexDecode(pubkey));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String auth(String devicekey, String type, String pinnumber) {
        String userkey = deviceusermap.get(devicekey);
        if (StringUtil.isBlank(userkey)) return null;

        Map<String, String> map = userdevicemap.get(userkey);
        if(map == null) return null;

        String pininfo = map.get(devicekey);
        if (StringUtil.isBlank(pininfo)) return null;
        // The trailing colon keeps a shorter PIN from matching a longer one: with a stored
        // "P:12345:..." and pinnumber "1234", the prefix "P:1234:" does not match, so null is
        // returned.
        if(pininfo.startsWith(type + ":" + pinnumber + ":")) return userkey;
        else return null;
    }

    @Override
    public int save(String userkey, String devicekey, String type, String pinnumber, String publickey) {
        // Returns 0 without touching either map when any of these is blank.
        if (StringUtil.isBlank(userkey)
                || StringUtil.isBlank(devicekey)
                || StringUtil.isBlank(pinnumber)
                || StringUtil.isBlank(publickey)) return 0;

        // 동일 단말기 정보가 있다면 지우기
        Iterator<String> iter = userdevicemap.keySet().iterator();
        // Keys are copied out first so the loop below can put maps back into userdevicemap while
        // walking a separate list, not its live key set.
        List<String> keys = new ArrayList<String>();
        while (iter.hasNext()) {
            keys.add(iter.next());
        }

        // Removing the device from every user, userkey included, ties a device to at most one
        // user; these removals reach the file only through the save() call further down.
        for (String key : keys) {
            Map<String, String> userdevices = userdevicemap.get(key);
            userdevices.remove(devicekey);
            userdevicemap.put(key, userdevices);
        }

        Map<String, String> userdevices = userdevicemap.get(userkey);
        if (userdevices == null) userdevices = new TreeMap<String, String>();

        boolean saved = true;
        if(!userdevices.containsKey(devicekey) || !userdevices.get(devicekey).startsWith(type)) {
            // The stored form is type, PIN and hex-encoded public key bytes joined by colons, the
            // same three fields that exists, key and auth split on.
            userdevices.put(devicekey, type + ":" + pinnumber + ":" + StringUtil.hexEncode(publickey.getBytes()));
            userdevicemap.put(userkey, userdevices);
            saved = save();
        }

        deviceusermap.put(devicekey, userkey);

        // 1 when the file write succeeded, 0 when it failed.
        return saved ? 1 : 0;
    }

    @Override
    public int reset(String devicekey, String type, String pinnumber) {
        if (StringUtil.isBlank(devicekey)
                || StringUtil.isBlank(pinnumber)) return 0;

        String userkey = deviceusermap.get(devicekey);
        if (StringUtil.isBlank(userkey)) return 0;

        Map<String, String> userdevices = userdevicemap.get(userkey);

        if (userdevices == null) {
            userdevices = new TreeMap<String, String>();
        }

        // A device with no entry, or with an entry of fewer than three fields, is left as is and
        // still returns 1; past this point only a failed write returns 0.
        if (userdevices.containsKey(devicekey)) {
            String prev = userdevices.get(devicekey);
            String[] prevarr = prev.split(":");
            if (prevarr != null && prevarr.length >= 3) {
                // Only the type and PIN change; the hex public key in the third field is carried
                // over.
                userdevices.put(devicekey, type + ":" + pinnumber + ":" + prevarr[2]);
                userdevicemap.put(userkey, userdevices);
                if (!save()) return 0;
            }
        }

        return 1;
    }

    @Override
    public int remove(String devicekey) {
        if (StringUtil.isBlank(devicekey)) return 0;

        String userkey = deviceusermap.get(devicekey);
        if (StringUtil.isBlank(userkey)) return 0;

        // The reverse entry is dropped before the file write, so even when save() fails the device
        // no longer resolves in auth, key or reset.
        deviceusermap.remove(devicekey);

        Map<String, String> userdevices = userdevicemap.get(userkey);

        if (userdevices == null) {
            userdevices = new TreeMap<String, String>();
        }

        // When the user has no entry for this device nothing is written and 1 is still returned.
        if (userdevices.containsKey(devicekey)) {
            userdevices.remove(devicekey);
            userdevicemap.put(userkey, userdevices);
            if (!save()) return 0;
        }

        return 1;
    }

    private void load() {
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader(this.file);
            br = new BufferedReader(fr);

            String line = null;

            while ((line = br.readLine()) != null) {
                String[] record = line.split("\t");
                // Lines with fewer than three tab fields are skipped and fields after the third
                // are ignored; an empty third field is dropped by split, so that line is skipped
                // too.
                if (record.length > 2) {
                    String userkey = record[0];
                    String devicekey = record[1];
                    String pininfo = record[2];

                    // For a device listed under several users, the reverse index keeps the last
                    // user read, while a repeated user and device pair keeps its first pin info.
                    deviceusermap.put(devicekey, userkey);

                    Map<String, String> userdevices = userdevicemap.get(userkey);
                    if (userdevices == null) {
                        userdevices = new TreeMap<String, String>();
                    }
                    if (!userdevices.containsKey(devicekey)) {
                        userdevices.put(devicekey, pininfo);
                        userdevicemap.put(userkey, userdevices);
                    }
                }
            }
        } catch (Exception e) {
            // A read error is printed and loading stops, keeping the lines read so far.
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
            } catch (Exception e) {
            }
            try {
                if (fr != null) fr.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @return false when the file could not be written
     */
    private boolean save() {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // append is false, so the file is replaced by the current contents of userdevicemap.
            fw = new FileWriter(this.file, false);
            bw = new BufferedWriter(fw);

            Iterator<String> iter = userdevicemap.keySet().iterator();
            while (iter.hasNext()) {
                String userkey = iter.next();
                Map<String, String> devices = userdevicemap.get(userkey);
                // A user whose device map is empty writes no lines, so that user is gone after the
                // next load.
                for (String device : devices.keySet()) {
                    bw.write(userkey + "\t" + device + "\t" + devices.get(device));
                    bw.newLine();
                }
            }
        } catch (Exception e) {
            // Any exception while opening or writing makes this return false; errors from close
            // are ignored.
            e.printStackTrace();
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return true;
    }
}
