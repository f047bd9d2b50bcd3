/*
 * Callback pair that reports an integer progress value and then signals completion.
 */
package cn.solratra.update.common;

public abstract interface ProgressListener {
  public abstract void onProgress(int paramInt);
 
  public abstract void onFinished();
}
