package cn.solratra.show.splash;

import android.view.View;

import cn.solratra.show.view.ScoreNotEnoughDialog;

/**
 * Cancel button of the shortage dialog; it only dismisses the dialog.
 */
final class DismissInsufficientListener
  implements View.OnClickListener
{
	private final ScoreNotEnoughDialog dialog;

	DismissInsufficientListener(ScoreNotEnoughDialog paramDialog)
	{
		this.dialog = paramDialog;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.dialog.dismiss();
	}
}
