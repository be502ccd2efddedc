// Stand-in for the Helpshift SDK All (support and campaigns); only members the project calls.
package com.helpshift;

public final class All implements Core.ApiProvider
{
    private static final All INSTANCE = new All();

    private All()
    {
    }

    public static All getInstance()
    {
        return INSTANCE;
    }
}
