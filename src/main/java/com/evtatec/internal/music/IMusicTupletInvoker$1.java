package com.evtatec.internal.music;

/* synthetic */class IMusicTupletInvoker$1
{
}
