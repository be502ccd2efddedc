package com.nordanix.plugins.aads;

/**
 * A reward handed to the host: where it comes from, how much and of what.
 */
public interface Reward
{
    String getSource();

    int getAmount();

    String getItem();
}
