/*
 * Receives the results of a runtime permission request and returns a boolean.
 */
package com.dradetro.raven.map;

interface PermissionListener {
  boolean onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults);
}
