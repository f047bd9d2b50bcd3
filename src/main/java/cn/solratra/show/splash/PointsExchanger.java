package cn.solratra.show.splash;

import android.content.Context;

import cn.solratra.base.util.StringUtil;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.view.ScoreNotEnoughDialog;
import cn.solratra.show.view.ScoreEnoughDialog;

public final class PointsExchanger
{
	/**
	 * An item that is already unlocked runs the callback with no charge. Otherwise the exchange
	 * dialog opens when the balance covers the cost, and the shortage dialog opens when it does
	 * not.
	 */
	public static void showExchangeDialog(Context paramContext, CoinGate paramCoinGate, Callback paramCallback)
	{
    int configId = paramCoinGate.getCoinThreshold();
    int i = paramCoinGate.getCoinCost();
    String prompt = paramCoinGate.getPrompt();
    String str2 = paramCoinGate.getRewardName();
    String label = paramCoinGate.getLabel();
    // Blank prompts get a default that names the coin cost; a blank label becomes empty text.
    if (StringUtil.isBlank(prompt))
      prompt = "需要花费" + i + "个积分";
    if (StringUtil.isBlank(label))
      label = "";
    // The dialog style is looked up by name in the host app's resources; if it is missing the id
    // is 0.
    int i1 = paramContext.getApplicationContext().getResources().getIdentifier("AlertDialogCustom", "style", paramContext.getApplicationContext().getPackageName());

    if (ConfigUtil.isUnlocked(paramContext, configId))
    {
      ConfigUtil.markUnlocked(paramContext, configId);
      paramCallback.execute();
    }
    else
    {
      int i2 = ConfigUtil.getCoinBalance(paramContext);
      if (i2 >= i)
      {
        ScoreEnoughDialog localExchangeDialog = new ScoreEnoughDialog(paramContext, i1);
        localExchangeDialog.setTitleText(prompt);
        localExchangeDialog.setContentTitle(label);
        localExchangeDialog.setContent(str2);
        String str3 = "当前拥有" + i2 + "个金币";
        localExchangeDialog.setCurGold(str3);
        localExchangeDialog.setLeftClickListener(new OpenWallClickListener(paramContext, paramCoinGate, i, localExchangeDialog));
        localExchangeDialog.setCenterClickListener(new ExchangeConfirmListener(paramContext, configId, i, paramCallback, localExchangeDialog));
        localExchangeDialog.setRightClickListener(new DismissDialogListener(localExchangeDialog));
        localExchangeDialog.show();
      }
      else
      {
        ScoreNotEnoughDialog localShortageDialog = new ScoreNotEnoughDialog(paramContext, i1);
        localShortageDialog.setTitleText("金币暂时不足 继续努力吧");
        // Shortfall example: a cost of 50 with a balance of 30 shows that 20 coins are still
        // needed.
        int i4 = i - i2;
        localShortageDialog.setContentTitle("还差" + i4 + "个金币就能解锁");
        localShortageDialog.setContent("再加把劲吧少年，仅需要安装几个程序就能达到要求了");
        localShortageDialog.setLeftClickListener(new InsufficientCoinsWallListener(paramContext, paramCoinGate, i, localShortageDialog));
        localShortageDialog.setRightClickListener(new DismissInsufficientListener(localShortageDialog));
        localShortageDialog.show();
      }
    }
	}
}
