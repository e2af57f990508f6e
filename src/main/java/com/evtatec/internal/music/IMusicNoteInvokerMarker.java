/*
 * Empty marker type; the parameter-list constructors take it and receive null.
 */
package com.evtatec.internal.music;

class IMusicNoteInvokerMarker
{
}
