package com.apptimize;

import android.graphics.drawable.Drawable;

// A value that yields a drawable (an image attribute set by the editor).
interface DrawableSource {
    Drawable getDrawable();
}
