package com.prinoren.core.common.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.util.Locale

/** Resources looked up by name (0, "" or null when there is none), the locale, assets and bitmaps. */
object ResourceUtil {
    private val context: Context
        get() = ContextUtil.applicationContext

    private fun findId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    fun findStringByName(name: String): String = findStringByName(context, name)

    fun findStringByName(context: Context, name: String): String {
        val id = findId(context, name, "string")
        return if (id == 0) "" else context.getString(id)
    }

    fun findStringArrayByName(name: String): Array<String>? {
        val id = findId(context, name, "array")
        return if (id == 0) null else context.resources.getStringArray(id)
    }

    fun findBoolByName(name: String, default: Boolean): Boolean {
        val id = findId(context, name, "bool")
        return if (id == 0) default else context.resources.getBoolean(id)
    }

    fun findDrawableIdByName(name: String): Int = findId(context, name, "drawable")

    fun findAnimIdByName(name: String): Int = findId(context, name, "anim")

    /** A context whose resources use locale, or the default locale when it is null. */
    fun changeLocale(context: Context, locale: Locale?): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale ?: Locale.getDefault())
        return context.createConfigurationContext(config)
    }

    /** The image at path, scaled down by powers of two until neither side exceeds maxSize. */
    fun decodeBitmap(path: String, maxSize: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (maxSize > 0 && maxOf(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    /** The text of the asset "name.ext", "" when it can't be read. */
    fun getStringFromAssets(name: String, ext: String): String = try {
        context.assets.open("$name.$ext").bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        MgLog.e("asset $name.$ext: ${e.message}")
        ""
    }
}
