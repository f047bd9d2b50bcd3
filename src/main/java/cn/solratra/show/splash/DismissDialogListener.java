package cn.solratra.show.splash;

import android.view.View;

import cn.solratra.show.view.ScoreEnoughDialog;

/**
 * Cancel button of the exchange dialog; it only dismisses the dialog.
 */
final class DismissDialogListener
  implements View.OnClickListener
{
	private final ScoreEnoughDialog dialog;

	DismissDialogListener(ScoreEnoughDialog paramDialog)
	{
		this.dialog = paramDialog;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.dialog.dismiss();
	}
}
