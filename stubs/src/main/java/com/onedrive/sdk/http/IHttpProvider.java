/*
 * Stand-in for the OneDrive SDK's HTTP provider type (Microsoft sign-in is not rebuilt here): the
 * sign-in stand-in signs in at once and sends no request, so this carries nothing.
 */
package com.onedrive.sdk.http;

public interface IHttpProvider {
}
