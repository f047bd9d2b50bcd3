package cn.solratra.show.splash;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.solratra.show.activity.WallActivity;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.view.ScoreEnoughDialog;

/**
 * Opens the offer wall with the gate and the required coins, then dismisses the exchange dialog.
 */
final class OpenWallClickListener
  implements View.OnClickListener
{
	private final Context context;
	private final CoinGate wallInfo;
	private final int needScore;
	private final ScoreEnoughDialog dialog;

	OpenWallClickListener(Context paramContext, CoinGate paramCoinGate, int paramInt, ScoreEnoughDialog paramDialog)
	{
		this.context = paramContext;
		this.wallInfo = paramCoinGate;
		this.needScore = paramInt;
		this.dialog = paramDialog;
	}

	@Override
	public final void onClick(View paramView)
	{
		Intent localIntent = new Intent(this.context, WallActivity.class);
		localIntent.putExtra("wallInfo", this.wallInfo);
		localIntent.putExtra("needScore", this.needScore);
		this.context.startActivity(localIntent);
		this.dialog.dismiss();
	}
}
