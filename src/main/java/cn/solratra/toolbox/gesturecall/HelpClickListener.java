/*
 * Opens HelpActivity from MainActivity when the clicked view is pressed.
 */
package cn.solratra.toolbox.gesturecall;

import android.content.Intent;
import android.view.View;

final class HelpClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  HelpClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(this.activity, HelpActivity.class);
    this.activity.startActivity(intent);
  }
}
