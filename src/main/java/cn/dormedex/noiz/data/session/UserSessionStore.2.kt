package cn.dormedex.noiz.data.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process for "user_session".
 */
private val Context.userSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")
