/*
 * Empty package-private class; it declares no fields, methods or constructors.
 */
package com.evtatec.internal.document;

class IExtentProviderInvoker$1 {}
