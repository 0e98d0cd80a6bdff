/*
 * Topica dialog-script screen that builds its adapter as an ExerciseScoreScreen. It passes in the
 * current unit cast to VocabQuizUnit, the review directory, and strings localized for the app
 * config's translation locale. It also passes the profile and speaker image files, the current
 * session, a WordLinkClient for this activity, and the activity's tryAgainFlow and
 * recordingPlayer.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens

import com.velbetec.speechtrainer.TrainerApplication
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit
import com.velbetec.speechtrainer.session.Session
import com.velbetec.speechtrainer.sp_new_client.ui.DialogScriptAdapter
import com.velbetec.speechtrainer.sp_new_client.ui.SpDialogScriptUiActivity
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.WordLinkClient
import com.velbetec.speechtrainer.strings.LocalizedStrings
import java.io.File

class DialogScriptUiActivityTopica : SpDialogScriptUiActivity()
{
    override fun createAdapter(): DialogScriptAdapter {
        // Throws ClassCastException if the unit is not a VocabQuizUnit. This screen supports only
        // that unit type.
        val speakingUnit = this.unit as VocabQuizUnit

        // The app config is read twice, once for the locale id and once for the profile image
        // path.
        return ExerciseScoreScreen(speakingUnit, this,
            resolveDialogReviewDir(), LocalizedStrings.forLanguage( TrainerApplication.getAppConfig().translationLocaleId ),
            File(TrainerApplication.getAppConfig().profileImagePath), speakerImageFile, Session.currentSession, WordLinkClient(this),
            tryAgainFlow, recordingPlayer )
    }
}
