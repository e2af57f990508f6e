/*
 * Declares an empty package-private class with no members.
 */
package com.evtatec.internal.document;

class voDocumentAsyncCommandCompletionCallback$1
{
}
