/*
 * Click listener that closes its HelpActivity by calling finish on it, whichever view was clicked.
 */
package cn.solratra.toolbox.gesturecall;

import android.view.View;

final class HelpCloseListener implements View.OnClickListener
{
  final HelpActivity activity;

  HelpCloseListener(HelpActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.finish();
  }
}
