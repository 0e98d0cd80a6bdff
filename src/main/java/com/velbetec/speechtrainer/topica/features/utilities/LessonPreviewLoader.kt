/*
 * Builds the text and thumbnail for a weekly lesson notification. It picks a category, finds that
 * category's unit for the requested week, builds the text from the unit name and loads the unit's
 * thumbnail with Picasso. The callback receives a NotificationContent with the text and the
 * bitmap, which is null if the load fails. When no category or unit matches, it receives both
 * fields as null.
 */
package com.velbetec.speechtrainer.topica.features.utilities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.velbetec.speechtrainer.unit.builders.Category
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class LessonPreviewLoader {

  private val basicAllName = "basic all"

  private val allName = "all"

  /**
   * An exact "basic all" match, ignoring case, wins over an earlier name that only contains "all".
   */
  private fun findCategory(categories: List<Category>): Category? {
    return categories.firstOrNull {
      it.displayName.lowercase() == basicAllName
    } ?: categories.firstOrNull {
      it.displayName.lowercase().contains(allName)
    }
  }

  private fun findUnitForWeek(category: Category, week: Int): UnitMetadata? {
    // Week 3 gives "W3: ", which matches a unit named "W3: Greetings".
    val weekPrefix = "W$week: "
    return category.units.firstOrNull {
      it.name.contains(weekPrefix)
    }
  }

  private fun loadBitmap(unitMetadata: UnitMetadata, callback: (bitmap: Bitmap?) -> Unit) {
    val loadTarget = BitmapLoadTarget(callback)
    // Picasso holds its targets only weakly; this keeps the target until it has been called back.
    loading.add(loadTarget)
    Picasso.get()
      .load(unitMetadata.thumbnailUrl)
      .into(loadTarget);
  }

  class BitmapLoadTarget(private val callback: (bitmap: Bitmap?) -> Unit) : Target {
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    /**
     * Failure still calls back, with a null bitmap, so the notification is always delivered.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
      loading.remove(this)
      callback(null)
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
      loading.remove(this)
      callback(bitmap)
    }
  }

  companion object {
    private val loading = mutableSetOf<Target>()
  }

  class PreviewBitmapHandler(private val callback: (NotificationContent) -> Unit, private val text: String) {
    fun deliver(bitmap: Bitmap?){
      callback(NotificationContent(text, bitmap))
    }
  }

  fun requestPreview(categories: List<Category>, week: Int, callback: (notificationContent: NotificationContent) -> Unit) {
    val category = findCategory(categories)
    if (category != null) {
      val unit = findUnitForWeek(category, week)
      if (unit != null) {
        // Keeps the text between the first and second colon, so "W3: Greetings" becomes
        // "Greetings".
        var text = unit.name.split(":")[1].trim()
        text = "Try \"$text\" - the NEW weekly lesson selected for you"
        val name = unit.name.split(":")[1].trim()

        val pbh = PreviewBitmapHandler (callback, text)

        loadBitmap(unit, pbh::deliver)
        return
      }
    }
    // Reached when no category or no unit for the week matches.
    callback(NotificationContent(null, null))
  }
}
