package cn.dormedex.noiz.ui.page.aivoice

enum class AiVoiceSubPage { Generate, History }
