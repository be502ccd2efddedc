// Stand-in for the social network SDK HttpMethod; only members the project calls.
package com.facebook;

public enum HttpMethod
{
    GET,
    POST
}
