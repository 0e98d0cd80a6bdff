package com.velbetec.speechtrainer.topica

import app.log.tags.messages.debugMessage
import com.velbetec.speechtrainer.TrainerApplication
import com.velbetec.speechtrainer.topica.app_infrastructure.ConfigTopica
import com.velbetec.speechtrainer.topica.app_infrastructure.TopicaIntentProvider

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

        // This cast only holds because createAppConfig returns a ConfigTopica.
        val topicaConfig : ConfigTopica get() = TrainerApplication.getConfig() as ConfigTopica
    }

    override fun createIntentsProvider(): com.velbetec.speechtrainer.IntentProvider = TopicaIntentProvider( this )

    override fun createAppConfig(): com.velbetec.speechtrainer.PreferenceAppSettings = com.velbetec.speechtrainer.topica.app_infrastructure.ConfigTopica( applicationContext )

    override fun onCreate() {
        super.onCreate()

        debugMessage("Topica app STARTED")

        val config = topicaConfig
        val tmp = TopicaDependencies(applicationContext, config)
        // Assigned before config.initialize(), so code reached from initialize can already call
        // requireComponents.
        components = tmp
        config.initialize()
    }
}
