// Stand-in for React Native's font registry (see ReactNative.kt).
package com.facebook.react.common.assets

import android.content.Context
import android.graphics.Typeface

class ReactFontManager private constructor() {
  private val customFonts = HashMap<String, Typeface>()

  /** Loads the font resource and keeps it under the family name. */
  fun addCustomFont(context: Context, fontFamily: String, fontId: Int) {
    customFonts[fontFamily] = context.resources.getFont(fontId)
  }

  /** A registered family first, else the system's. */
  fun getTypeface(fontFamilyName: String, style: Int): Typeface =
    customFonts[fontFamilyName]?.let { Typeface.create(it, style) } ?: Typeface.create(fontFamilyName, style)

  companion object {
    private val instance = ReactFontManager()

    @JvmStatic fun getInstance(): ReactFontManager = instance
  }
}
