/*
 * Converts an id to a reversible key: getKey encrypts it with SecurityUtil and Base64-encodes the
 * result, and getRestoreKey decodes and then decrypts. On failure, getKey returns the value from
 * whichever step last succeeded, whereas getRestoreKey logs the error and returns null.
 */
package com.cytalix.ef.transmit;

import com.cytalix.commons.util.Base64Util;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;

public class SecurityHelper {
    public static String getKey(String id) {
        try {
            id = SecurityUtil.encrypt(id);
            id = Base64Util.getEncData(id.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getRestoreKey(String id) {
        try {
            byte[] idxByte = Base64Util.getDecData(id);
            id = new String(idxByte, "UTF-8");
            id = SecurityUtil.decrypt(id);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            return null;
        }
        return id;
    }
}
