package cn.solratra.show.splash;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.solratra.show.view.ScoreEnoughDialog;

/**
 * Deducts the cost and runs the callback, then marks the item unlocked so later calls skip the
 * charge.
 */
final class ExchangeConfirmListener
  implements View.OnClickListener
{
  private final Context context;
  private final int itemId;
  private final int cost;
  private final Callback callback;
  private final ScoreEnoughDialog dialog;

  ExchangeConfirmListener(Context paramContext, int paramInt1, int paramInt2, Callback paramCallback, ScoreEnoughDialog paramDialog)
  {
    this.context = paramContext;
    this.itemId = paramInt1;
    this.cost = paramInt2;
    this.callback = paramCallback;
    this.dialog = paramDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    ConfigUtil.spendCoins(this.context, this.itemId, this.cost);
    Toast.makeText(this.context, "兑换成功", 1).show();
    this.callback.execute();
    // The unlock is recorded after the callback, so an exception thrown by the callback leaves the
    // coins spent but the item still locked.
    ConfigUtil.markUnlocked(this.context, this.itemId);
    this.dialog.dismiss();
  }
}
