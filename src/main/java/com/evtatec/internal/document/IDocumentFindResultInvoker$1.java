/*
 * Empty package-private class with no fields, methods or constructors declared.
 */
package com.evtatec.internal.document;

class IDocumentFindResultInvoker$1 {}
