package com.evtatec.internal.document;

/**
 * Empty package-private class declaring no fields, methods or constructors at all.
 */
class IDocumentFinderInvoker$1 {}
