/*
 * Stages of audio upload while creating a role, declared in order from idle to uploaded.
 */
package cn.dormedex.noiz.data.role

enum class CreateRoleAudioStage {
    Idle,
    ReadyToUpload,
    Uploading,
    Uploaded,
}
