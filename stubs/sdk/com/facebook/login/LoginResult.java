// Stand-in for Facebook Login's result (a sign-in service not here): the app reads the current access token instead.
package com.facebook.login;

public class LoginResult {
}
