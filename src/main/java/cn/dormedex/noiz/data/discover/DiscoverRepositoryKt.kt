package cn.dormedex.noiz.data.discover

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one store per process; all cached pages live here.
 */
internal val Context.discoverCacheDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "discover_common_role_cache"
)
