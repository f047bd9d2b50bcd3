/*
 * Tab change listener for MainActivity. It parses the tab id as an integer and discards the
 * result.
 */
package cn.solratra.toolbox.gesturecall;

import android.widget.TabHost;

final class TabChangeListener
  implements TabHost.OnTabChangeListener
{
  final MainActivity activity;

  TabChangeListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onTabChanged(String tabId)
  {
    Integer.parseInt(tabId);
  }
}
