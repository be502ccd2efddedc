// Stand-in for the Helpshift SDK InstallException; only members the project calls.
package com.helpshift.exceptions;

public class InstallException extends Exception
{
    public InstallException(final String message)
    {
        super(message);
    }
}
