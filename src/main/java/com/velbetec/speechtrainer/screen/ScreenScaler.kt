/*
 * Scales integer dimensions by a ratio chosen from the comma-separated screen qualifiers in the
 * screen_indicator string resource. getScreenSpecifiers parses that string once and caches the
 * set, getScaleRatio picks a ratio from it, and scaleDimension applies it.
 */
@file:JvmName("ScreenScaler")

package com.velbetec.speechtrainer.screen

import android.content.Context
import app.log.tags.LogTagNames
import app.telemetry.Logger
import com.velbetec.speechtrainer.R

// Parsed once from R.string.screen_indicator, then reused.
private var screenSpecifiers: Set<String>? = null

fun scaleDimension(dimension: Int, context: Context): Int {
  // The product is truncated, so 7 at ratio 1.5 gives 10.
  return (dimension * getScaleRatio(context)).toInt()
}

private fun getScaleRatio(context: Context): Double {
  val indicators = getScreenSpecifiers(context)
  // Branches are checked in order and the first match wins, so a set holding both sw320dp and
  // sw600dp yields 1.0.
  return when {
    indicators.isEmpty() -> {
      Logger.info(LogTagNames.UI_TAG, "No screen specifiers. Default resources set will be used.")
      1.0
    }

    indicators.contains("sw320dp") -> 1.0

    indicators.contains("sw600dp") -> 1.5

    indicators.contains("sw800dp") -> 1.9

    indicators.contains("xhdpi") || indicators.contains("xxhdpi") -> 1.0

    else -> {
      Logger.warning(LogTagNames.UI_TAG, "NOT defined Scale ratio for screen specifiers combination: $indicators")
      1.0
    }
  }
}

fun getScreenSpecifiers(context: Context): Set<String> {
  val currentIndicators = screenSpecifiers
  if (currentIndicators != null) {
    return currentIndicators
  } else {
    val indicatorsString = context.getString(R.string.screen_indicator)
    // Blank entries are dropped before trimming, so "sw600dp, ,xhdpi" becomes {sw600dp, xhdpi}.
    val indicatorsList = indicatorsString.split(",").filter { it.isNotBlank() }.map(String::trim)
    return indicatorsList.toSet().also { screenSpecifiers = it }
  }
}
