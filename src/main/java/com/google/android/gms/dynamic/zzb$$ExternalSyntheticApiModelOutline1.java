/*
 * Returns the callback currently attached to the given drawable, through a single static helper
 * method.
 */
package com.google.android.gms.dynamic;

import android.graphics.drawable.Drawable;

public final class zzb$$ExternalSyntheticApiModelOutline1 {
    public static Drawable.Callback m ( Drawable drawable ) { return drawable.getCallback(); }
};
