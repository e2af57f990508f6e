/*
 * Stand-in for ADAL's AuthenticationContext (Microsoft sign-in is not rebuilt here; the served
 * ADAL signs in through Microsoft's hosts and its own screens). The app only declares a field of
 * this type and never builds one; its Microsoft sign-in goes through the OneDrive stand-ins.
 */
package com.microsoft.aad.adal;

public class AuthenticationContext {
}
