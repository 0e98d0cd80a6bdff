/*
 * Drives the menu item view for one unit. shouldShow and updateVisibility decide whether the item
 * is visible, based on a data-store flag and the unit name. For an item that is shown, refresh
 * then enables it when the unit is completed and marks it selected when a score entry exists. It
 * also sets the background level from that entry. Every method returns early, or returns false,
 * when the view is null.
 */
package com.velbetec.speechtrainer.sp_new_client.ui

import android.view.View
import com.velbetec.speechtrainer.TrainerApplication
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata

class UnitMenuItemBinder( private val unit: UnitMetadata
                                          , private val view : View?)
{
    fun shouldShow() : Boolean
    {
        if(view == null)
            return false

        val enablePresentation = TrainerApplication.getDataStore().isQuizButtonHiddenInNonTestUnits
        return if ( enablePresentation )
        {
            // Only units whose name marks them as a test are shown
            val lowerCase = unit.name.lowercase()
            // For example, "Unit Test 2" becomes "unit test 2" and matches " test", while
            // "Testing" matches neither pattern.
            lowerCase.contains( " test" ) || lowerCase.contains( "test " )
        }
        else
            true
    }

    fun updateVisibility()
    {
        view ?: return

        view.visibility = if ( shouldShow() )
            // Hidden items use INVISIBLE rather than GONE, so they keep their layout space.
            View.VISIBLE
        else
            View.INVISIBLE
    }

    fun refresh()
    {
        view ?: return

        updateVisibility()

        // refresh has already applied visibility here, so hidden items keep their previous
        // enabled, selected and level state.
        if ( !shouldShow() )
            return

        val unitAvailable = TrainerApplication.getContentProvider().isCompleted( unit )

        view.isEnabled = unitAvailable
        if ( unitAvailable )
        {
            val scoreEntry = TrainerApplication.getContentProvider().getEntry( unit )

            view.isSelected = scoreEntry != null

            if ( scoreEntry != null  )
            {
                val passThreshold = 100f
                // A percentage of points per attempt, capped at 100: for example, 3 points over 4
                // attempts gives 75, and 6 over 4 gives 150, which is capped to 100.
                val score = scoreEntry.points * 100f / scoreEntry.attempts
                val level = minOf(score.toInt(), passThreshold.toInt() )
                val background = view.background
                if ( background != null )
                    background.level = ( level )
            }
        }

    }
}
