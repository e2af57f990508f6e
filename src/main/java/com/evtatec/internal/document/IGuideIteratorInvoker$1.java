/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evtatec.internal.document;

class IGuideIteratorInvoker$1 {
}
