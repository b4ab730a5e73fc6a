package com.adobe.creativesdk.foundation.auth;

/**
 * Stand-in for the Adobe Creative SDK's client credentials, given by the application.
 */
public interface IAdobeAuthClientCredentials {
    String getClientID();

    String getClientSecret();
}
