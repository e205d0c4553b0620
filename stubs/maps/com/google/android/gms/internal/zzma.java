// Stand-in for a class of Google Play services, which is not served here: a Drawable, so that the
// code that takes one compiles and runs.
package com.google.android.gms.internal;

import android.graphics.drawable.Drawable;

public abstract class zzma extends Drawable {
}
