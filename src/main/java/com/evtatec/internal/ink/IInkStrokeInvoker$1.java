package com.evtatec.internal.ink;
