/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evtatec.internal.gesture;

class IGestureResultInvoker$1
{
}
