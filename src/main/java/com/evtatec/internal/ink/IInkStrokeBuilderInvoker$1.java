/*
 * Empty package-private class that declares no fields, methods or behavior.
 */
package com.evtatec.internal.ink;

class IInkStrokeBuilderInvoker$1
{
}
