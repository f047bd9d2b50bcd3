/*
 * Holds the coin requirement for one reward: a threshold, a cost, a prompt, a reward name and a
 * label. There are no setters, so values come only from the constructors.
 */
package cn.solratra.show.ad;

import java.io.Serializable;

public final class CoinGate implements Serializable
{
	private int coinThreshold;
	private int coinCost;
	private String prompt;
	private String rewardName;
	private String label;

	public CoinGate()
	{
	}

	public CoinGate(String rewardName)
	{
		// Fixed defaults of threshold 2000 and cost 10; label stays null.
		this.coinThreshold = 2000;
		this.coinCost = 10;
		this.rewardName = rewardName;
		this.prompt = "需要10个金币";
	}

	public final int getCoinThreshold()
	{
		return this.coinThreshold;
	}

	public final int getCoinCost()
	{
		return this.coinCost;
	}

	public final String getPrompt()
	{
		return this.prompt;
	}

	public final String getRewardName()
	{
		return this.rewardName;
	}

	public final String getLabel()
	{
		return this.label;
	}
}
