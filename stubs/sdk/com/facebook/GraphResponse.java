// Stand-in for the Facebook Graph API's response (a sign-in service not here): the app reads the answer from the callback's object alone.
package com.facebook;

public class GraphResponse {
}
