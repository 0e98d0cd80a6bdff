package com.velbetec.speechtrainer.topica.features.ui.exercises_screens

import com.velbetec.speechtrainer.TrainerApplication
import com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v3.SpeakingV3Unit
import com.velbetec.speechtrainer.session.Session
import com.velbetec.speechtrainer.sp_new_client.ui.DialogScriptAdapter
import com.velbetec.speechtrainer.sp_new_client.ui.SpDialogScriptUiActivity
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.WordLinkClient
import com.velbetec.speechtrainer.strings.StringsManager
import java.io.File

class DialogScriptUiActivityTopica : SpDialogScriptUiActivity()
{
    override fun createAdapter(): DialogScriptAdapter {
        // Throws ClassCastException if the unit is not a SpeakingV3Unit. This screen supports only
        // that unit type.
        val speakingUnit = this.unit as SpeakingV3Unit

        // The locale strings and the profile image path are read from the current config each time
        // an adapter is created.
        return ExerciseScoreScreen(speakingUnit, this,
            resolveBaseURLForDialogBubblesHTMLContent(), StringsManager.getInstance( TrainerApplication.getConfig().currentLocaleId ),
            File(TrainerApplication.getConfig().profileImagePath), deviceSpeakerProfileImageFile, Session, WordLinkClient(this),
            tryAgainFlow, recordingPlayer )
    }
}
