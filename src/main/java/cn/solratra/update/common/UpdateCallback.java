/*
 * Single-method hook that UpdateReceiver calls when a nonzero state is dispatched and NetworkUtil
 * reports network state 1.
 */
package cn.solratra.update.common;

public abstract interface UpdateCallback {
  public abstract void onReady();
}
