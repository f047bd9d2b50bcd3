/*
 * Callback interface with one method, onShake, which takes and returns nothing.
 */
package cn.solratra.toolbox.gesturecall;

public abstract interface ShakeCallback
{
  public abstract void onShake();
}
