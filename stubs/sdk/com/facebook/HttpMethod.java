// Stand-in for the Facebook Graph API's request methods (a sign-in service not here).
package com.facebook;

public enum HttpMethod { GET, DELETE }
