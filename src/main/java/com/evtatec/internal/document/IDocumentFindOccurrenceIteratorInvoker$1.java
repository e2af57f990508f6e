/*
 * Empty package-private class that declares no fields, methods or constructors.
 */
package com.evtatec.internal.document;

class IDocumentFindOccurrenceIteratorInvoker$1 {}
