/*
 * Provides static helpers that work on int bit masks and ask PermissionChecker.isType whether a
 * flag is present. The first helper reports whether a permission level carries DELETE. The second
 * helper merges a resource's old type mask with a new one so that the listed security properties
 * follow the new mask.
 */
package com.cytalix.ef.perm;

import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;

public class PermissionGrantHelper {

  /**
   * Whether the given permission level includes the DELETE permission
   */
  public static synchronized boolean getPossibleSystemPermission(int level) {
    return PermissionChecker.isType(level, Permission.DELETE);
  }

  /**
   * Drops every security property that oldType has but newType lacks, then merges in newType.
   */
  public static synchronized int getSecureProperty(int oldType, int newType) {

    // Subtracting is used instead of masking. This works only because the isType check has already
    // confirmed that the flag is set in oldType, so subtracting never borrows from other bits.
    // Each of the nine blocks below follows this same pattern.
    if (PermissionChecker.isType(Resource.SECURE, oldType) && !PermissionChecker.isType(Resource.SECURE, newType)) {
      oldType = oldType - Resource.SECURE; // remove secure
    }

    if (PermissionChecker.isType(Resource.PLAIN, oldType) && !PermissionChecker.isType(Resource.PLAIN, newType)) {
      oldType = oldType - Resource.PLAIN; // remove plain
    }
    if (PermissionChecker.isType(Resource.PRINT, oldType) && !PermissionChecker.isType(Resource.PRINT, newType)) {
      oldType = oldType - Resource.PRINT; // remove nonprintable
    }

    if (PermissionChecker.isType(Resource.WATERMARK, oldType) && !PermissionChecker.isType(Resource.WATERMARK, newType)) {
      oldType = oldType - Resource.WATERMARK; // remove watermark
    }

    if (PermissionChecker.isType(Resource.INSIDESECURE, oldType) && !PermissionChecker.isType(Resource.INSIDESECURE, newType)) {
      oldType = oldType - Resource.INSIDESECURE; // remove inside secure
    }

    if (PermissionChecker.isType(Resource.APPROVAL, oldType) && !PermissionChecker.isType(Resource.APPROVAL, newType)) {
      oldType = oldType - Resource.APPROVAL; // remove approval
    }
    if (PermissionChecker.isType(Resource.APPROVER, oldType) && !PermissionChecker.isType(Resource.APPROVER, newType)) {
      oldType = oldType - Resource.APPROVER; // remove approver
    }
    if (PermissionChecker.isType(Resource.PASSWD, oldType) && !PermissionChecker.isType(Resource.PASSWD, newType)) {
      oldType = oldType - Resource.PASSWD; // remove passwd
    }
    if (PermissionChecker.isType(Resource.ENCRYPT, oldType) && !PermissionChecker.isType(Resource.ENCRYPT, newType)) {
      oldType = oldType - Resource.ENCRYPT; // remove encrypt
    }
    // The OR then adds every flag from newType. Bits of oldType outside the nine checked flags
    // stay in place even when newType lacks them. Example: if old = SECURE | PLAIN and new =
    // PLAIN, SECURE is dropped and the result is PLAIN.
    oldType = oldType | newType;
    return oldType;
  }
}
