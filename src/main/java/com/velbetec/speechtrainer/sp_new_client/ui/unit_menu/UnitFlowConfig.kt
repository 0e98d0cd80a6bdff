/*
 * Carries one int result code through a Parcel. writeToParcel writes only that int, and CREATOR
 * reads it back into a new instance. The other members are constants fixed in code and are never
 * parcelled.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable configuration of the exercise flow of a unit.
 */
data class UnitFlowConfig(private val stayOnUnitMenuScreen_resultCode:Int) : Parcelable
{
    fun stayOnUnitMenuScreenFlag() : Int = stayOnUnitMenuScreen_resultCode

    val  isNextExerciseItemAnimationEnabled : Boolean get() = true


    fun doubleAnswerIndex() = 8

    override fun describeContents(): Int  = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)  = parcel.writeInt(stayOnUnitMenuScreen_resultCode)

    companion object {
        @JvmField val CREATOR = UnitFlowConfigCreator()
    }

    class UnitFlowConfigCreator : Parcelable.Creator<UnitFlowConfig>
    {
        /**
         * Reads the single int in the same position where writeToParcel wrote it.
         */
        override fun createFromParcel(srcParcel: Parcel): UnitFlowConfig  = UnitFlowConfig(srcParcel.readInt() )

        override fun newArray(size: Int)= kotlin.arrayOfNulls<UnitFlowConfig>(size)
    }
}
