/*
 * Keeps a LiveData value mirrored into SharedPreferences as JSON, under a key built from the class
 * name. createInstance restores a saved value when one parses. postValue writes or removes the
 * stored copy before posting.
 */
package com.prinoren.task

import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.GsonUtil

/**
 * Only postValue and the valued constructor persist; setValue is not overridden here.
 */
internal class SaveAbleLiveData<T> : MutableLiveData<T?> {
    val clazz: Class<T>

    private constructor(clazz: Class<T>) : super() {
        this.clazz = clazz
    }

    private constructor(clazz: Class<T>, value: T?) : super(value) {
        this.clazz = clazz
        // A restored value is written back under the same key.
        saveData(value)
    }

    private fun saveData(value: T?) {
        if (value != null) {
            SharedPreferencesUtils.setString(getSaveKey(clazz), GsonUtil.getInstance().toJson(value))
        } else {
            SharedPreferencesUtils.remove(getSaveKey(clazz))
        }
    }

    override fun postValue(value: T?) {
        saveData(value)
        super.postValue(value)
    }

    companion object {
        /**
         * For example, com.a.B$C becomes com_a_B_C.
         */
        private fun <T> getSaveKey(clazz: Class<T>): String {
            return clazz.name.replace(".", "_").replace("$", "_")
        }

        fun <T> createInstance(clazz: Class<T>): SaveAbleLiveData<T> {
            val savedJson = SharedPreferencesUtils.getString(getSaveKey(clazz))
            // A blank string or a null parse gives an empty instance, and the stored string stays
            // until the next postValue.
            if (!savedJson.isNullOrBlank()) {
                val data = GsonUtil.getInstance().fromJson<T>(savedJson, clazz)
                if (data != null) {
                    return SaveAbleLiveData(clazz, data)
                }
            }
            return SaveAbleLiveData(clazz)
        }
    }
}
