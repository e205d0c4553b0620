package com.google.android.gms.dynamic;

import android.graphics.drawable.Drawable;

import com.google.android.gms.internal.zzma;

/**
 * Static forwarder that returns whatever getCallback returns for the given object.
 */
public final class zzb$$ExternalSyntheticApiModelOutline1 {
    public static Drawable.Callback m ( zzma drawable ) { return drawable.getCallback(); }
};
