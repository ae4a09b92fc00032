/*
 * A checked exception whose only state is the message it passes to Exception.
 */
package com.cytalix.ef.org;

//非法ORG异常
public class InvalidOrgException extends Exception
{
    public InvalidOrgException(String msg)
    {
        super(msg);
    }
}
