/*
 * An immutable Reward: the constructor stores the source, amount and item, and each getter returns
 * its value unchanged. Null strings are accepted and returned as null.
 */
package com.nordanix.plugins.aads;

public class SimpleReward implements Reward
{
    private final String mSource;
    private final int mAmount;
    private final String mItem;

    public SimpleReward(final String source, final int amount, final String item)
    {
        mSource = source;
        mAmount = amount;
        mItem = item;
    }

    @Override
    public String getSource()
    {
        return mSource;
    }

    @Override
    public int getAmount()
    {
        return mAmount;
    }

    @Override
    public String getItem()
    {
        return mItem;
    }
}
