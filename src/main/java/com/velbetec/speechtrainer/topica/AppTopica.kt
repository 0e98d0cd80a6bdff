package com.velbetec.speechtrainer.topica

import app.log.tags.AppLogKt.debugMessage
import com.velbetec.speechtrainer.TrainerApplication
import com.velbetec.speechtrainer.topica.app.TopicaConfig
import com.velbetec.speechtrainer.topica.app.TopicaIntentProvider

class AppTopica : com.velbetec.speechtrainer.TrainerApplication()
{

    companion object
    {
        /** DI components. Available after [onCreate]. */
        private var components: TopicaDependencies? = null

        fun requireComponents() : TopicaDependencies
        {
            // Throws until onCreate has assigned components.
            return components ?: throw Exception("components accessed before Application is fully initialized")
        }

        // This cast only holds because createAppConfig returns a TopicaConfig.
        val topicaConfig : TopicaConfig get() = TrainerApplication.getAppConfig() as TopicaConfig
    }

    override fun createIntentsProvider(): com.velbetec.speechtrainer.IntentProvider = TopicaIntentProvider( this )

    override fun createAppConfig(): com.velbetec.speechtrainer.PreferenceAppSettings = TopicaConfig( applicationContext )

    override fun onCreate() {
        super.onCreate()

        debugMessage("Topica app STARTED")

        val config = topicaConfig
        val tmp = TopicaDependencies(applicationContext, config)
        // Assigned before the config initializes its translation locale, so code reached from it
        // can already call requireComponents.
        components = tmp
        config.getTranslationLocaleId()
    }
}
