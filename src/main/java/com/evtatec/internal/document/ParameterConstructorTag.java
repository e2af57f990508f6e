package com.evtatec.internal.document;

/**
 * Tag type passed to the parameter list constructors.
 */
class ParameterConstructorTag
{
}
